package data;

import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.tast.TastListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply to one of the other version's requests: read() takes what it brought before the
 * caller's callback hears of it. A reply that cannot be read still counts as done, as in the
 * program's requests.
 */
public class Reply implements TastListener {
	private final CallBackListener listener;

	public Reply(CallBackListener listener) {
		this.listener = listener;
	}

	/**
	 * Nothing to read by default.
	 */
	protected void read(JSONObject json) throws JSONException {
	}

	@Override
	public void onResponse(JSONObject jsonobj) {
		try {
			read(jsonobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.onResponseOK();
	}

	@Override
	public void onResponseErro(int code) {
		listener.onResponseErro(code);
	}

	/**
	 * The body of a request for one user.
	 */
	public static Map<String, String> userBody(String userId) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("userName", userId);
		return body;
	}
}
