package api;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.entity.UserImpl;
import com.beltalin.p2p.tast.BaseTast;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.tast.TastListener;
import com.beltalin.p2p.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PwdRequester over the program's network layer (BaseTast) and its endpoints; the first register
 * step and nothing else has an endpoint of its own (/user/register). Passwords go out as MD5, as
 * the program sends them.
 */
public class PwdRequesterImpl implements PwdRequester {

	/**
	 * What a request keeps of the server's reply ("data") before the screen is told.
	 */
	private abstract static class Reply {
		abstract void onReply(JSONObject data) throws JSONException;
	}

	/** A reply with nothing to keep. */
	private static final Reply NOTHING = new Reply() {
		@Override
		void onReply(JSONObject data) {
		}
	};

	private static User user() {
		return P2PApplication.getInstance().getCurrentUser();
	}

	private static String md5(String text) {
		return new MD5().GetMD5Code(text);
	}

	private static void post(String url, Map<String, String> body, final Reply reply,
			final CallBackListener listener, String tag) {
		BaseTast.exec(url, body, new TastListener() {

			@Override
			public void onResponse(JSONObject data) {
				try {
					reply.onReply(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.onResponseOK();
				}
			}

			@Override
			public void onResponseErro(int code) {
				if (listener != null) {
					listener.onResponseErro(code);
				}
			}
		}, tag);
	}

	@Override
	public void login(String loginName, String password, CallBackListener listener, String tag) {
		new UserImpl().login(loginName, password, listener, tag);
	}

	/**
	 * The code's sendId is kept on the user (UserInfo.getCodeId) for the resend and the check.
	 */
	@Override
	public void sendSmsCode(String phone, int type, int codeType, CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("phone", phone);
		body.put("type", String.valueOf(type));
		body.put("codeType", String.valueOf(codeType));
		post("/smsg/send", body, new CodeIdReply(), listener, tag);
	}

	/**
	 * A new code under the kept sendId; the phone is for the server when it has no such sendId.
	 */
	@Override
	public void resendCode(String phone, int codeType, CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("sendId", new UserInfo().getCodeId());
		body.put("phone", phone);
		body.put("codeType", String.valueOf(codeType));
		post("/smsg/resend", body, new CodeIdReply(), listener, tag);
	}

	private static class CodeIdReply extends Reply {
		@Override
		void onReply(JSONObject data) throws JSONException {
			new UserInfo().setCodeId(data.getString("sendId"));
		}
	}

	@Override
	public void register(RegisterInfo info, CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("phone", info.getPhone());
		body.put("sendId", new UserInfo().getCodeId());
		body.put("validCode", info.getCode());
		post("/user/register", body, NOTHING, listener, tag);
	}

	@Override
	public void checkPhone(String phone, CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("phone", phone);
		post("/user/checkPhone", body, new Reply() {
			@Override
			void onReply(JSONObject data) throws JSONException {
				new UserInfo().setPhoneRegistered(data.getInt("result"));
			}
		}, listener, tag);
	}

	/**
	 * The new account comes back logged in; it becomes the user and its login is stored, as the
	 * program's register does.
	 */
	@Override
	public void registerUser(RegisterInfo info, CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("userName", info.getName());
		body.put("phone", info.getPhone());
		body.put("password", md5(info.getPassword()));
		body.put("sendId", new UserInfo().getCodeId());
		body.put("validCode", info.getCode());
		body.put("recommend", info.getRecommend() == null ? "" : info.getRecommend());
		post("/user/regist", body, new Reply() {
			@Override
			void onReply(JSONObject data) throws JSONException {
				User user = User.getInstance();
				user.init(data);
				user.userFormNet = true;
				P2PApplication.getInstance().setUser(user);
				new UserImpl().saveLoginInfo(user);
			}
		}, listener, tag);
	}

	@Override
	public void checkName(String name, CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("userName", name);
		post("/user/checkUserName", body, new Reply() {
			@Override
			void onReply(JSONObject data) throws JSONException {
				new UserInfo().setNameRegistered(data.getInt("result"));
			}
		}, listener, tag);
	}

	/**
	 * The server's result (1 passed, 0 not) becomes the identity status.
	 */
	@Override
	public void authenIdentity(UserInfo userInfo, CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("token", userInfo.getToken());
		body.put("userName", userInfo.getUserId());
		body.put("name", userInfo.getRealName());
		body.put("idcardNo", userInfo.getIdentity());
		post("/safe/idcard", body, new Reply() {
			@Override
			void onReply(JSONObject data) throws JSONException {
				new UserInfo().setIdenStatus(data.getInt("result"));
			}
		}, listener, tag);
	}

	/**
	 * The server's user, statuses included, replaces what the user held.
	 */
	@Override
	public void fetchUserStatus(String userId, String token, CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("userName", userId);
		body.put("token", token);
		post("/user/query", body, new Reply() {
			@Override
			void onReply(JSONObject data) throws JSONException {
				user().init(data);
				user().userFormNet = true;
			}
		}, listener, tag);
	}

	@Override
	public void sendValidCode(String phone, int type, int codeType, CallBackListener listener, String tag) {
		sendSmsCode(phone, type, codeType, listener, tag);
	}

	@Override
	public void resendValidCode(String codeId, int codeType, CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("sendId", codeId);
		body.put("codeType", String.valueOf(codeType));
		post("/smsg/resend", body, new CodeIdReply(), listener, tag);
	}

	@Override
	public void bindPhone(UserInfo userInfo, CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("token", userInfo.getToken());
		body.put("userName", userInfo.getUserId());
		body.put("phone", userInfo.getPhone());
		body.put("sendId", userInfo.getCodeId());
		body.put("validCode", userInfo.getValidCode());
		post("/user/bindPhone", body, new Reply() {
			@Override
			void onReply(JSONObject data) {
				new UserInfo().setPhoneStatus(1);
			}
		}, listener, tag);
	}

	/**
	 * The old pay password must match the one the server keeps.
	 */
	@Override
	public void modifyPayPwd(UserInfo userInfo, String oldPwd, String newPwd, CallBackListener listener,
			String tag) {
		Map<String, String> body = payPwdBody(userInfo, newPwd);
		body.put("oldTradePwd", md5(oldPwd));
		post("/safe/setTradePwd", body, new PayPwdReply(newPwd), listener, tag);
	}

	@Override
	public void setPayPwd(UserInfo userInfo, String pwd, CallBackListener listener, String tag) {
		post("/safe/setTradePwd", payPwdBody(userInfo, pwd), new PayPwdReply(pwd), listener, tag);
	}

	private static Map<String, String> payPwdBody(UserInfo userInfo, String pwd) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("token", userInfo.getToken());
		body.put("tradePwd", md5(pwd));
		return body;
	}

	/** The user now has this pay password, kept as its MD5 hash like the server keeps it. */
	private static class PayPwdReply extends Reply {
		private final String pwd;

		PayPwdReply(String pwd) {
			this.pwd = pwd;
		}

		@Override
		void onReply(JSONObject data) {
			new UserInfo().setPayPassword(md5(pwd));
		}
	}
}
