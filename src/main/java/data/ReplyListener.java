package data;

import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.tast.TastListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a reply of the program's network layer before the caller's callback hears of it. A reply
 * that cannot be read still counts as done, as in the program's requests.
 */
abstract class ReplyListener implements TastListener {
	private final CallBackListener listener;

	ReplyListener(CallBackListener listener) {
		this.listener = listener;
	}

	abstract void read(JSONObject json) throws JSONException;

	/**
	 * Called before the caller hears of a failure (-1: no network or no answer).
	 */
	void failed(int code) {
	}

	@Override
	public void onResponse(JSONObject json) {
		try {
			read(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.onResponseOK();
	}

	@Override
	public void onResponseErro(int code) {
		failed(code);
		listener.onResponseErro(code);
	}
}
