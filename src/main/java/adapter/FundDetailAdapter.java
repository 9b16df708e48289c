package adapter;

import android.content.Context;

import adapters.ChargeRecordAdapter;
import data.RecordItem;

/**
 * Rows of the fund flow: the kind, the amount (negative when it left the balance), the time and
 * what the money was for.
 */
public class FundDetailAdapter extends ChargeRecordAdapter {

	public FundDetailAdapter(Context context) {
		super(context);
	}

	@Override
	protected String detail(RecordItem item) {
		return item.getNote();
	}
}
