package api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's sign-in state as the server gives it. It travels to SignActivity as the extra
 * "extra_sign_recordinfo".
 */
public class SignRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int signStatus;
	private final String date;
	private final HashMap<String, Integer> records = new HashMap<String, Integer>();
	private final String ruleUrl;

	SignRecord(JSONObject json) throws JSONException {
		signStatus = json.getInt("signStatus");
		date = json.getString("date");
		ruleUrl = json.getString("ruleUrl");
		JSONObject days = json.getJSONObject("records");
		Iterator<String> keys = days.keys();
		while (keys.hasNext()) {
			String day = keys.next();
			records.put(day, days.getInt(day));
		}
	}

	/**
	 * The days signed, "yyyy-MM-dd", each with the number of days in a row it reached.
	 */
	public Map<String, Integer> getRecords() {
		return records;
	}

	/**
	 * The page with the sign-in rules.
	 */
	public String getRuleUrl() {
		return ruleUrl;
	}

	/**
	 * 0 while today is not signed, 1 once it is.
	 */
	public int getSignStatus() {
		return signStatus;
	}

	/**
	 * The server's today, "yyyy-MM-dd".
	 */
	public String getDate() {
		return date;
	}
}
