package data;

import com.beltalin.p2p.tast.CallBackListener;

import java.util.List;

/**
 * The money requests of the other version's screens: top up, withdraw, the withdrawal fee rule,
 * and the top-up and withdrawal records. What a request brought is read from the getters once the
 * callback's onResponseOK has run; after onResponseErro, getMessage tells why.
 */
public interface ChargeRecordData {

	/**
	 * @param payPwd the pay password the user typed, or null to send none
	 */
	void charge(String token, String userId, String money, String payPwd, CallBackListener listener, String tag);

	/**
	 * @param account the platform account the money leaves (the user's)
	 * @param payPwd the pay password the user typed, or null to send none
	 */
	void withdraw(String account, String userId, String money, String payPwd, CallBackListener listener, String tag);

	/**
	 * Loads a fee rule, e.g. "withdraw_fee", for getFeeRule.
	 */
	void loadConfig(String key, CallBackListener listener, String tag);

	/**
	 * Loads one page (20 records, newest first) for getRecords and getTotalAmount.
	 * 
	 * @param type 0 top-ups, 1 withdrawals
	 * @param status -1 all; withdrawals: 1 being paid out, 2 failed, 3 paid out
	 */
	void load(int type, String userId, int page, int status, CallBackListener listener, String tag);

	/**
	 * The same as load.
	 */
	void loadRecords(int type, String userId, int page, int status, CallBackListener listener, String tag);

	/**
	 * The records of the last page loaded, or null before any.
	 */
	List<RecordItem> getRecords();

	/**
	 * The sum of all the records that the last load asked for, failed withdrawals left out.
	 */
	double getTotalAmount();

	FeeRule getFeeRule();

	/**
	 * Why the last request failed: the server's message, or the app's when no answer came; null
	 * after a success.
	 */
	String getMessage();
}
