/*
 * Carries the fields of the account forms. Screens fill it through the setters before a request,
 * and JsonSerializable.init can fill the same fields from a reply through setParam. Each getter
 * returns only what was last set by either path.
 */
package com.beltalin.p2p.entity;

/**
 * Form data of register, forgotten password and SMS code requests. It is no User, since every
 * new User replaces the logged-in one.
 */
public class LoginUser extends JsonSerializable {

	private static final long serialVersionUID = 2916460253174712853L;

	private String userName;
	private String phone;
	private String password;
	private String sendId;
	private String validCode;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	@Override
	protected void setParam(String key, String value) {
		// Each key is compared exactly, and the first match wins. Keys not listed here are
		// ignored. JSON nulls never reach this method because init skips them, so a field sent as
		// null keeps its earlier value.
		if (key.equals("userName"))
			this.userName = value;
		else if (key.equals("phone"))
			this.phone = value;
		else if (key.equals("password"))
			this.password = value;
		else if (key.equals("sendId"))
			this.sendId = value;
		else if (key.equals("validCode"))
			this.validCode = value;
	}
}
