package data;

import com.beltalin.p2p.tast.CallBackListener;

import java.util.List;

import model.FundFilterItem;

/**
 * The user's fund flow: every record that moved money in or out of the balance, newest first,
 * 20 a page, read from the getters once the callback's onResponseOK has run.
 */
public interface FundDetailService {

	/**
	 * @param type one kind of record (a FundFilterItem's type), or null for all
	 */
	void loadDetails(String userId, String type, int page, CallBackListener listener, String tag);

	/**
	 * The records of the last page loaded; their amounts are negative for money that left.
	 */
	List<RecordItem> getDetails();

	/**
	 * The kinds the user's records have, to filter by; null before any load.
	 */
	List<FundFilterItem> getFilterTypes();

	/**
	 * How many records the last load matched in all.
	 */
	int getTotalCount();
}
