/*
 * Shows the investment records of one loan as rows of a masked user name, an amount with a unit
 * suffix and the investment time. setData stores the caller's list itself, without copying it and
 * without notifying the view. Later changes to that list therefore appear on the next redraw.
 */
package com.beltalin.p2p.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.Invest;

import java.util.ArrayList;

import net.endlessstudio.xhtmlparser.HtmlParser;

public class LendAdapter extends BaseAdapter {
	public static final String TAG = "TopicAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Invest>arraylist;
	private HtmlParser parser ;
	/**
	 * Builds an HTML parser and gets the layout inflater from the context; no string resources are
	 * read here.
	 */
	public LendAdapter(Context context) {
		mContext = context;
		parser = new HtmlParser(null);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList<Invest> arraylist) {
		this.arraylist = arraylist;
	}

	@Override
	public int getCount() {
		int size = 0;
		if (arraylist != null) {
			size += arraylist.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must read items from the list they passed to
		// setData.
		return  null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a new row only when there is no recycled one; otherwise reuses the holder kept
		// in the row's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_invest_lend, null);
			holder = new ViewHolder();
			holder.name  = (TextView) convertView.findViewById(R.id.name);
			holder.amt  = (TextView) convertView.findViewById(R.id.amt);
			holder.time  = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Invest item = arraylist.get(position);
		// Mask the user name, keeping only its first and last characters
		if (item.getUserName()!=null && item.getUserName().length()>3){
			StringBuilder sb = new StringBuilder();
			sb.append(item.getUserName().substring(0,1));
			for (int i=0;i<item.getUserName().length()-2;i++){
				sb.append("*");
			}
			sb.append(item.getUserName().substring(item.getUserName().length()-1,item.getUserName().length()));
			holder.name.setText(sb.toString());
		}else{
			holder.name.setText(item.getUserName());
		}
		// The amount is printed with String.valueOf, with no grouping or fixed decimals, and the
		// unit string is appended.
		holder.amt.setText(new StringBuilder(String.valueOf(item.getInvestAmt())).append(mContext.getString(R.string.bank_card_bind_info3)).toString());
		holder.time.setText(item.getInvestTime());
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView amt;
		TextView time;
	}
}
