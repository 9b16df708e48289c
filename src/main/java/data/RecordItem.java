package data;

import com.beltalin.p2p.entity.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One money record as /fund/loadRecords and /fund/loadDetails send it: a top-up, a withdrawal,
 * an investment, a refund, a reward or a repayment.
 */
public class RecordItem extends JsonSerializable {

	private static final long serialVersionUID = -3034716553518807462L;

	/** Withdrawal states: being paid out, failed (the amount went back), paid out (done). */
	public static final int STATUS_PROCESSING = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_DONE = 3;

	private String id;
	private String type;
	private String typeName;
	private String amount;
	private String fee;
	private String time;
	private int status;
	private String note;

	public String getId() {
		return id;
	}

	/**
	 * The kind: recharge, withdraw, invest, refund, reward or repayment.
	 */
	public String getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * A numeric string; in the fund details negative for money that left the balance.
	 */
	public String getAmount() {
		return amount;
	}

	public String getFee() {
		return fee;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"
	 */
	public String getTime() {
		return time;
	}

	public int getStatus() {
		return status;
	}

	public String getNote() {
		return note;
	}

	static List<RecordItem> listOf(JSONArray array) throws JSONException {
		List<RecordItem> list = new ArrayList<RecordItem>();
		for (int i = 0; i < array.length(); i++) {
			RecordItem item = new RecordItem();
			item.init(array.getJSONObject(i));
			list.add(item);
		}
		return list;
	}

	@Override
	protected void setParam(String key, String value) {
		if (key.equals("id")) {
			this.id = value;
		} else if (key.equals("type")) {
			this.type = value;
		} else if (key.equals("typeName")) {
			this.typeName = value;
		} else if (key.equals("amount")) {
			this.amount = value;
		} else if (key.equals("fee")) {
			this.fee = value;
		} else if (key.equals("time")) {
			this.time = value;
		} else if (key.equals("status")) {
			this.status = Integer.parseInt(value);
		} else if (key.equals("note")) {
			this.note = value;
		}
	}
}
