package adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.R;

import java.util.List;

import data.CouponItem;

/**
 * Rows of CouponActivity: a coupon's value, name and expiry; an outdated coupon is greyed.
 */
public class CouponAdapter extends ItemAdapter {

	public CouponAdapter(Context context) {
		super(context, R.layout.list_item_coupon);
	}

	/**
	 * Keeps the caller's list itself and shows it.
	 */
	public void setData(List data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	protected void bind(View row, Object item) {
		CouponItem coupon = (CouponItem) item;
		boolean usable = coupon.getStatus() == 1;
		TextView amount = (TextView) row.findViewById(R.id.amt);
		amount.setText(mContext.getString(R.string.coupon_amount, coupon.getAmount()));
		amount.setTextColor(mContext.getResources().getColor(usable ? R.color.red_color : R.color.gray_font_color));
		((TextView) row.findViewById(R.id.name)).setText(coupon.getName());
		((TextView) row.findViewById(R.id.time)).setText(mContext.getString(
				usable ? R.string.coupon_valid_until : R.string.coupon_expired_on, coupon.getExpireDate()));
	}
}
