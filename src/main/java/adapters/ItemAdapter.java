package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Rows of the other version's lists: one row, of one layout, for each item of mData (null: no
 * rows).
 */
public abstract class ItemAdapter extends BaseAdapter {
	protected final Context mContext;
	private final LayoutInflater mInflater;
	private final int mLayout;
	protected List mData;

	protected ItemAdapter(Context context, int layout) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mLayout = layout;
	}

	/**
	 * Shows the item in its row.
	 */
	protected abstract void bind(View row, Object item);

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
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
			convertView = mInflater.inflate(mLayout, parent, false);
		}
		bind(convertView, mData.get(position));
		return convertView;
	}
}
