/*
 * Wraps a PageLoader that turns each reply item into a Message and, on success, copies its total
 * into totalCount before the caller hears. The read-all and delete-all posts share one helper and
 * change nothing kept here, so a loaded page stays as it was until the next load.
 */
package model;

import com.beltalin.p2p.tast.BaseTast;
import com.beltalin.p2p.tast.CallBackListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import data.PageLoader;
import data.Reply;
import entity.Message;

/**
 * The user's messages, 20 a page, newest first. After a page loaded, getMessages() is that page
 * and totalCount the number of all the user's messages.
 */
public class MessageService {
	/**
	 * Stays 0 until a load succeeds.
	 */
	public int totalCount;

	private final PageLoader<Message> loader = new PageLoader<Message>() {
		@Override
		protected Message read(JSONObject json) throws JSONException {
			Message message = new Message();
			message.title = json.getString("title");
			message.content = json.getString("content");
			message.time = json.getString("time");
			// Only 1 counts as read; any other value is unread.
			message.read = json.getInt("read") == 1;
			return message;
		}
	};

	public void loadMessages(String userId, int page, final CallBackListener listener, String tag) {
		// The wrapper exists to set totalCount; PageLoader's reply has already filled the items,
		// so getMessages and totalCount agree when the caller's onResponseOK runs.
		loader.load("/message/loadMessages", Reply.userBody(userId), page, new CallBackListener() {
			@Override
			public void onResponseOK() {
				totalCount = loader.getTotalNum();
				listener.onResponseOK();
			}

			@Override
			public void onResponseErro(int code) {
				listener.onResponseErro(code);
			}
		}, tag);
	}

	/**
	 * A later page: the same request as loadMessages.
	 */
	public void loadMoreMessages(String userId, int page, CallBackListener listener, String tag) {
		loadMessages(userId, page, listener, tag);
	}

	public List getMessages() {
		return loader.getItems();
	}

	public void setAllRead(String userId, CallBackListener listener, String tag) {
		post("/message/setAllRead", userId, listener, tag);
	}

	public void deleteAll(String userId, CallBackListener listener, String tag) {
		post("/message/deleteAll", userId, listener, tag);
	}

	private static void post(String path, String userId, CallBackListener listener, String tag) {
		BaseTast.exec(path, Reply.userBody(userId), new Reply(listener), tag);
	}
}
