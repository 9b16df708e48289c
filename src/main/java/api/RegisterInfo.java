package api;

import java.io.Serializable;

/**
 * What the two register pages collect: the phone and its SMS code on the first, the user name,
 * password and optional referral code on the second. It travels between them as the extra
 * "login_user".
 */
public class RegisterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String phone;
	private String code;
	private String name;
	private String password;
	private String recommend;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The referral code, empty when none was given.
	 */
	public String getRecommend() {
		return recommend;
	}

	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
}
