package api;

import com.beltalin.p2p.tast.CallBackListener;

/**
 * The other version's account requests.
 */
public interface PwdRequester {

	/**
	 * Logs the user in (/user/login); on success the app's user is the one the server sent.
	 */
	void login(String loginName, String password, CallBackListener listener, String tag);
}
