package data;

import com.beltalin.p2p.tast.CallBackListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ReplyListener for the requests of other packages (api, model): their subclasses override
 * read(); a plain Reply reads nothing.
 */
public class Reply extends ReplyListener {

	public Reply(CallBackListener listener) {
		super(listener);
	}

	@Override
	protected void read(JSONObject json) throws JSONException {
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
