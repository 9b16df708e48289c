/*
 * Steps MoboCalendar back one month, wrapping January to December of the year before, then shows
 * it through NextMonthListener.showMonth.
 */
package com.beltalin.p2p.widget;

import android.view.View;

/**
 * MoboCalendar's back button: the month before.
 */
class PreviousMonthListener implements View.OnClickListener {
	private final MoboCalendar calendar;

	PreviousMonthListener(MoboCalendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public void onClick(View v) {
		if (calendar.month == 1) {
			calendar.year--;
			calendar.month = 12;
		} else {
			calendar.month--;
		}
		NextMonthListener.showMonth(calendar);
	}
}
