package data;

import com.beltalin.p2p.tast.BaseTast;
import com.beltalin.p2p.tast.CallBackListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page, 20 items, of a list the server gives as {list: [...], totalNum}. After onResponseOK
 * the page is getItems() and the whole list's length getTotalNum().
 */
public abstract class PageLoader<T> {
	private List<T> items;
	private int totalNum;

	/**
	 * One item of the reply's list.
	 */
	protected abstract T read(JSONObject json) throws JSONException;

	/**
	 * @param body the request's own keys; the page keys are added to it
	 */
	public void load(String path, Map<String, String> body, int page, CallBackListener listener, String tag) {
		body.put("pageNum", "" + page);
		body.put("pageSize", "20");
		BaseTast.exec(path, body, new Reply(listener) {
			@Override
			protected void read(JSONObject json) throws JSONException {
				List<T> list = new ArrayList<T>();
				items = list;
				JSONArray array = json.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					list.add(PageLoader.this.read(array.getJSONObject(i)));
				}
				totalNum = json.getInt("totalNum");
			}
		}, tag);
	}

	/**
	 * The last page loaded; null before any page came.
	 */
	public List<T> getItems() {
		return items;
	}

	public int getTotalNum() {
		return totalNum;
	}
}
