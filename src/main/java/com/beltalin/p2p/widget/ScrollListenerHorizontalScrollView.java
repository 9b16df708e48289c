package com.beltalin.p2p.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports the state of a user-driven scroll: TOUCH_SCROLL while the
 * finger moves it, FLING while it keeps moving after the finger is lifted, and IDLE once it has
 * stopped. After the finger is lifted, getScrollX() is polled every CHECK_INTERVAL ms through the
 * handler until it no longer changes. Scrolling by code (scrollBy, scrollTo) reports nothing.
 */
public class ScrollListenerHorizontalScrollView extends HorizontalScrollView {

	private static final long CHECK_INTERVAL = 50;//停止检测间隔

	private Handler mHandler;
	private ScrollViewListener mScrollViewListener;
	private ScrollType scrollType = ScrollType.IDLE;
	private int lastScrollX;

	/**
	 * 手指离开后检查是否已停止滚动
	 */
	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (getScrollX() == lastScrollX) {
				setScrollType(ScrollType.IDLE);
			} else {
				lastScrollX = getScrollX();
				setScrollType(ScrollType.FLING);
				postCheck();
			}
		}
	};

	public ScrollListenerHorizontalScrollView(Context context) {
		super(context);
	}

	public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置用于检测停止滚动的Handler
	 */
	public void setHandler(Handler handler) {
		removeCheck();
		mHandler = handler;
	}

	/**
	 * 设置滚动状态监听
	 */
	public void setOnScrollStateChangedListener(ScrollViewListener listener) {
		mScrollViewListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A new touch ends the check of the previous fling.
			removeCheck();
			break;
		case MotionEvent.ACTION_MOVE:
			removeCheck();
			setScrollType(ScrollType.TOUCH_SCROLL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastScrollX = getScrollX();
			removeCheck();
			postCheck();
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCheck();
		super.onDetachedFromWindow();
	}

	private void postCheck() {
		if (mHandler != null) {
			mHandler.postDelayed(scrollRunnable, CHECK_INTERVAL);
		} else {
			postDelayed(scrollRunnable, CHECK_INTERVAL);
		}
	}

	private void removeCheck() {
		if (mHandler != null) {
			mHandler.removeCallbacks(scrollRunnable);
		}
		removeCallbacks(scrollRunnable);
	}

	/**
	 * Tells the listener about a change of state; the same state is not reported twice in a row.
	 */
	private void setScrollType(ScrollType type) {
		if (type != scrollType) {
			scrollType = type;
			if (mScrollViewListener != null) {
				mScrollViewListener.onScrollChanged(type);
			}
		}
	}

	/**
	 * 滚动状态
	 * IDLE 停止滚动
	 * TOUCH_SCROLL 手指拖动中
	 * FLING 手指离开后惯性滑动中
	 */
	public enum ScrollType {
		IDLE, TOUCH_SCROLL, FLING
	}

	/**
	 * 滚动状态监听
	 */
	public interface ScrollViewListener {
		void onScrollChanged(ScrollType scrollType);
	}
}
