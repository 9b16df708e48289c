package data;

import com.beltalin.p2p.tast.CallBackListener;

import java.util.List;

/**
 * The user's cash coupons, 20 a page. After onResponseOK the page is getCoupons().
 */
public interface CouponData {

	/**
	 * @param status 1 the usable coupons, -1 the outdated ones
	 */
	void load(String userId, int status, int page, CallBackListener listener, String tag);

	/**
	 * The CouponItems of the last page loaded.
	 */
	List getCoupons();
}
