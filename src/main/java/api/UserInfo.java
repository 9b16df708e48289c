package api;

/**
 * The logged-in user as the other version's account, register and invest screens see it: the
 * money view (data.UserInfo) plus names, statuses and the register checks, all read from and
 * written to the program's one user (entity.User). Status values are the program's: 1 done (phone
 * bound, identity verified, card bound), 0 not yet; bank statuses 0 to 6 as on the account tab.
 */
public class UserInfo extends data.UserInfo {

	/**
	 * Whether this login's data came from the server in this session (the program's
	 * User.userFormNet), taken when the object is made. When false, a screen logs in again before
	 * it acts for the user.
	 */
	public boolean loggedIn;

	public UserInfo() {
		loggedIn = user().userFormNet;
	}

	public String getLoginName() {
		return user().getUserName();
	}

	public String getPassword() {
		return user().getPassword();
	}

	/**
	 * The id of the last SMS code sent (the server's sendId), which the code's check sends back.
	 */
	public String getCodeId() {
		return user().getSendId();
	}

	public void setCodeId(String codeId) {
		user().setSendId(codeId);
	}

	public void setValidCode(String validCode) {
		user().setValidCode(validCode);
	}

	public String getValidCode() {
		return user().getValidCode();
	}

	public String getRealName() {
		return user().getName();
	}

	public void setRealName(String realName) {
		user().setName(realName);
	}

	/**
	 * The identity card number.
	 */
	public void setIdentity(String identity) {
		user().setIdcardNo(identity);
	}

	public String getIdentity() {
		return user().getIdcardNo();
	}

	public String getPhone() {
		return user().getPhone();
	}

	public void setPhone(String phone) {
		user().setPhone(phone);
	}

	public String getAvatarUrl() {
		return user().getAvatarUrl();
	}

	public void setAvatarUrl(String avatarUrl) {
		user().setAvatarUrl(avatarUrl);
	}

	/**
	 * Both the identity and the phone are verified, as the account tab counts it.
	 */
	public boolean isAuthenticated() {
		return user().getAuthStatus() == 1 && user().getPhoneStatus() == 1;
	}

	public boolean isAuthen() {
		return isAuthenticated();
	}

	public int getPhoneStatus() {
		return user().getPhoneStatus();
	}

	public void setPhoneStatus(int status) {
		user().setPhoneStatus(status);
	}

	/**
	 * The result of the phone check before registering, 1 when the phone is taken; the program
	 * keeps it where its own register screen does, in the phone status.
	 */
	public int getPhoneRegistered() {
		return getPhoneStatus();
	}

	public void setPhoneRegistered(int registered) {
		setPhoneStatus(registered);
	}

	/**
	 * The result of the user-name check, 1 when the name is taken.
	 */
	public int getNameRegistered() {
		return user().getUserNameStatus();
	}

	public void setNameRegistered(int registered) {
		user().setUserNameStatus(registered);
	}

	/**
	 * The identity verification status (the program's authStatus).
	 */
	public int getIdenStatus() {
		return user().getAuthStatus();
	}

	public void setIdenStatus(int status) {
		user().setAuthStatus(status);
	}

	public int getBankStatus() {
		return user().getBankStatus();
	}

	public void setBankStatus(int status) {
		user().setBankStatus(status);
	}
}
