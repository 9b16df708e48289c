package adapter;

import android.content.Context;

import adapters.ChargeRecordAdapter;

/**
 * Rows of withdrawals: the same rows as the top-up records.
 */
public class WithdrawRecordAdapter extends ChargeRecordAdapter {

	public WithdrawRecordAdapter(Context context) {
		super(context);
	}
}
