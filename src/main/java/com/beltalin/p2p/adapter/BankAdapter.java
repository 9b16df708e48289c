/*
 * Feeds the bank list one row per Bank, each row showing the icon found from its bankCode and its
 * bankName. The caller hands in the list with setDate; getCount, getItem and getView all read that
 * same list.
 */
package com.beltalin.p2p.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.Bank;
import com.beltalin.p2p.entity.Types;

import java.util.ArrayList;

/**
 * Rows of the banks a card can be added for: icon and name.
 */
public class BankAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Null until setDate is called. getCount treats null as zero rows, so the list view never asks
	 * getItem or getView for a row before data exists.
	 */
	private ArrayList<Bank> arraylist;

	public BankAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the caller's own list object. Changes made to that list later show up whenever the
	 * list view redraws.
	 */
	public void setDate(ArrayList<Bank> arraylist) {
		this.arraylist = arraylist;
	}

	@Override
	public int getCount() {
		return arraylist == null ? 0 : arraylist.size();
	}

	@Override
	public Bank getItem(int position) {
		return arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Row views that scroll off are handed back as convertView. Only a new row inflates the
		// layout and looks up its two views; a reused row takes them from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bank_list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.bank_icon);
			holder.name = (TextView) convertView.findViewById(R.id.bank_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bank item = arraylist.get(position);
		holder.icon.setImageResource(Types.getImage(item.bankCode));
		holder.name.setText(item.bankName);
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
