/*
 * Loads one page of the fund flow and keeps the reply in three fields: the page's records, the
 * total count and the record kinds to filter by. The anonymous ReplyListener fills them before the
 * caller's onResponseOK runs, so the getters are read after it.
 */
package data;

import com.beltalin.p2p.tast.BaseTast;
import com.beltalin.p2p.tast.CallBackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.FundFilterItem;

/**
 * The fund flow over the program's network layer (/fund/loadDetails).
 */
public class FundDetailServiceImpl implements FundDetailService {

	private List<RecordItem> details;
	private List<FundFilterItem> filterTypes;
	private int totalCount;

	@Override
	public void loadDetails(String userId, String type, int page, CallBackListener listener, String tag) {
		Map<String, String> body = new HashMap<String, String>();
		body.put("userName", userId);
		// A null type leaves the key out, which the interface takes as all kinds.
		if (type != null) {
			body.put("type", type);
		}
		body.put("pageNum", String.valueOf(page));
		body.put("pageSize", "20");
		BaseTast.exec("/fund/loadDetails", body, new ReplyListener(listener) {
			@Override
			void read(JSONObject json) throws JSONException {
				details = RecordItem.listOf(json.getJSONArray("detailList"));
				totalCount = json.getInt("totalNum");
				JSONArray types = json.getJSONArray("typeList");
				// A new list on each load, so a list a caller took earlier keeps the previous
				// kinds.
				filterTypes = new ArrayList<FundFilterItem>();
				for (int i = 0; i < types.length(); i++) {
					FundFilterItem item = new FundFilterItem();
					item.init(types.getJSONObject(i));
					filterTypes.add(item);
				}
			}
		}, tag);
	}

	@Override
	public List<RecordItem> getDetails() {
		return details;
	}

	@Override
	public List<FundFilterItem> getFilterTypes() {
		return filterTypes;
	}

	@Override
	public int getTotalCount() {
		return totalCount;
	}
}
