package data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cash coupon: its name, value in yuan, expiry date and status.
 */
public class CouponItem {
	private final String name;
	private final String amount;
	private final String expireDate;
	private final int status;

	CouponItem(JSONObject json) throws JSONException {
		name = json.getString("name");
		amount = json.getString("amount");
		expireDate = json.getString("expireDate");
		status = json.getInt("status");
	}

	public String getName() {
		return name;
	}

	public String getAmount() {
		return amount;
	}

	/**
	 * "yyyy-MM-dd": usable until then, or outdated since.
	 */
	public String getExpireDate() {
		return expireDate;
	}

	/**
	 * 1 usable, -1 outdated.
	 */
	public int getStatus() {
		return status;
	}
}
