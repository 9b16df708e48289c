package data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user who registered with this user's referral code; the server hides part of the name and
 * the phone number.
 */
public class RecommendRecord {
	private final String userName;
	private final String phone;
	private final String registerTime;
	private final boolean invested;

	RecommendRecord(JSONObject json) throws JSONException {
		userName = json.getString("userName");
		phone = json.getString("phone");
		registerTime = json.getString("registerTime");
		invested = json.getInt("invested") == 1;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"
	 */
	public String getRegisterTime() {
		return registerTime;
	}

	public boolean isInvested() {
		return invested;
	}
}
