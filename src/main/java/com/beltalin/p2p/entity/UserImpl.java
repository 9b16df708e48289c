/*
 * Sends account requests (login, registration, password and trade-password changes, verification
 * codes, identity checks, phone binding, and user-name and phone checks) to server paths through
 * BaseTast.exec, and keeps what comes back. The request methods put string fields into a HashMap
 * body and hand it to BaseTast.exec with a tag and a TastListener. That listener either forwards
 * an integer error code to the caller's CallBackListener or handles the JSONObject reply. On a
 * reply, results go into mUser or mLoginUser and can be pushed to P2PApplication through setUser;
 * login and register also write userName and token to SharedPreferences through saveLoginInfo.
 * Callers read results through getUser or getLoginUser once onResponseOK arrives.
 */
package com.beltalin.p2p.entity;

import android.content.SharedPreferences;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.tast.BaseTast;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.tast.TastListener;
import com.beltalin.p2p.util.MD5;
import com.beltalin.p2p.util.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserImpl implements IUser {	
	/**
	 * Set by the reply handlers of login, register, autoLogin, validPhoneNum and validUserName;
	 * each replaces it, so the latest reply wins.
	 */
	private User mUser;

	/**
	 * Holds the parsed reply of the latest reqValidCode call and stays null until one arrives.
	 */
	private LoginUser mLoginUser;
	
	/**
	 * 用户登录
	 * 
	 * @param userName
	 *            用户名
	 * @param pwd
	 *            密码
	 * @param listener
	 *            回调函数
	 */
	@Override
	public void login(String userName, String pwd,
			final CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("userName", userName);
		MD5 mMD5 = new MD5();
		// The password is sent only as the string MD5.GetMD5Code returns; the plain argument is
		// kept for setPassword in the reply handler.
		body.put("password", mMD5.GetMD5Code(pwd));
		BaseTast.exec("/user/login", body, new TastListener() {

			@Override
			public void onResponseErro(int result) {
				// Errors pass on only the integer code; no stored state changes on this path.
				if (listener != null) {
					listener.onResponseErro(result);
				}
			}

			@Override
			public void onResponse(JSONObject jsonObj) {
				if (mUser != null) {
					mUser = null;
				}
				mUser = User.getInstance();
				// If init throws JSONException, the trace is printed and setPassword, setUser and
				// saveLoginInfo are skipped, but onResponseOK below still fires, so a success
				// callback here only means the server replied.
				try {
					mUser.init(jsonObj);
					mUser.userFormNet = true;
					// Stores the plain password, not the hashed one, because modifyPwd hashes
					// user.getPassword() itself when it sends the current password.
					mUser.setPassword(pwd);
					P2PApplication.getInstance().setUser(mUser);
					P2PApplication.getInstance().getCurrentUser();
					// Persists the same two values, userName and token, that autoLogin takes as
					// arguments.
					saveLoginInfo(mUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// With a null listener, the reply is still parsed and stored; the caller just gets
				// no callback.
				if (listener != null) {
					listener.onResponseOK();
				}
			}

		}, tag);
	}
	
	/**
	 * 用户注冊
	 * 
	 * @param user
	 *            用户信息
	 * @param listener
	 *            回调函数
	 */
	@Override
	public void register(LoginUser user,
			final CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("userName", user.getUserName());
		body.put("phone", user.getPhone());
		MD5 mMD5 = new MD5();
		// The password is hashed the same way as in login; the other fields are sent as read from
		// the passed LoginUser.
		body.put("password", mMD5.GetMD5Code(user.getPassword()));
		body.put("sendId", user.getSendId());
		body.put("validCode", user.getValidCode());
		BaseTast.exec("/user/regist", body, new TastListener() {

			@Override
			public void onResponseErro(int result) {
				if (listener != null) {
					listener.onResponseErro(result);
				}
			}

			@Override
			public void onResponse(JSONObject jsonObj) {
				if (mUser != null) {
					mUser = null;
				}
				mUser = User.getInstance();
				try {
					mUser.init(jsonObj);
					mUser.userFormNet = true;
					P2PApplication.getInstance().setUser(mUser);
					// Unlike login, setPassword is not called here, so mUser holds only what init
					// read from the reply.
					saveLoginInfo(mUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.onResponseOK();
				}
			}

		}, tag);
	}
	
	/**
	 * 用户修改密码
	 * 
	 * @param user
	 *            用户信息
	 * @param newPwd
	 *            新密码
	 * @param listener
	 *            回调函数
	 */
	@Override
	public void modifyPwd(final User user, final String newPwd,  
			final CallBackListener listener, String tag) {
		
		Map<String, String> body = new HashMap<String, String>();
		body.put("token", user.getToken());
		body.put("userName", user.getUserName());
		MD5 mMD5 = new MD5();
		// The passed User must hold the plain current password (login sets it), because it is
		// hashed here as the old password next to the hashed new one.
		body.put("password", mMD5.GetMD5Code(user.getPassword()));
		body.put("newPassword", mMD5.GetMD5Code(newPwd));
		BaseTast.exec("/safe/modPassword", body, new TastListener() {

			@Override
			public void onResponseErro(int result) {
				if (listener != null) {
					listener.onResponseErro(result);
				}
			}

			@Override
			public void onResponse(JSONObject jsonObj) {
				// Only after the server accepts does the plain new password replace the old one on
				// the same User, which is then republished; a later modifyPwd then hashes it as
				// the current password.
				user.setPassword(newPwd);
				P2PApplication.getInstance().setUser(user);
				if (listener != null) {
					listener.onResponseOK();
				}
			}

		}, tag);
	}
	
	/**
	 * 设置交易密码
	 * 
	 * @param user
	 *            用户信息
	 * @param tradePwd
	 *            交易密码，与登录密码一样以MD5发送
	 * @param listener
	 *            回调函数
	 */
	@Override
	public void setTradePwd(User user, String tradePwd,
			final CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("token", user.getToken());
		MD5 mMD5 = new MD5();
		// Only the token and the hashed trade password are sent, and nothing is stored locally on
		// success.
		body.put("tradePwd", mMD5.GetMD5Code(tradePwd));
		BaseTast.exec("/safe/setTradePwd", body, new TastListener() {

			@Override
			public void onResponseErro(int result) {
				if (listener != null) {
					listener.onResponseErro(result);
				}
			}

			@Override
			public void onResponse(JSONObject jsonObj) {
				if (listener != null) {
					listener.onResponseOK();
				}
			}

		}, tag);
	}
	
	/**
	 * 自动登录
	 * 
	 * @param userName
	 *            用户名
	 * @param token
	 *            登录令牌
	 * @param listener
	 *            回调函数
	 */
	@Override
	public void autoLogin(String userName, String token,
			final CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("token", token);
		body.put("userName", userName);
		// No password is sent, only the token and userName, which match what saveLoginInfo writes.
		BaseTast.exec("/user/query", body, new TastListener() {

			@Override
			public void onResponseErro(int result) {
				if (listener != null) {
					listener.onResponseErro(result);
				}
			}

			@Override
			public void onResponse(JSONObject jsonObj) {
				if (mUser != null) {
					mUser = null;
				}
				mUser = User.getInstance();
				try {
					mUser.init(jsonObj);
					mUser.userFormNet = true;
					// The reply is parsed into mUser, but saveLoginInfo is not called, so the
					// stored token stays as it was.
					P2PApplication.getInstance().setUser(mUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.onResponseOK();
				}
			}

		}, tag);
	}
	
	@Override
	public User getUser() {
		// Returns whatever the most recent reply handler stored, or null before any of them ran.
		return mUser;
	}

	@Override
	public LoginUser getLoginUser() {
		return mLoginUser;
	}

	/**
	 * 第一次请求验证码
	 * 
	 * @param phone
	 *            手机号
	 * @param type
	 *            验证码类型
	 * @param listener
	 *            回调函数
	 */
	@Override
	public void reqValidCode(String phone, int type, final CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("phone", phone);
		// The type goes out as its decimal string, so 2 is sent as "2".
		body.put("type", String.valueOf(type));
		
		BaseTast.exec("/smsg/send", body, new TastListener() {

			@Override
			public void onResponseErro(int result) {
				if (listener != null) {
					listener.onResponseErro(result);
				}
			}

			@Override
			public void onResponse(JSONObject jsonObj) {
				if (mLoginUser != null) {
					mLoginUser = null;
				}
				// A fresh LoginUser is made for each reply; a parse failure only prints the trace,
				// and onResponseOK still fires.
				mLoginUser = new LoginUser();
				try {
					mLoginUser.init(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.onResponseOK();
				}
			}

		}, tag);
	}
	
	/**
	 * 重新请求验证码
	 * 
	 * @param sendId
	 *            发送编号
	 * @param listener
	 *            回调函数
	 */
	@Override
	public void reReqValidCode(String sendId, final CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		// Only the sendId is sent, and the reply body is ignored.
		body.put("sendId", sendId);
		
		BaseTast.exec("/smsg/resend", body, new TastListener() {

			@Override
			public void onResponseErro(int result) {
				if (listener != null) {
					listener.onResponseErro(result);
				}
			}

			@Override
			public void onResponse(JSONObject jsonObj) {
				if (listener != null) {
					listener.onResponseOK();
				}
			}

		}, tag);
	}
	
	/**
	 * 找回密码
	 * 
	 * @param user
	 *            用户信息
	 * @param listener
	 *            回调函数
	 */
	@Override
	public void getBackPwd(final LoginUser user, final CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("phone", user.getPhone());
		MD5 mMD5 = new MD5();
		body.put("password", mMD5.GetMD5Code(user.getPassword()));
		body.put("sendId", user.getSendId());
		body.put("validCode", user.getValidCode());
		BaseTast.exec("/user/findPassword", body, new TastListener() {

			@Override
			public void onResponseErro(int result) {
				if (listener != null) {
					listener.onResponseErro(result);
				}
			}

			@Override
			public void onResponse(JSONObject jsonObj) {
				// Updates the application's current user with the plain new password from the
				// request once the server accepts; no field of the reply is read.
				User localUser = P2PApplication.getInstance().getCurrentUser();
				localUser.setPassword(user.getPassword());
				P2PApplication.getInstance().setUser(localUser);
				
				if (listener != null) {
					listener.onResponseOK();
				}
			}

		}, tag);
	}
	
	/**
	 * 保存到本地
	 * 
	 * @param user
	 *            用户信息
	 */
	@Override
	public void saveLoginInfo(User user) {
		JSONObject js = new JSONObject();
		// With a null user, the empty object is saved as the string "{}", overwriting any earlier
		// login info under the same key.
		if (user != null) {
			try {
				js.put("userName", user.getUserName());
				js.put("token", user.getToken());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SharedPreferences sp = P2PApplication.getInstance().getSharedPreferences();
		SharePreferenceUtil.putCachedRuntimeData(sp, "pref_login_info", js.toString());
	}
	
	/**
	 * 将JSON字符串转换为用户对象
	 * 
	 * @param jsonStr
	 *            JSON字符串
	 */
	@Override
	public User convertJsonStrToObj(String jsonStr) {
		User user = User.getInstance();
		JSONObject json;
		// A malformed string only prints the JSONException, and the User obtained above is
		// returned anyway.
		try {
			json = new JSONObject(jsonStr);
			user.init(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/**
	 * 实名认证接口
	 * 
	 * @param user
	 *            用户信息
	 * @param listener
	 *            回调函数
	 */
	@Override
	public void authenIdentity(final User user, final CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("token", user.getToken());
		body.put("userName", user.getUserName());
		body.put("name", user.getName());
		body.put("idcardNo", user.getIdcardNo());
		BaseTast.exec("/safe/idcard", body, new TastListener() {

			@Override
			public void onResponseErro(int result) {
				if (listener != null) {
					listener.onResponseErro(result);
				}
			}

			@Override
			public void onResponse(JSONObject jsonObj) {
				try {
					// The server's integer "result" becomes the auth status; if that field is
					// missing, the user is not republished, yet onResponseOK still runs.
					int result = jsonObj.getInt("result");
					user.setAuthStatus(result);
					P2PApplication.getInstance().setUser(user);					
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				
				if (listener != null) {
					listener.onResponseOK();
				}
			}

		}, tag);
	}
	
	/**
	 * 绑定手机号
	 * 
	 * @param user
	 *            用户信息
	 * @param listener
	 *            回调函数
	 */
	@Override
	public void bindPhoneNum(User user, final CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("token", user.getToken());
		body.put("userName", user.getUserName());
		body.put("phone", user.getPhone());
		body.put("sendId", user.getSendId());
		body.put("validCode", user.getValidCode());
		BaseTast.exec("/user/bindPhone", body, new TastListener() {

			@Override
			public void onResponseErro(int result) {
				if (listener != null) {
					listener.onResponseErro(result);
				}
			}

			@Override
			public void onResponse(JSONObject jsonObj) {
				
				// Nothing from the reply is stored, and the passed user is left as it was.
				if (listener != null) {
					listener.onResponseOK();
				}
			}

		}, tag);
	}
	
	/**
	 * 验证手机号
	 * 
	 * @param phone
	 *            手机号
	 * @param listener
	 *            回调函数
	 */
	@Override
	public boolean validPhoneNum(final String phone, final CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("phone", phone);

		BaseTast.exec("/user/checkPhone", body, new TastListener() {

			@Override
			public void onResponseErro(int result) {
				if (listener != null) {
					listener.onResponseErro(result);
				}
			}

			@Override
			public void onResponse(JSONObject jsonObj) {
				if (mUser != null) {
					mUser = null;
				}
				// Sets the phone and the server's result code on this User, replacing whatever
				// login stored in mUser; the copy held by P2PApplication is not touched.
				mUser = User.getInstance();
				mUser.setPhone(phone);
				try {
					int result = jsonObj.getInt("result");
					mUser.setPhoneStatus(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (listener != null) {
					listener.onResponseOK();
				}
			}

		}, tag);
		
		// The check outcome is not carried by this return value; read it through getUser after
		// onResponseOK.
		return false;
	}
	
	/**
	 * 验证用户名
	 * 
	 * @param userName
	 *            用户名
	 * @param listener
	 *            回调函数
	 */
	@Override
	public boolean validUserName(final String userName, final CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("userName", userName);

		BaseTast.exec("/user/checkUserName", body, new TastListener() {

			@Override
			public void onResponseErro(int result) {
				if (listener != null) {
					listener.onResponseErro(result);
				}
			}

			@Override
			public void onResponse(JSONObject jsonObj) {
				if (mUser != null) {
					mUser = null;
				}
				// Same pattern as validPhoneNum, with the user name and setUserNameStatus in place
				// of the phone fields.
				mUser = User.getInstance();
				mUser.setUserName(userName);
				try {
					int result = jsonObj.getInt("result");
					mUser.setUserNameStatus(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (listener != null) {
					listener.onResponseOK();
				}
			}

		}, tag);
		
		// As in validPhoneNum, the outcome comes through getUser after onResponseOK, not through
		// this return value.
		return false;
	}
}
