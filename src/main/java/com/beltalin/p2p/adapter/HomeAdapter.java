/*
 * Feeds a list view with investment rows. The adapter keeps its own list of Investment items,
 * which setData fills and addData extends, and getView binds one item to a recycled
 * list_item_invest row through a ViewHolder. Each row shows the title, rate, loan amount, term and
 * repayment way. It also shows either a countdown to the end time or a status label or progress
 * bar. Neither setData nor addData calls notifyDataSetChanged, so the caller must do so after
 * changing the data.
 */
package com.beltalin.p2p.adapter;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.Investment;
import com.beltalin.p2p.util.Util;
import com.beltalin.p2p.widget.UserProgressBar;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.endlessstudio.xhtmlparser.HtmlParser;

public class HomeAdapter extends BaseAdapter {
	public static final String TAG = "TopicAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Repayment-way labels, read once at construction; an item's refund way is a 1-based index
	 * into this array.
	 */
	private String[]refundway;
	/**
	 * Formats the rate as a percentage with exactly two decimals, so a rate of 0.125 times 100
	 * gives 12.50.
	 */
	DecimalFormat df = new DecimalFormat("#0.00");
	private ArrayList<Investment>arraylist;
	private HtmlParser parser ;

	public HomeAdapter(Context context) {
		mContext = context;
		parser = new HtmlParser(null);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		refundway = context.getResources().getStringArray(R.array.refundway);
	}

	/**
	 * Keeps the same backing list and copies the given items into it, so later changes to the
	 * caller's list do not show up here.
	 */
	public void setData(ArrayList<Investment> arraylist) {
		if (this.arraylist == null) {
			this.arraylist = new ArrayList<Investment>();
		}
		this.arraylist.clear();
		this.arraylist.addAll(arraylist);
	}

	/**
	 * A null argument is ignored. The backing list is created lazily, so addData works before any
	 * setData call.
	 */
	public void addData(ArrayList<Investment> arraylist) {
		if (arraylist != null) {
			if (this.arraylist == null) {
				this.arraylist = new ArrayList<Investment>();
			}
			this.arraylist.addAll(arraylist);
		}
	}

	/**
	 * Adds amt to every item whose loan id equals id, so several matches each get the amount. The
	 * list must already exist through setData or addData.
	 */
	public void addSuccessAmt(String id,int amt) {
		for (int i=0;i<arraylist.size();i++) {
			if (arraylist.get(i).getLoanId().equals(id)) {
				arraylist.get(i).addSuccessAmt(amt);
			}
		}
	}

	public ArrayList<Investment> getData() {
		return this.arraylist;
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
		// Positions outside 0..size-1, or an adapter with no list yet, give null instead of
		// throwing.
		if (arraylist != null && position >= 0 && position < arraylist.size()) {
			return arraylist.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up the child views only for a new row; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_invest, null);
			holder = new ViewHolder();
			holder.investname  = (TextView) convertView.findViewById(R.id.investname);
			holder.endtime = (TextView) convertView.findViewById(R.id.endtime);
			holder.income_str = (TextView) convertView.findViewById(R.id.income);
			holder.loan_amt = (TextView) convertView.findViewById(R.id.loan_amt);
			holder.month = (TextView) convertView.findViewById(R.id.month);
			holder.pay_back_way = (TextView) convertView.findViewById(R.id.pay_back_way);
			holder.bar = (UserProgressBar) convertView.findViewById(R.id.investprogress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Investment item = arraylist.get(position);
		// The income string resource is run through the HTML parser so that its markup becomes
		// styled spans on the TextView.
		Spannable spItem = parser.parseText(mContext.getString(R.string.invest_list_income,df.format(item.getRate()*100)));
		TextView tvItem = (TextView) convertView.findViewById(R.id.income);
		tvItem.setText(spItem);

		// Only items with STATUS_ING show the remaining time; other items hide the field, so a
		// recycled row does not keep an old countdown.
		if (item.getStatus()==Investment.STATUS_ING){
		holder.endtime.setText(getDays(item.getEndTime()));
		holder.endtime.setVisibility(View.VISIBLE);
		}else{
			holder.endtime.setVisibility(View.GONE);
		}

		holder.investname.setText(item.getTitle());

		holder.loan_amt.setText(mContext.getString(R.string.invest_list_loanamt, Util.getMoneyStrWithDot(item.getLoanAmt(), "###,##0.00")));

		// Normal loans show a term in months and credit loans a term in days; any other type
		// clears the field.
		if(item.getType() == Investment.TYPE_NORMAL) {
			holder.month.setText(mContext.getString(R.string.invest_list_timelimit, item.getMonth() + ""));
		} else if(item.getType() == Investment.TYPE_CREDIT) {
			holder.month.setText(mContext.getString(R.string.invest_list_days, item.getDays() + ""));
		} else {
			holder.month.setText("");
		}

		// Refund way 1 maps to refundway[0]; 0, negative values and values past the array length
		// leave the text as it is.
		if(item.getRefundWay() > 0 && item.getRefundWay() <= refundway.length) {
			holder.pay_back_way.setText(refundway[item.getRefundWay() - 1]);
		}

		// Failed, back-in and completed items show a fixed status label on the bar; every other
		// status shows progress from the finish weight.
		if(item.getStatus() == Investment.STATUS_FAILED) {
			holder.bar.setText(mContext.getString(R.string.invest_list_status0));
		} else if(item.getStatus() == Investment.STATUS_BACK_IN) {
			holder.bar.setText(mContext.getString(R.string.invest_list_status3));
		}else if(item.getStatus() == Investment.STATUS_COMPLETED) {
			holder.bar.setText(mContext.getString(R.string.invest_list_status4));
		} else {
			holder.bar.setProgress(item.getFinishWeight());
		}
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row, so binding a recycled row skips
	 * findViewById.
	 */
	static class ViewHolder {
		TextView investname;
		TextView endtime; ///        list_item_invest.xml中   android:id="@+id/endtime"      #############################################################
		TextView loan_amt;
		TextView month;
		TextView pay_back_way;
		TextView income_str;
		UserProgressBar bar;
	}

	/**
	 * Turns an end time into a label in the largest whole unit left: days, then hours, then
	 * minutes. Integer division truncates, so 30 hours left gives 1 day and 90 minutes gives 1
	 * hour. Less than a minute, a past end time (negative difference) or an unparseable string all
	 * give an empty string.
	 */
	public String getDays(String endtime){
		String time = null;
		// The end time must match yyyy-MM-dd HH:mm:ss; it is read in the default time zone and
		// compared with the current clock.
		SimpleDateFormat myIDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dt = myIDateFormat.parse(endtime);
			Date nowDt = new Date();
			long nowst = nowDt.getTime();
			long lastst = dt.getTime();
			long millisLeft = lastst-nowst;
			int daysLeft =  (int) (millisLeft / (24 * 60 * 60 * 1000));
			if (daysLeft>=1){
				time = mContext.getString(R.string.invest_list_endtime,""+daysLeft);
			}else {
				int hoursLeft = (int) (millisLeft / (3600 * 1000));
				if (hoursLeft >= 1) {
					time = mContext.getString(R.string.invest_list_endtime_h, "" + hoursLeft);
				} else {
					int minutesLeft = (int) (millisLeft / (60 * 1000));
					if (minutesLeft >= 1) {
						time = mContext.getString(R.string.invest_list_endtime_m, "" + minutesLeft);
					}
					else {
						time="";
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			time="";
		}
		return time;
	}
}
