/*
 * Declares account operations; most take a CallBackListener and a tag, while saveLoginInfo,
 * getUser, getLoginUser and convertJsonStrToObj work without a callback.
 */
package com.beltalin.p2p.entity;

import com.beltalin.p2p.tast.CallBackListener;

public interface IUser {

	void register(LoginUser loginUser, CallBackListener listenter, String tag);

	void login(String userName, String pwd, CallBackListener listener, String tag);

	void reReqValidCode(String phoneNum, CallBackListener listenter, String tag);

	/**
	 * Unlike reReqValidCode, this takes an int type along with the phone number.
	 */
	void reqValidCode(String phoneNum, int type, CallBackListener listenter, String tag);
	
	void getBackPwd(LoginUser user, CallBackListener listener, String tag);

	void saveLoginInfo(User user);
	
	User getUser();
	
	/**
	 * Takes a listener and tag yet also returns a boolean, so a caller gets a return value as well
	 * as any callback.
	 */
	boolean validUserName(String userName, CallBackListener listenter, String tag);
	
	boolean validPhoneNum(String phoneNum, CallBackListener listenter, String tag);
	
	LoginUser getLoginUser();
	
	void modifyPwd(User user, String newPwd, CallBackListener listenter, String tag);
	
	void authenIdentity(User user, CallBackListener listenter, String tag);
	
	void autoLogin(String token, String thirdPlateId, CallBackListener listenter, String tag);
	
	void bindPhoneNum(User user, CallBackListener listener, String tag);
	
	User convertJsonStrToObj(String jsonStr);

	void setTradePwd(User user, String tradePwd, CallBackListener listener, String tag);

}
