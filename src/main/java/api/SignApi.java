package api;

import com.beltalin.p2p.tast.CallBackListener;

/**
 * The daily sign-in requests. After onResponseOK the answer is read from getSignResult() (sign)
 * or getSignRecord() (getSignInfo).
 */
public interface SignApi {

	/**
	 * Signs the user in for today; the server refuses a second sign-in the same day.
	 */
	void sign(String userId, CallBackListener listener, String tag);

	void getSignInfo(String userId, CallBackListener listener, String tag);

	SignResult getSignResult();

	SignRecord getSignRecord();
}
