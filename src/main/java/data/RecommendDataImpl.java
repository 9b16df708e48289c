/*
 * Referral pages come through a PageLoader that builds a RecommendRecord for each reply item;
 * getRecords returns that loader's last page.
 */
package data;

import com.beltalin.p2p.tast.CallBackListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the referral records from the server.
 */
public class RecommendDataImpl implements RecommendData {
	private final PageLoader<RecommendRecord> loader = new PageLoader<RecommendRecord>() {
		@Override
		protected RecommendRecord read(JSONObject json) throws JSONException {
			return new RecommendRecord(json);
		}
	};

	@Override
	public void load(String userId, int page, CallBackListener listener, String tag) {
		// The body holds only userName; PageLoader then adds pageNum and pageSize to it.
		loader.load("/recommend/load", Reply.userBody(userId), page, listener, tag);
	}

	@Override
	public List getRecords() {
		return loader.getItems();
	}
}
