/*
 * Builds an ElasticScrollView and a VerticalScrollTextView on a bare Robolectric Activity. It
 * drags the scroll view down with made-up touch events and expects one refresh callback. It also
 * expects the header tips text to change on refresh and again when the refresh is completed. It
 * then gives the ticker two announcements and waits until it reaches the second.
 */
package com.beltalin.p2p.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.beltalin.p2p.AppTestCase;
import com.beltalin.p2p.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import model.Announcement;

/**
 * The other version's views that no screen of this tree uses: the pull-to-refresh ScrollView and
 * the announcement ticker.
 */
public class LooseViewsTest extends AppTestCase {

	@Test
	public void pullingTheScrollViewDownRefreshesAndTheTickerMovesOn() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ElasticScrollView scroll = new ElasticScrollView(activity);
		TextView content = new TextView(activity);
		content.setText("Page");
		scroll.addChildView(content);
		// A one-element array, because the lambda can only capture effectively final locals yet
		// must count calls.
		int[] refreshes = { 0 };
		scroll.setonRefreshListener(() -> refreshes[0]++);
		TextView tips = scroll.findViewById(R.id.head_tipsTextView);
		// The finger goes down at y 10 and moves to 900 and then 901, a drag of about 890 pixels,
		// before the release at 901.
		touch(scroll, MotionEvent.ACTION_DOWN, 10);
		touch(scroll, MotionEvent.ACTION_MOVE, 900);
		touch(scroll, MotionEvent.ACTION_MOVE, 901);
		touch(scroll, MotionEvent.ACTION_UP, 901);
		// The release after the pull must call the listener exactly once.
		assertEquals(1, refreshes[0]);
		assertEquals("正在刷新...", tips.getText().toString());
		scroll.onRefreshComplete();
		assertEquals("下拉刷新", tips.getText().toString());

		VerticalScrollTextView ticker = new VerticalScrollTextView(activity);
		// A new ticker already holds one entry before setList is called.
		assertEquals(1, ticker.getListSize());
		ticker.setList(Arrays.asList(announcement("Platform upgrade tonight"), announcement("New loans on Monday")));
		ticker.startScrolling();
		// Index 1 is the second announcement, so the ticker has moved on once.
		waitFor(() -> ticker.getSelectedIndex() == 1);
		ticker.scrolling = false;
	}

	private static void touch(ElasticScrollView view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		// recycle hands the event back to MotionEvent's pool, so it must come after the dispatch.
		event.recycle();
	}

	private static Announcement announcement(String text) {
		Announcement a = new Announcement();
		a.setContent(text);
		return a;
	}
}
