package data;

import com.beltalin.p2p.tast.CallBackListener;

import java.util.List;

/**
 * The users who registered with this user's referral code, 20 a page. After onResponseOK the
 * page is getRecords().
 */
public interface RecommendData {

	void load(String userId, int page, CallBackListener listener, String tag);

	/**
	 * The RecommendRecords of the last page loaded; null before any page came.
	 */
	List getRecords();
}
