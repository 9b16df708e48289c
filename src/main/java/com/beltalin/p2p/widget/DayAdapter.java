package com.beltalin.p2p.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beltalin.p2p.R;

/**
 * The 42 day cells of MoboCalendar. A day of the shown month that is in the calendar's records
 * (a day signed) is activated, the selected cell selected; days of the months before and after
 * are greyed, as are this month's days before today ("L" labels).
 */
class DayAdapter extends BaseAdapter {
	private final MoboCalendar calendar;
	private final Context context;
	private String[] days;
	private int selectedPosition = -1;

	DayAdapter(MoboCalendar calendar, Context context, String[] days) {
		this.calendar = calendar;
		this.context = context;
		this.days = days;
	}

	void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	void setDays(String[] days) {
		this.days = days;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return days.length;
	}

	@Override
	public Object getItem(int position) {
		return days[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = convertView != null ? (TextView) convertView
				: (TextView) View.inflate(context, R.layout.calendar_day, null);
		String label = days[position];
		int day = Integer.parseInt(label.replace("L", "").replace("N", ""));
		boolean inMonth = inMonth(position);
		boolean signed = inMonth && calendar.records != null
				&& calendar.records.containsKey(calendar.formatDate(calendar.year, calendar.month, day));
		cell.setText(String.valueOf(day));
		cell.setActivated(signed);
		cell.setSelected(inMonth && position == selectedPosition);
		int color;
		if (signed) {
			color = R.color.white_color;
		} else if (inMonth && calendar.isToday(calendar.year, calendar.month, day)) {
			color = R.color.red_color;
		} else if (!inMonth || label.startsWith("L")) {
			color = R.color.gray_font_color;
		} else {
			color = R.color.black_color;
		}
		cell.setTextColor(context.getResources().getColor(color));
		return cell;
	}

	/**
	 * "L" marks both the last days of the month before (the cells before the 1st) and the days
	 * of today's month before today.
	 */
	private boolean inMonth(int position) {
		if (days[position].startsWith("N")) {
			return false;
		}
		for (int i = 0; i <= position; i++) {
			if (days[i].equals("1") || days[i].equals("L1")) {
				return true;
			}
		}
		return false;
	}
}
