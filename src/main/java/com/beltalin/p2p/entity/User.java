/*
 * Holds one user's account fields and fills them from string key/value pairs through setParam,
 * which converts status codes and amounts to numbers as they arrive. A static mUser is the
 * process-wide user: getInstance creates one on demand, every constructor call replaces it, and
 * destoryInstance clears it. toUser rebuilds a minimal user holding phone and token from a stored
 * JSON string. When a "bankStatus" pair with value 6 arrives, setParam also writes an UploadEntity
 * under "pref_upload" in the application's shared preferences.
 */
package com.beltalin.p2p.entity;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.util.SharePreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends JsonSerializable {
	
	private static final long serialVersionUID = -4020075616486864792L;
	
	/**
	 * The shared instance returned by getInstance. It is null until the first User is created and
	 * again after destoryInstance.
	 */
	private static User mUser = null;
	
	/**
	 * 获取实例
	 * @return 全局实例
	 */
	public static synchronized User getInstance() {
		if (mUser != null) {
			return mUser;
		} else {
			mUser = new User();
			return mUser;
		}
	}
	
	/**
	 * Because the constructor assigns mUser, any new User becomes what getInstance returns,
	 * including the one toUser builds. This assignment happens outside the synchronized
	 * getInstance.
	 */
	public User() {
		mUser = this;
	}
	
	public void destoryInstance() {
		// After this call, the next getInstance creates a fresh empty User.
		mUser = null;
	}	
	
	public static User toUser(String str){
		User user = new User();
		// A null or empty string yields an empty user, and that user has still replaced the global
		// instance.
		if(str != null && !str.equals("")){
			String phone = null;
			String token = null;
			try {
				JSONObject js = new JSONObject(str);
				if(js.has("phone")){
					phone = js.getString("phone");
				}
				if(js.has("token")){
					token = js.getString("token");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Phone and token are stored only as a pair. {"phone":"x"} without a token, or a
			// malformed string, leaves both null.
			if(phone != null && phone.length() > 0 
					&& token != null && token.length() > 0){
				user.setPhone(phone);
				user.setToken(token);
			}
		}
		return user;
	}
	
	/**
	 * The status ints hold whatever numbers the server sends. Nothing here interprets them, except
	 * bankStatus value 6 in setParam.
	 */
	private int userNameStatus;
	private String userName;
	private String password;
	private String phone;
	private String sendId;
	private String validCode;
	private String token;
	private String name;
	private String idcardNo;
	private int phoneStatus;
	private int authStatus;
	private int safeStatus;
	private int accountStatus;
	private int bankStatus;
	private String problemId1;
	private String problem1;
	private String problemId2;
	private String problem2;
	
	//账户余额
	private double money;
	/**
	 * Kept as a string, unlike money and frozenAmt, so cutCashBalance parses it on each call.
	 */
	private String cashBalance;
	private double frozenAmt;
	private double bonusBalance;
	
	//绑定的银行卡号
	private String bankCardNo;
	
	//银行编号
	private String bankCode;
	
	private String id;
	//类型
	private int type;
	//最大额度
	private String maxAmt;
	
	public boolean userFormNet = false;
	//绑卡失败原因
	private String bankReason;
	
	public String getBankReason() {
		return bankReason;
	}
	public void setBankReason(String bankReason) {
		this.bankReason = bankReason;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public int getUserNameStatus() {
		return userNameStatus;
	}
	public void setUserNameStatus(int userNameStatus) {
		this.userNameStatus = userNameStatus;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getSendId() {
		return sendId;
	}
	public void setSendId(String sendId) {
		this.sendId = sendId;
	}
	public String getValidCode() {
		return validCode;
	}
	public void setValidCode(String validCode) {
		this.validCode = validCode;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIdcardNo() {
		return idcardNo;
	}
	public void setIdcardNo(String idcardNo) {
		this.idcardNo = idcardNo;
	}
	public int getPhoneStatus() {
		return phoneStatus;
	}
	public void setPhoneStatus(int phoneStatus) {
		this.phoneStatus = phoneStatus;
	}
	public int getAuthStatus() {
		return authStatus;
	}
	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
	}
	public int getSafeStatus() {
		return safeStatus;
	}
	public void setSafeStatus(int safeStatus) {
		this.safeStatus = safeStatus;
	}
	public int getAccountStatus() {
		return accountStatus;
	}
	public void setAccountStatus(int accountStatus) {
		this.accountStatus = accountStatus;
	}
	public int getBankStatus() {
		return bankStatus;
	}
	public void setBankStatus(int bankStatus) {
		this.bankStatus = bankStatus;
	}
	public String getProblemId1() {
		return problemId1;
	}
	public void setProblemId1(String problemId1) {
		this.problemId1 = problemId1;
	}
	public String getProblem1() {
		return problem1;
	}
	public void setProblem1(String problem1) {
		this.problem1 = problem1;
	}
	public String getProblemId2() {
		return problemId2;
	}
	public void setProblemId2(String problemId2) {
		this.problemId2 = problemId2;
	}
	public String getProblem2() {
		return problem2;
	}
	public void setProblem2(String problem2) {
		this.problem2 = problem2;
	}
	public double getMoney() {
		return money;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	public String getCashBalance() {
		return cashBalance;
	}
	public void setCashBalance(String cashBalance) {
		this.cashBalance = cashBalance;
	}
	
	public void cutCashBalance(double cashBalance){
		// Works on the string balance: "100.5" minus 20 gives "80.5", but double arithmetic turns
		// "0.3" minus 0.1 into "0.19999999999999998". The result is not floored at zero, and a
		// null or non-numeric balance throws.
		double temp = Double.parseDouble(this.cashBalance);
		this.cashBalance = String.valueOf(temp - cashBalance);
	}
	
	public double getFrozenAmt() {
		return frozenAmt;
	}
	public void setFrozenAmt(double frozenAmt) {
		this.frozenAmt = frozenAmt;
	}
	public double getBonusBalance() {
		return bonusBalance;
	}
	public void setBonusBalance(double bonusBalance) {
		this.bonusBalance = bonusBalance;
	}
	public String getBankCardNo() {
		return bankCardNo;
	}
	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}
	public String getBankCode() {
		return bankCode;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getMaxAmt() {
		return maxAmt;
	}
	public void setMaxAmt(String maxAmt) {
		this.maxAmt = maxAmt;
	}

	// Kept for the other version's screens (api.UserInfo, data.UserInfo); the server's user reply
	// carries avatarUrl once a photo is saved, and payPassword (its MD5) once one is set.
	private String payPassword;
	private String avatarUrl;

	public String getPayPassword() {
		return payPassword;
	}
	public void setPayPassword(String payPassword) {
		this.payPassword = payPassword;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	@Override
	protected void setParam(String key, String value) {
		// Unknown keys are ignored. The int and double fields use parseInt and parseDouble, so a
		// non-numeric value for any of them throws NumberFormatException out of setParam.
		if(key.equals("token")){
			this.token = value;
		}else if(key.equals("phoneStatus")){
			this.phoneStatus = Integer.parseInt(value);
		}else if(key.equals("authStatus")){
			this.authStatus = Integer.parseInt(value);
		}else if(key.equals("safeStatus")){
			this.safeStatus = Integer.parseInt(value);
		}else if(key.equals("accountStatus")){
			this.accountStatus = Integer.parseInt(value);
		} else if (key.equals("bankStatus")) {
			this.bankStatus = Integer.parseInt(value);
			// This branch uses bankCardNo as it stands when bankStatus is set. If "bankCardNo"
			// arrives later in the same reply, the earlier card number is used.
			if (bankStatus == 6) {
				UploadEntity mUploadEntity = null;
				mUploadEntity = (UploadEntity) SharePreferenceUtil.getCachedRuntimeData(
						P2PApplication.getInstance().getSharedPreferences(), "pref_upload");
				
				// The cache is left alone only when a stored entry already has this card number
				// with its error flag set. Otherwise the entry is created or rewritten with the
				// card number, no local path and the error flag on.
				if (mUploadEntity == null 
						|| (mUploadEntity != null && (!mUploadEntity.getUserId().equals(bankCardNo) || !mUploadEntity.isErrorStatus()))) {
					if (mUploadEntity == null) {
						mUploadEntity = new UploadEntity();
					}
					mUploadEntity.setUserId(bankCardNo);
					mUploadEntity.setLocalPath(null);
					mUploadEntity.setErrorStatus(true);
					// Written back under the same "pref_upload" key that was just read, so the
					// next bankStatus 6 for the same card finds it and skips the write.
					SharePreferenceUtil.putCachedRuntimeData(
							P2PApplication.getInstance().getSharedPreferences(), "pref_upload", mUploadEntity);
				}
			}
		}else if(key.equals("userName")){
			this.userName = value;
		}else if(key.equals("phone")){
			this.phone = value;
		}else if(key.equals("name")){
			this.name = value;
		}else if(key.equals("idcardNo")){
			this.idcardNo = value;
		}else if(key.equals("problemId1")){
			this.problemId1 = value;
		}else if(key.equals("problem1")){
			this.problem1 = value;
		}else if(key.equals("problemId2")){
			this.problemId2 = value;
		}else if(key.equals("problem2")){
			this.problem2 = value;
		}else if(key.equals("money")){
			this.money = Double.parseDouble(value);
		}else if(key.equals("cashBalance")){
			this.cashBalance = value;
		}else if(key.equals("frozenAmt")){
			this.frozenAmt = Double.parseDouble(value);
		}else if(key.equals("bonusBalance")){
			this.bonusBalance = Double.parseDouble(value);
		}else if(key.equals("bankCardNo")){
			this.bankCardNo = value;
		}else if(key.equals("bankCode")){
			this.bankCode = value;
		}else if(key.equals("type")){
			this.type = Integer.parseInt(value);
		}else if(key.equals("maxAmt")){
			this.maxAmt = value;
		}else if(key.equals("bankReason")){
			this.bankReason = value;
		}
		// Checked after the main chain. None of the main chain's keys match here, so each key
		// still sets at most one field.
		if(key.equals("avatarUrl")){
			this.avatarUrl = value;
		}else if(key.equals("payPassword")){
			this.payPassword = value;
		}
		
	}
}
