package data;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.entity.User;

/**
 * The logged-in user as the other version's money screens see it. It keeps nothing itself: every
 * call reads or writes the program's one user, P2PApplication.getCurrentUser(), so an object held by a
 * screen still shows the current user after a login or a refresh replaced that User.
 * api.UserInfo extends it with what the account screens use.
 */
public class UserInfo {

	protected User user() {
		return P2PApplication.getInstance().getCurrentUser();
	}

	/**
	 * The user's id towards the server: the user name, which the platform knows users by.
	 */
	public String getUserId() {
		return user().getUserName();
	}

	/**
	 * The platform account money goes out of; the same user name.
	 */
	public String getAccount() {
		return getUserId();
	}

	public String getToken() {
		return user().getToken();
	}

	/**
	 * The cash balance as the server sends it, a numeric string (null before any reply).
	 */
	public String getBalance() {
		return user().getCashBalance();
	}

	public void setBalance(String balance) {
		user().setCashBalance(balance);
	}

	/**
	 * The limit of one top-up, a numeric string; "0" means no limit.
	 */
	public String getMaxAmount() {
		return user().getMaxAmt();
	}

	public String getPayPassword() {
		return user().getPayPassword();
	}

	public void setPayPassword(String payPassword) {
		user().setPayPassword(payPassword);
	}

	/**
	 * The bound bank card's number; empty while no card is bound.
	 */
	public String getCardNo() {
		return user().getBankCardNo();
	}

	public String getBankCardId() {
		return getCardNo();
	}

	public String getBankCode() {
		return user().getBankCode();
	}
}
