package com.beltalin.p2p.widget;

import android.view.View;

/**
 * MoboCalendar's "this month" button: back to today's month.
 */
class CurrentMonthListener implements View.OnClickListener {
	private final MoboCalendar calendar;

	CurrentMonthListener(MoboCalendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public void onClick(View v) {
		calendar.initToday();
		NextMonthListener.showMonth(calendar);
	}
}
