/*
 * Runs the two sign-in requests through BaseTast and keeps each parsed answer in a field that the
 * matching getter returns. A field is null until its first reply is read, and each later reply
 * replaces it.
 */
package api;

import com.beltalin.p2p.tast.BaseTast;
import com.beltalin.p2p.tast.CallBackListener;

import org.json.JSONException;
import org.json.JSONObject;

import data.Reply;

/**
 * Sign-in over the program's network layer; the user is the one of the token BaseTast sends.
 */
public class SignApiImpl implements SignApi {
	private SignResult signResult;
	private SignRecord signRecord;

	@Override
	public void sign(String userId, CallBackListener listener, String tag) {
		BaseTast.exec("/sign/sign", Reply.userBody(userId), new Reply(listener) {
			@Override
			protected void read(JSONObject json) throws JSONException {
				// A reply missing either key throws JSONException here, before the assignment, so
				// signResult keeps its earlier value.
				signResult = new SignResult(json.getInt("signDays"), json.getString("reward"));
			}
		}, tag);
	}

	@Override
	public void getSignInfo(String userId, CallBackListener listener, String tag) {
		BaseTast.exec("/sign/getSignInfo", Reply.userBody(userId), new Reply(listener) {
			@Override
			protected void read(JSONObject json) throws JSONException {
				signRecord = new SignRecord(json);
			}
		}, tag);
	}

	@Override
	public SignResult getSignResult() {
		return signResult;
	}

	@Override
	public SignRecord getSignRecord() {
		return signRecord;
	}
}
