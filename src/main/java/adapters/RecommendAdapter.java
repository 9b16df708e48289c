package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.R;

import java.util.ArrayList;
import java.util.List;

import data.RecommendRecord;

/**
 * Rows of RecomendActivity: the referred user's name, phone number and registration time.
 */
public class RecommendAdapter extends ItemAdapter {

	public RecommendAdapter(Context context) {
		super(context, R.layout.list_item_recommend);
		mData = new ArrayList();
	}

	/**
	 * The first page: it replaces the rows.
	 */
	public void setData(List data) {
		mData.clear();
		addData(data);
	}

	/**
	 * A later page: added below the rows.
	 */
	public void addData(List data) {
		if (data != null) {
			mData.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	protected void bind(View row, Object item) {
		RecommendRecord record = (RecommendRecord) item;
		((TextView) row.findViewById(R.id.name)).setText(record.getUserName());
		((TextView) row.findViewById(R.id.phone)).setText(record.getPhone());
		((TextView) row.findViewById(R.id.time)).setText(
				mContext.getString(R.string.recommend_registered, record.getRegisterTime()));
	}
}
