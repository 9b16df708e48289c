package api;

import com.beltalin.p2p.tast.BaseTast;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.tast.TastListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in over the program's network layer; the user is the one of the token BaseTast sends.
 */
public class SignApiImpl implements SignApi {
	private SignResult signResult;
	private SignRecord signRecord;

	@Override
	public void sign(String userId, final CallBackListener listener, String tag) {
		BaseTast.exec("/sign/sign", body(userId), new TastListener() {
			@Override
			public void onResponse(JSONObject jsonobj) {
				signResult = new SignResult(jsonobj.optInt("signDays"), jsonobj.optString("reward"));
				listener.onResponseOK();
			}

			@Override
			public void onResponseErro(int code) {
				listener.onResponseErro(code);
			}
		}, tag);
	}

	@Override
	public void getSignInfo(String userId, final CallBackListener listener, String tag) {
		BaseTast.exec("/sign/getSignInfo", body(userId), new TastListener() {
			@Override
			public void onResponse(JSONObject jsonobj) {
				try {
					signRecord = new SignRecord(jsonobj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				listener.onResponseOK();
			}

			@Override
			public void onResponseErro(int code) {
				listener.onResponseErro(code);
			}
		}, tag);
	}

	private static Map<String, String> body(String userId) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("userName", userId);
		return body;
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
