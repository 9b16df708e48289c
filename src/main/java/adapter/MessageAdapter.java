package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltalin.p2p.R;

import java.util.ArrayList;
import java.util.List;

import entity.Message;

/**
 * Rows of MessageActivity: a message's title, time and the start of its content; an unread
 * message has a mark and a bold title.
 */
public class MessageAdapter extends BaseAdapter {
	private final LayoutInflater mInflater;
	private List<Message> mData;

	public MessageAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The first page: it replaces the rows (null: no rows).
	 */
	public void setData(List data) {
		mData = data == null ? null : new ArrayList<Message>(data);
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
			convertView = mInflater.inflate(R.layout.list_item_message, parent, false);
		}
		Message item = mData.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(item.title);
		title.setTypeface(null, item.read ? Typeface.NORMAL : Typeface.BOLD);
		convertView.findViewById(R.id.unread).setVisibility(item.read ? View.INVISIBLE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.time)).setText(item.time);
		((TextView) convertView.findViewById(R.id.content)).setText(item.content);
		return convertView;
	}
}
