/*
 * Shows a month as a 42-cell day grid with a year-month title, previous/current/next buttons and a
 * selected day. initView inflates the layout and calls initToday, which fills dayLabels for the
 * current month. setDate and refreshCalendar rebuild the labels for another month and pass them,
 * with the selected cell index, to the DayAdapter. The maxYear/maxMonth limit, reset to the stored
 * today when either is zero, decides whether the previous-month button is enabled unless fullDate
 * is set.
 */
package com.beltalin.p2p.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltalin.p2p.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class MoboCalendar extends LinearLayout {
	TextView yearMonthText;
	ImageView lastMonthButton;
	private ImageView currentMonthButton;
	private ImageView nextMonthButton;
	private GridView dayGrid;
	

	int year;
	int month;
	private int day;
	
	private int todayYear;
	private int todayMonth;
	private int todayDay;
	
	private int initialMonth;
	private int maxYear;
	private int maxMonth;
	
	private int firstWeekday;
	private int lastDayIndex;
	// 天的名称
	String[] dayLabels = new String[42];
	private String[] weekNames = new String[7];
	private String[] monthNames = new String[12];

	DayAdapter adapter;

	private Context context;

	/**
	 * The February entry is never read, because daysInMonth(int, int) computes February from the
	 * leap-year rule.
	 */
	private static final int[] daysInMonth = new int[] { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	boolean fullDate = false;

	/**
	 * Holds a copy of the entries passed to setRecords; it stays null until the first non-null
	 * call.
	 */
	Map records = null;

	public MoboCalendar(Context context) {
		super(context);
		this.initView(context);
	}

	public MoboCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	/**
	 * Treats the given date as both the shown date and "today", so labels and isToday follow it.
	 * Clearing maxMonth makes isWithinLimit reset the limit to this date.
	 */
	public void setDate(int year, int month, int day) {
		this.year = year;
		this.todayYear = year;
		this.month = month;
		this.initialMonth = month;
		this.todayMonth = month;
		this.day = day;
		this.todayDay = day;
		this.maxMonth = 0;
		
		if (!fullDate) {
			this.lastMonthButton.setEnabled(isWithinLimit(this.year, this.month));
		}
		this.yearMonthText.setText(this.year + "年" + this.month + "月");
		this.refreshCalendar();
	}

	/**
	 * Moves the limit to the month before the shown one, crossing a year boundary for month 1
	 * (month 1 of year Y gives month 12 of Y-1). The shown month is then after the limit, so the
	 * check enables the button.
	 */
	public void previousMonth() {
		this.maxYear = this.year;
		this.maxMonth = this.month;
		if (this.month == 1) {
			this.maxYear--;
			this.maxMonth = 12;
		} else {
			this.maxMonth--;
		}
		this.lastMonthButton.setEnabled(isWithinLimit(this.year, this.month));
	}

	/**
	 * With fullDate the previous-month button is always enabled; otherwise the limit check
	 * decides.
	 */
	public void setFullDate(boolean fullDate) {
		this.fullDate = fullDate;
		if (!this.fullDate) {
			this.lastMonthButton.setEnabled(isWithinLimit(this.year, this.month));
		} else {
			this.lastMonthButton.setEnabled(true);
		}
	}
	
	private void initView(Context context) {
		// inflate界面
		View view = View.inflate(context, R.layout.calendar, null);
		this.addView(view);
		
		this.yearMonthText = (TextView) view.findViewById(R.id.year_month);
		this.lastMonthButton = (ImageView) view.findViewById(R.id.last_month);
		this.lastMonthButton.setOnClickListener(new PreviousMonthListener(this));
		this.nextMonthButton = (ImageView) view.findViewById(R.id.next_month);
		this.nextMonthButton.setOnClickListener(new NextMonthListener(this));
		
		this.currentMonthButton = (ImageView) view.findViewById(R.id.current_month);
		this.currentMonthButton.setOnClickListener(new CurrentMonthListener(this));

		this.dayGrid = (GridView) view.findViewById(R.id.day);

		// Must run after lastMonthButton is looked up, since initToday may call setEnabled on it.
		this.initToday();
		
		this.yearMonthText.setText(this.year + "年" + this.month + "月");
		this.adapter = new DayAdapter(this, context, this.dayLabels);
		// lastDayIndex is today's grid cell as computed by initToday.
		this.adapter.setSelectedPosition(this.lastDayIndex);
		this.dayGrid.setAdapter(this.adapter);
	}

	/**
	 * True only when the month is strictly after the limit. For example, with the limit at month 5
	 * of year Y, month 6 of Y returns true and month 5 returns false.
	 */
	public boolean isWithinLimit(int year, int month) {
		if(this.maxMonth == 0 || this.maxYear == 0) {
			this.maxYear = this.todayYear;
			this.maxMonth = this.todayMonth;
		}
		return year > this.maxYear || (year == this.maxYear && month > this.maxMonth);
	}

	public void setGridOnItemClickListener(AdapterView.OnItemClickListener listener) {
		if(this.dayGrid != null) {
			this.dayGrid.setOnItemClickListener(listener);
		}
	}

	/**
	 * Here firstWeekday holds today's weekday (0 for Sunday), not that of day 1. getFirstDayOffset
	 * turns it into the grid column of day 1. Today's cell is that column plus day minus 1: column
	 * 3 and day 15 give cell 17.
	 */
	final void initToday() {
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		this.year = calendar.get(Calendar.YEAR);
		this.day = calendar.get(Calendar.DATE);
		this.month = calendar.get(Calendar.MONTH) + 1;
		this.firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		this.lastDayIndex = getFirstDayOffset(this.day, this.firstWeekday) + this.day - 1;

		this.todayYear = this.year;
		this.todayMonth = this.month;
		this.todayDay = this.day;
		
		if(!fullDate) {
			this.lastMonthButton.setEnabled(false);
		}

		fillDays(this.year, this.month, this.day, this.firstWeekday);
	}

	/**
	 * Calendar is used only to find the weekday of the shown day. The day is clamped first, so a
	 * day of 31 moved to month 2 of a non-leap year becomes 28. The adapter is skipped while it
	 * has not been created.
	 */
	final void refreshCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, this.year);
		calendar.set(Calendar.MONTH, this.month - 1);
		calendar.set(Calendar.DATE, this.day);
		
		int monthLength = daysInMonth(this.year, this.month);
		if (monthLength < this.day) {
			this.day = monthLength;
			calendar.set(Calendar.DATE, this.day);
		}
		this.firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		this.lastDayIndex = getFirstDayOffset(this.day, this.firstWeekday) + this.day - 1;

		fillDays(this.year, this.month, this.day, this.firstWeekday);
		if (this.adapter != null) {
			this.adapter.setSelectedPosition(this.lastDayIndex);
			this.adapter.setDays(this.dayLabels);
		}
	}

	/**
	 * Returns 0 for a month outside 1..12, and fillDays then fills no cells for the month itself.
	 * Leap years are divisible by 4 but not by 100, or divisible by 400: 1900 gives 28 and 2000
	 * gives 29.
	 */
	public static int daysInMonth(int year, int month) {
		if (month < 1 || month > 12) {
			return 0;
		}

		if (month != 2) {
			return daysInMonth[month - 1];
		}

		boolean isLeapYear;
		if ((year % 100 != 0) && (year % 4 == 0) || (year % 400 == 0)) {
			isLeapYear = true;
		} else {
			isLeapYear = false;
		}

		return isLeapYear ? 29 : 28;
	}

	// Grid column of the month's first day, derived from the given day and its weekday
	private int getFirstDayOffset(int day, int firstWeekday) {
		int weekoffset = firstWeekday;
		// Each branch finds the day's distance from its weekday mod 7, avoiding a negative
		// remainder, and the switch maps it to day 1's column. Example: day 15 on weekday 3 gives
		// (15-3)%7=5, mapped to 3. The 1st is 14 days earlier, so also column 3.
		if (day != 1) {
			if (firstWeekday == 0) {
				weekoffset = day % 7;
			} else if (day >= 7) {
				weekoffset = (day - firstWeekday) % 7;
			} else {
				weekoffset = (day + 7 - firstWeekday) % 7;
			}
			switch (weekoffset) {
			case 0:
				weekoffset = 1;
				break;
			case 2:
				weekoffset = 6;
				break;
			case 3:
				weekoffset = 5;
				break;
			case 4:
				weekoffset = 4;
				break;
			case 5:
				weekoffset = 3;
				break;
			case 6:
				weekoffset = 2;
				break;
			default:
				weekoffset = 0;
				break;
			}
		}

		return weekoffset;
	}

	private void fillDays(int year, int month, int day, int firstWeekday) {
		// Clears all 42 cells first, so cells from a longer month shown before don't survive.
		for (int i = 0; i < this.dayLabels.length; i++) {
			this.dayLabels[i] = "";
		}
		int weekoffset = getFirstDayOffset(day, firstWeekday);
		int days = daysInMonth(year, month);

		for (int i = weekoffset; i < weekoffset + days; ++i) {
			// In the month that holds today, earlier days get the "L" prefix unless fullDate is
			// set; today itself and later days get plain numbers.
			if(this.todayYear == year && this.todayMonth == month  && i - weekoffset + 1 < this.todayDay) {
				if(fullDate) {
					this.dayLabels[i] = "" + (i - weekoffset + 1);
				} else {
					this.dayLabels[i] = "L" + (i - weekoffset + 1);
				}
			} else if(this.todayYear == year && this.todayMonth == month  && i - weekoffset + 1 == this.todayDay) {
				this.dayLabels[i] = "" + this.todayDay;
			} else {
				this.dayLabels[i] = "" + (i - weekoffset + 1);
			}
		}
		
		int preMonthDays = 0;
		
		// Month 1 takes its leading cells from month 12 of the previous year.
		if(month - 1 <= 0) {
			preMonthDays = daysInMonth(year - 1, 12);
		} else {
			preMonthDays = daysInMonth(year, month - 1);
		}
		
		
		// Counts backward from the previous month's end: offset 3 with 30 prior days gives L28,
		// L29, L30.
		for(int i = 0; i < weekoffset; i++) {
			this.dayLabels[i] = "L" + (preMonthDays - (weekoffset - i) + 1);
		}
		
		// Remaining cells after the month are numbered from 1 with the "N" prefix.
		for(int i = weekoffset + days; i < 42; i++) {
			this.dayLabels[i] = "N" + (i - (weekoffset + days) + 1);
		}
	}

	final boolean isToday(int year, int month, int day) {
		return this.todayYear == year && this.todayMonth == month && this.todayDay == day;
	}

	/**
	 * Zero-pads month and day to two digits, so year Y, month 3, day 7 becomes "Y-03-07".
	 */
	final String formatDate(int year, int month, int day) {
		StringBuilder sb = new StringBuilder();
		sb.append(year);
		sb.append('-');
		if (month < 10) {
			sb.append(0);
		}
		sb.append(month);
		sb.append('-');
		if (day < 10) {
			sb.append(0);
		}
		sb.append(day);
		return sb.toString();
	}

	/**
	 * A null argument leaves the current records unchanged. Otherwise entries replace the old ones
	 * in this view's own map, so later changes to the caller's map are not seen here.
	 */
	public void setRecords(Map records) {
		if(records != null) {
			if(this.records == null) {
				this.records = new HashMap();
			} else {
				this.records.clear();
			}
			this.records.putAll(records);
		}
	}
}
