package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.R;

import java.util.ArrayList;
import java.util.List;

import adapters.ItemAdapter;
import entity.Message;

/**
 * Rows of MessageActivity: a message's title, time and the start of its content; an unread
 * message has a mark and a bold title.
 */
public class MessageAdapter extends ItemAdapter {

	public MessageAdapter(Context context) {
		super(context, R.layout.list_item_message);
	}

	/**
	 * The first page: it replaces the rows (null: no rows).
	 */
	public void setData(List data) {
		mData = data == null ? null : new ArrayList(data);
	}

	/**
	 * A later page: added below the rows.
	 */
	public void addData(List data) {
		if (mData == null) {
			setData(data);
		} else if (data != null) {
			mData.addAll(data);
		}
	}

	/**
	 * The rows shown; null before any page came.
	 */
	public List<Message> getData() {
		return mData;
	}

	@Override
	protected void bind(View row, Object item) {
		Message message = (Message) item;
		TextView title = (TextView) row.findViewById(R.id.title);
		title.setText(message.title);
		title.setTypeface(null, message.read ? Typeface.NORMAL : Typeface.BOLD);
		row.findViewById(R.id.unread).setVisibility(message.read ? View.INVISIBLE : View.VISIBLE);
		((TextView) row.findViewById(R.id.time)).setText(message.time);
		((TextView) row.findViewById(R.id.content)).setText(message.content);
	}
}
