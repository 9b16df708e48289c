package com.beltalin.p2p.widget;

import android.view.View;

/**
 * MoboCalendar's forward button: the month after.
 */
class NextMonthListener implements View.OnClickListener {
	private final MoboCalendar calendar;

	NextMonthListener(MoboCalendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public void onClick(View v) {
		if (calendar.month == 12) {
			calendar.year++;
			calendar.month = 1;
		} else {
			calendar.month++;
		}
		showMonth(calendar);
	}

	/**
	 * Shows the calendar's year and month: the title, the back button (enabled while the month
	 * before is within the limit, unless fullDate) and the days.
	 */
	static void showMonth(MoboCalendar calendar) {
		calendar.yearMonthText.setText(calendar.year + "年" + calendar.month + "月");
		if (!calendar.fullDate) {
			calendar.lastMonthButton.setEnabled(calendar.isWithinLimit(calendar.year, calendar.month));
		}
		calendar.refreshCalendar();
	}
}
