package api;

import com.beltalin.p2p.tast.CallBackListener;

/**
 * The other version's account requests: register in two steps, log in, the phone and user-name
 * checks, SMS codes, the user's statuses, identity, phone binding and the pay password. Each
 * keeps what the server answers on the logged-in user (api.UserInfo), where the screen reads it
 * after onResponseOK.
 */
public interface PwdRequester {

	/** codeType: the code comes by SMS. */
	int CODE_SMS = 1;
	/** codeType: the code is read out by a voice call. */
	int CODE_VOICE = 2;

	void login(String loginName, String password, CallBackListener listener, String tag);

	/**
	 * @param type 1: to register or bind a phone
	 * @param codeType CODE_SMS or CODE_VOICE
	 */
	void sendSmsCode(String phone, int type, int codeType, CallBackListener listener, String tag);

	void resendCode(String phone, int codeType, CallBackListener listener, String tag);

	/**
	 * The first register step: the phone is free and the code sent to it is right.
	 */
	void register(RegisterInfo info, CallBackListener listener, String tag);

	void checkPhone(String phone, CallBackListener listener, String tag);

	/**
	 * The second register step: the account is made and the user is logged in.
	 */
	void registerUser(RegisterInfo info, CallBackListener listener, String tag);

	void checkName(String name, CallBackListener listener, String tag);

	void authenIdentity(UserInfo user, CallBackListener listener, String tag);

	void fetchUserStatus(String userId, String token, CallBackListener listener, String tag);

	void sendValidCode(String phone, int type, int codeType, CallBackListener listener, String tag);

	void resendValidCode(String codeId, int codeType, CallBackListener listener, String tag);

	void bindPhone(UserInfo user, CallBackListener listener, String tag);

	void modifyPayPwd(UserInfo user, String oldPwd, String newPwd, CallBackListener listener, String tag);

	void setPayPwd(UserInfo user, String pwd, CallBackListener listener, String tag);
}
