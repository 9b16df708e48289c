package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltalin.p2p.R;

import java.util.ArrayList;
import java.util.List;

import data.RecommendRecord;

/**
 * Rows of RecomendActivity: the referred user's name, phone number and registration time.
 */
public class RecommendAdapter extends BaseAdapter {
	private final Context mContext;
	private final LayoutInflater mInflater;
	private final List<RecommendRecord> mData = new ArrayList<RecommendRecord>();

	public RecommendAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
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
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_recommend, parent, false);
		}
		RecommendRecord item = mData.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.getUserName());
		((TextView) convertView.findViewById(R.id.phone)).setText(item.getPhone());
		((TextView) convertView.findViewById(R.id.time)).setText(
				mContext.getString(R.string.recommend_registered, item.getRegisterTime()));
		return convertView;
	}
}
