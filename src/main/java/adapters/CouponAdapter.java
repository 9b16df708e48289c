package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltalin.p2p.R;

import java.util.List;

import data.CouponItem;

/**
 * Rows of CouponActivity: a coupon's value, name and expiry; an outdated coupon is greyed.
 */
public class CouponAdapter extends BaseAdapter {
	private final Context mContext;
	private final LayoutInflater mInflater;
	private List mData;

	public CouponAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself and shows it.
	 */
	public void setData(List data) {
		mData = data;
		notifyDataSetChanged();
	}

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
			convertView = mInflater.inflate(R.layout.list_item_coupon, parent, false);
		}
		CouponItem item = (CouponItem) mData.get(position);
		boolean usable = item.getStatus() == 1;
		TextView amount = (TextView) convertView.findViewById(R.id.amt);
		amount.setText(mContext.getString(R.string.coupon_amount, item.getAmount()));
		amount.setTextColor(mContext.getResources().getColor(usable ? R.color.red_color : R.color.gray_font_color));
		((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.time)).setText(mContext.getString(
				usable ? R.string.coupon_valid_until : R.string.coupon_expired_on, item.getExpireDate()));
		return convertView;
	}
}
