/*
 * Keeps the money records in one list that it owns and shows each record as a row of four texts.
 * setData clears the list and then calls addData, so both treat null the same way. Subclasses
 * change only the fourth text, by overriding detail. Neither setData nor addData calls
 * notifyDataSetChanged.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltalin.p2p.R;

import java.util.ArrayList;
import java.util.List;

import data.RecordItem;
import util.AppUtils;

/**
 * Rows of money records (layout list_item_v2_record): the kind, the amount, the time and the
 * record's state.
 */
public class ChargeRecordAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * addAll copies the caller's elements into this list, so later changes to the caller's list do
	 * not reach the rows.
	 */
	private final List<RecordItem> data = new ArrayList<RecordItem>();

	public ChargeRecordAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the rows; null leaves none.
	 */
	public void setData(List<RecordItem> list) {
		data.clear();
		addData(list);
	}

	/**
	 * Appends the rows; null appends none.
	 */
	public void addData(List<RecordItem> list) {
		if (list != null) {
			data.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public RecordItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still holds its old texts; all four are overwritten below, so nothing
		// from its last record stays.
		View view = convertView;
		if (view == null) {
			view = View.inflate(context, R.layout.list_item_v2_record, null);
		}
		// The amount arrives as a string and is parsed to a double for formatMoney, so an amount
		// that is not a number throws while the row is drawn.
		RecordItem item = getItem(position);
		((TextView) view.findViewById(R.id.record_type)).setText(item.getTypeName());
		((TextView) view.findViewById(R.id.record_amount))
				.setText(AppUtils.formatMoney(Double.parseDouble(item.getAmount())));
		((TextView) view.findViewById(R.id.record_time)).setText(item.getTime());
		((TextView) view.findViewById(R.id.record_detail)).setText(detail(item));
		return view;
	}

	/**
	 * The state of a top-up or withdrawal.
	 */
	protected String detail(RecordItem item) {
		// Processing and failed each get their own text; any other status, such as an unknown
		// code, shows as done.
		int status = item.getStatus();
		return context.getString(status == RecordItem.STATUS_PROCESSING ? R.string.v2_record_processing
				: status == RecordItem.STATUS_FAILED ? R.string.v2_record_failed : R.string.v2_record_done);
	}
}
