/*
 * Lists the repayment schedule of an investment, one row per InvestReturn period. Each row shows
 * the period number, amounts, repayment status, overdue status and the planned and actual
 * repayment dates. setData replaces the items and addData appends them, and both refresh the list.
 * Amount fields arrive as strings and are parsed to doubles before they are formatted with
 * grouping and two decimals.
 */
package com.beltalin.p2p.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.InvestReturn;
import com.beltalin.p2p.util.Util;

import java.util.ArrayList;

public class ReceiveRecordAdapter extends BaseAdapter {

    private ArrayList<InvestReturn> mList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Labels for overdue statuses 1, 2 and 3 in that order; getView indexes the array with status
	 * minus 1.
	 */
	private int[] mOverDueStr = new int[] {R.string.over_due_status0, R.string.over_due_status1, R.string.over_due_status2};

	public ReceiveRecordAdapter(Context context) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The old list is cleared only when it is a different object, so passing back the list from
	 * getData does not empty the source before copying. A null argument throws at addAll.
	 */
	public void setData(ArrayList<InvestReturn> list) {
		if (mList != null && mList != list){
			mList.clear();
		}
		mList = new ArrayList<InvestReturn>();
		mList.addAll(list);
		notifyDataSetChanged();
	}

	public ArrayList<InvestReturn> getData(){
		return mList;
	}

	/**
	 * A null argument is ignored and triggers no refresh; otherwise the items are appended and the
	 * view is notified.
	 */
	public void addData(ArrayList<InvestReturn> arraylist) {
		if (arraylist != null) {
			if (mList == null) {
				mList = new ArrayList<InvestReturn>();
			}
			mList.addAll(arraylist);
			notifyDataSetChanged();
		}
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
	public InvestReturn getItem(int position) {
		InvestReturn result = null;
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
		// Inflates and looks up all eleven child views only for a new row; recycled rows reuse the
		// holder stored in their tag.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.list_item_invest_return, null);
			holder = new ViewHolder();
			holder.mPeroid = (TextView) convertView.findViewById(R.id.peroid);
			holder.mInvestAmt = (TextView) convertView.findViewById(R.id.investAmt);
			holder.mStatus = (TextView) convertView.findViewById(R.id.status);
			holder.mOverduestatus = (TextView) convertView.findViewById(R.id.overdue_status);
			holder.mCorpusAmt = (TextView) convertView.findViewById(R.id.corpus_amt);
			holder.mInterestAmt = (TextView) convertView.findViewById(R.id.interest_amt);
			holder.mServiceFee = (TextView) convertView.findViewById(R.id.service_fee);
			holder.mOverdueInterest = (TextView) convertView.findViewById(R.id.overdue_interest);
			holder.mTotalAmt = (TextView) convertView.findViewById(R.id.total_amt);
			holder.mPreRepayDate = (TextView) convertView.findViewById(R.id.pre_repay_date);
			holder.mRepayDate = (TextView) convertView.findViewById(R.id.repay_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		InvestReturn item = getItem(position);
		// The period number fills the peroid_detail template.
		holder.mPeroid.setText(mContext.getString(R.string.peroid_detail, item.getPeriods()));
		// Each amount string must be numeric: Double.parseDouble throws NumberFormatException on
		// non-numeric text such as an empty string, and NullPointerException on null.
		holder.mInvestAmt.setText(mContext.getString(R.string.need_invest_money, Util.getMoneyStrWithDot(Double.parseDouble(item.getInvestAmt()), "###,##0.00")));
		// Status 0 shows the first cash-back label; any other value shows the second.
		holder.mStatus.setText(item.getStatus() == 0 ? R.string.cash_back_status0 : R.string.cash_back_status1);
		int overdueStatus = item.getOverdueStatus();
		// Overdue statuses outside 1..3 leave the label empty.
		if(overdueStatus > 0 && overdueStatus <= 3) {
			holder.mOverduestatus.setText(mOverDueStr[overdueStatus - 1]);
		} else {
			holder.mOverduestatus.setText("");
		}
		holder.mCorpusAmt.setText(mContext.getString(R.string.need_invest_money, Util.getMoneyStrWithDot(Double.parseDouble(item.getCorpusAmt()), "###,##0.00")));
		holder.mInterestAmt.setText(mContext.getString(R.string.need_invest_money, Util.getMoneyStrWithDot(Double.parseDouble(item.getInterestAmt()), "###,##0.00")));
		// The service fee uses the money_str template, while the other amounts use
		// need_invest_money.
		holder.mServiceFee.setText(mContext.getString(R.string.money_str, Util.getMoneyStrWithDot(Double.parseDouble(item.getServiceFee()), "###,##0.00")));
		holder.mOverdueInterest.setText(mContext.getString(R.string.need_invest_money, Util.getMoneyStrWithDot(Double.parseDouble(item.getOverdueInterest()), "###,##0.00")));
		holder.mTotalAmt.setText(mContext.getString(R.string.need_invest_money, Util.getMoneyStrWithDot(Double.parseDouble(item.getTotalAmt()), "###,##0.00")));
		// The planned date is shown exactly as it arrives, with no parsing or reformatting.
		holder.mPreRepayDate.setText(item.getPreRepayDate());
		// An empty repay date and the literal text "null" are both shown as blank; any other value
		// is shown as given.
		holder.mRepayDate.setText(!TextUtils.isEmpty(item.getRepayDate()) && !item.getRepayDate().equals("null") ? item.getRepayDate() : "");
		return convertView;
	}
	
	/**
	 * Holds the child views found once per inflated row, so binding a recycled row skips
	 * findViewById.
	 */
	static class ViewHolder {
		TextView mPeroid;
		TextView mInvestAmt;
		TextView mStatus;
		TextView mOverduestatus;
		TextView mCorpusAmt;
		TextView mInterestAmt;
		TextView mServiceFee;
		TextView mOverdueInterest;
		TextView mTotalAmt;
		TextView mPreRepayDate;
		TextView mRepayDate;
	}
}
