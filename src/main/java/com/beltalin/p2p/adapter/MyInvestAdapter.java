/*
 * Lists the user's own investments for the tab chosen by mCurrSelected, with a row layout set
 * through setLayoutRes. Rows in tab 0 carry a progress bar. Rows in other tabs have a finish image
 * instead, shown only in tab 2. setData replaces the items and refreshes the list, while addData
 * appends without refreshing. The tab index in effect when a row is inflated decides which
 * optional views its holder looks up.
 */
package com.beltalin.p2p.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.Investment;
import com.beltalin.p2p.util.Util;
import com.beltalin.p2p.widget.UserProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.endlessstudio.xhtmlparser.HtmlParser;

public class MyInvestAdapter extends BaseAdapter {
	public static final String TAG = "MyInvestAdapter";
	private HtmlParser parser ;
	private ArrayList<Investment> mList;
	/**
	 * Index of the current tab, updated by both setData and addData; getView branches on 0 and 2.
	 */
	private int mCurrSelected = 0;
	private LayoutInflater mInflater;
	/**
	 * Must be set through setLayoutRes before the first getView inflates a row, because the
	 * default 0 is not a valid resource id.
	 */
	private int mLayoutResId;
	private Context mContext;

	public MyInvestAdapter(Context context) {
		this.mContext = context;
		parser = new HtmlParser(null);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCurrSelected(){
		return mCurrSelected;
	}

	public void setData(int currSelected, ArrayList<Investment> list) {
		this.mCurrSelected = currSelected;
		// The old list is cleared only when it is a different object. If the caller passes back
		// the list from getData, clearing it would empty the source before the copy.
		if (mList != null && mList != list){
			mList.clear();
		}
		mList = new ArrayList<Investment>();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Appends items and records the tab but does not call notifyDataSetChanged; a null list still
	 * updates the tab.
	 */
	public void addData(int currSelected, ArrayList<Investment> arraylist) {
		this.mCurrSelected = currSelected;
		if (arraylist != null) {
			if (mList == null) {
				mList = new ArrayList<Investment>();
			}
			mList.addAll(arraylist);
		}
	}

	public ArrayList<Investment> getData(){
		return mList;
	}

	public void setLayoutRes(int res){
		mLayoutResId = res;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mList != null) {
			count = mList.size();
		}
		return count;
	}

	@Override
	public Investment getItem(int position) {
		Investment result = null;
		if (mList != null) {
			result = mList.get(position);
		}
		return result;
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = mInflater.inflate(mLayoutResId, null);
			holder = new ViewHolder();
			holder.mName = (TextView) convertView.findViewById(R.id.investname);
			holder.mRate = (TextView) convertView.findViewById(R.id.income);
			// Looks up the progress bar only for tab 0 and the finish picture only for other tabs,
			// matching the views each tab's layout provides.
			if (mCurrSelected == 0) {
				holder.mProgress = (UserProgressBar) convertView.findViewById(R.id.investprogress);
			}
			holder.mLoanAmt = (TextView) convertView.findViewById(R.id.loan_amt);
			holder.mMonth = (TextView) convertView.findViewById(R.id.month);
			holder.mInvestDate = (TextView) convertView.findViewById(R.id.pay_back_way);
			if (mCurrSelected != 0){
				holder.mFinishPic =(ImageView) convertView.findViewById(R.id.finish_pic);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Investment item = getItem(position);
		holder.mName.setText(item.getTitle());
		// The rate times 100 is passed as the format argument; the string resource decides how it
		// is rounded.
		Spannable spItem = parser.parseText(mContext.getString(R.string.invest_list_income1, item.getRate() * 100));
		holder.mRate.setText(spItem);
		if (mCurrSelected == 0) {
			holder.mProgress.setProgress(item.getFinishWeight());
		}
		holder.mLoanAmt.setText(mContext.getString(R.string.need_invest_money, Util.getMoneyStrWithDot(item.getInvestAmt(), "###,##0.00")));
		// Types other than normal and credit leave the term text untouched.
		if(item.getType() == Investment.TYPE_NORMAL) {
			holder.mMonth.setText(mContext.getString(R.string.month, item.getMonth()));
		}else if(item.getType() == Investment.TYPE_CREDIT) {
			holder.mMonth.setText(mContext.getString(R.string.invest_list_days, item.getDays()));
		}

		// Parsing and reformatting with the same yyyy-MM-dd pattern keeps only the date part,
		// because parse stops where the pattern ends and ignores any trailing time. A null or
		// unparseable time shows an empty string.
		String time = item.getInvestTime();
		String dffDate = "";
		if (time != null) {
			SimpleDateFormat myFmt=new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat myIDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date d = myIDateFormat.parse(time);
				dffDate = myFmt.format(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		holder.mInvestDate.setText(dffDate);
		// The finish picture is visible only in tab 2 and hidden in the other non-zero tabs.
		if (mCurrSelected != 0){
			holder.mFinishPic.setVisibility(mCurrSelected == 2 ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView mName;
		TextView mRate;
		UserProgressBar mProgress;
		TextView mLoanAmt;
		TextView mMonth;
		TextView mInvestDate;
		ImageView mFinishPic;
	}
}
