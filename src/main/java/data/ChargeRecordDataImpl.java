/*
 * Each public request builds a form map and passes it to exec, which clears message and hands it
 * to BaseTast with a Reply. A Reply subclass reads the answer into this object's fields, which the
 * getters return, or stores why it failed in message. The fields are shared by all requests on one
 * instance, so the last answer to arrive overwrites them.
 */
package data;

import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.tast.BaseTast;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.JSONApi;
import com.beltalin.p2p.util.MD5;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The money requests over the program's network layer and endpoints: top up (/trade/recharge) and
 * withdraw (/trade/carryOut), whose reply is the user and goes into the program's one user, the
 * fee rule (/trade/queryFee) and the records (/fund/loadRecords). The pay password goes as
 * tradePwd, hashed like the program's passwords, and the server checks it.
 */
public class ChargeRecordDataImpl implements ChargeRecordData {

	/**
	 * Null until a load succeeds; replaced as a whole by each page that arrives.
	 */
	private List<RecordItem> records;
	private double totalAmount;
	private FeeRule feeRule;
	private String message;

	@Override
	public void charge(String token, String userId, String money, String payPwd, CallBackListener listener,
			String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("token", token);
		body.put("userName", userId);
		// The amount goes as the caller's string, unchanged.
		body.put("rechargeAmt", money);
		exec("/trade/recharge", withPayPwd(body, payPwd), new UserReply(listener), tag);
	}

	@Override
	public void withdraw(String account, String userId, String money, String payPwd, CallBackListener listener,
			String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("userName", userId);
		body.put("carryOutAmt", money);
		exec("/trade/carryOut", withPayPwd(body, payPwd), new UserReply(listener), tag);
	}

	private static Map<String, String> withPayPwd(Map<String, String> body, String payPwd) {
		if (payPwd != null) {
			// The MD5 code of the password; with a null password no tradePwd key is sent at all.
			body.put("tradePwd", new MD5().GetMD5Code(payPwd));
		}
		return body;
	}

	@Override
	public void loadConfig(String key, CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("feeCode", key);
		exec("/trade/queryFee", body, new Reply(listener) {
			@Override
			void read(JSONObject json) throws JSONException {
				// A new FeeRule per answer, so getFeeRule returns the rule of the latest
				// successful loadConfig.
				feeRule = new FeeRule();
				feeRule.init(json);
			}
		}, tag);
	}

	@Override
	public void load(int type, String userId, int page, int status, CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("userName", userId);
		body.put("type", String.valueOf(type));
		body.put("pageNum", String.valueOf(page));
		// Fixed page size; the caller's page number picks which 20 records come back.
		body.put("pageSize", "20");
		body.put("status", String.valueOf(status));
		exec("/fund/loadRecords", body, new Reply(listener) {
			@Override
			void read(JSONObject json) throws JSONException {
				// records is replaced before totalAmt is read, so an answer without totalAmt still
				// changes the records.
				records = RecordItem.listOf(json.getJSONArray("recordList"));
				totalAmount = json.getDouble("totalAmt");
			}
		}, tag);
	}

	@Override
	public void loadRecords(int type, String userId, int page, int status, CallBackListener listener, String tag) {
		load(type, userId, page, status, listener, tag);
	}

	@Override
	public List<RecordItem> getRecords() {
		return records;
	}

	@Override
	public double getTotalAmount() {
		return totalAmount;
	}

	@Override
	public FeeRule getFeeRule() {
		return feeRule;
	}

	@Override
	public String getMessage() {
		return message;
	}

	private void exec(String url, Map<String, String> body, Reply reply, String tag) {
		// Cleared before sending, so after a successful answer getMessage returns null.
		message = null;
		BaseTast.exec(url, body, reply, tag);
	}

	/**
	 * Keeps why the request failed.
	 */
	private abstract class Reply extends ReplyListener {
		Reply(CallBackListener listener) {
			super(listener);
		}

		@Override
		void failed(int code) {
			// Code -1 means no answer came and takes the app's network_broken text; any other code
			// takes the server message kept by JSONApi.
			message = code == -1 ? P2PApplication.getInstance().getString(R.string.network_broken)
					: JSONApi.getLastErrorMessage();
		}
	}

	/**
	 * The reply of a top-up or withdrawal: the user, with the new balance.
	 */
	private class UserReply extends Reply {
		UserReply(CallBackListener listener) {
			super(listener);
		}

		@Override
		void read(JSONObject json) throws JSONException {
			// The answer updates the application's current user in place, which must already
			// exist.
			P2PApplication.getInstance().getCurrentUser().init(json);
		}
	}
}
