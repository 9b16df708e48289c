/*
 * Coupon pages come through a PageLoader whose read turns each reply item into a CouponItem; load
 * sends the status with the user's body, and getCoupons returns the loader's last page.
 */
package data;

import com.beltalin.p2p.tast.CallBackListener;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the coupons from the server.
 */
public class CouponDataImpl implements CouponData {
	private final PageLoader<CouponItem> loader = new PageLoader<CouponItem>() {
		@Override
		protected CouponItem read(JSONObject json) throws JSONException {
			return new CouponItem(json);
		}
	};

	@Override
	public void load(String userId, int status, int page, CallBackListener listener, String tag) {
		Map<String, String> body = Reply.userBody(userId);
		// Status goes as text, e.g. -1 becomes "-1".
		body.put("status", "" + status);
		loader.load("/coupon/load", body, page, listener, tag);
	}

	@Override
	public List getCoupons() {
		return loader.getItems();
	}
}
