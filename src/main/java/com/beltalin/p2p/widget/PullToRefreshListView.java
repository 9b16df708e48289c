package com.beltalin.p2p.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltalin.p2p.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with a pull-to-refresh header and a "load more" footer.
 * <p>
 * The header (layout refresh_list_head) is the list's only header view, so list position 0 is
 * never an adapter item. It is hidden by a negative top padding and follows the same state
 * machine as ElasticScrollView (DONE/PULL/FLIP/REFRESHING). The footer (layout
 * refresh_list_simple_load_more) is in the list only while more pages may exist, that is after
 * onLoadComplete(true); the next page is asked for when the list is scrolled to its last item.
 */
public class PullToRefreshListView extends ListView {

	/**
	 * 头部的几种状态
	 * done  普通状态
	 * pull  下拉刷新状态
	 * flip  松开刷新状态
	 * refreshing 正在刷新状态
	 */
	private static final int FLIP = 0;
	private static final int PULL = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;

	/**
	 * The finger distance is divided by this as resistance: the header is fully shown once the
	 * pull reaches RATIO × headHeight.
	 */
	private static final int RATIO = 3;

	// header texts (下拉刷新 / 松开刷新 / 正在刷新 / 最近更新)

	private OnRefreshListener refreshListener;//下拉刷新监听
	private OnLoadListener loadListener;//加载更多监听

	private View headLayout;//头布局
	private ImageView arrowImage;//箭头图片
	private ProgressBar progressBar;//刷新进度
	private TextView tipsText;//不同状态下的文字提示
	private TextView lastUpdatedText;//最近更新时间
	private RotateAnimation flipUpAnimation, flipDownAnimation;
	private int headHeight;

	private int headState;//当前状态
	private boolean isPulling;//是否已记录下拉起点
	private boolean arrowNeedsRotate;//是否需要旋转箭头
	private boolean pullHandled;//本次触摸是否已由下拉刷新接管
	private int downY;
	private int touchSlop;

	private View footerView;//加载更多
	private boolean footerAdded;
	private boolean loadMoreEnabled;//是否还有下一页
	private boolean isLoading;//是否正在加载下一页

	public PullToRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		//---------------头布局--------------
		headLayout = inflater.inflate(R.layout.refresh_list_head, this, false);
		arrowImage = (ImageView) headLayout.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headLayout.findViewById(R.id.head_progressBar);
		tipsText = (TextView) headLayout.findViewById(R.id.head_tipsTextView);
		lastUpdatedText = (TextView) headLayout.findViewById(R.id.head_lastUpdatedTextView);
		measureHeader(headLayout);
		headHeight = headLayout.getMeasuredHeight();
		headLayout.setPadding(headLayout.getPaddingLeft(), hiddenPadding(), headLayout.getPaddingRight(), headLayout.getPaddingBottom());
		// Not selectable, so a tap on it never reaches the OnItemClickListener.
		addHeaderView(headLayout, null, false);

		//---------------加载更多--------------
		footerView = inflater.inflate(R.layout.refresh_list_simple_load_more, this, false);

		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);

		headState = DONE;
		updateHeaderState();
		super.setOnScrollListener(scrollListener);
	}

	/**
	 * “估计”headView的width以及height
	 */
	private void measureHeader(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 滚动到最后一项时加载下一页
	 */
	private final OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The last adapter row (the one above the footer) is on screen. Only real rows
			// count: with nothing but the header and the footer there is no page to follow.
			int itemEnd = totalItemCount - getFooterViewsCount();
			boolean hasItems = itemEnd > getHeaderViewsCount();
			if (visibleItemCount > 0 && hasItems && firstVisibleItem + visibleItemCount >= itemEnd) {
				notifyLoad();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a refresh listener every touch goes straight to ListView.
		if (refreshListener == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			pullHandled = false;
			isPulling = false;
			if (isAtTop()) {
				isPulling = true;
				downY = (int) ev.getY();
			}
			break;

		case MotionEvent.ACTION_MOVE: {
			int moveY = (int) ev.getY();
			// The start may also be recorded here, when the list reaches the top while the
			// finger is already down.
			if (!isPulling && isAtTop()) {
				isPulling = true;
				downY = moveY;
			}
			if (headState != REFRESHING && isPulling) {
				int distance = moveY - downY;
				if (headState == FLIP) {
					if (distance / RATIO < headHeight && distance > 0) {
						headState = PULL;
						updateHeaderState();
					} else if (distance <= 0) {
						headState = DONE;
						updateHeaderState();
					}
				}
				if (headState == PULL) {
					if (distance / RATIO >= headHeight) {
						headState = FLIP;
						updateHeaderState();
					} else if (distance <= 0) {
						headState = DONE;
						updateHeaderState();
					}
				}
				// A small jitter of a tap does not start a pull.
				if (headState == DONE && distance > touchSlop) {
					headState = PULL;
					updateHeaderState();
				}
				if (headState == PULL || headState == FLIP) {
					setHeaderTopPadding(Math.max(distance / RATIO - headHeight, hiddenPadding()));
					if (!pullHandled) {
						// From here on the gesture is a pull: ListView gets a cancel, so it neither
						// scrolls nor clicks the row under the finger.
						pullHandled = true;
						cancelListTouch(ev);
					}
					return true;
				}
			}
			if (pullHandled) {
				return true;
			}
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, PULL (not pulled far enough) hides the header again and FLIP starts a
			// refresh; a cancelled gesture never refreshes. Releases during REFRESHING are
			// ignored.
			boolean released = (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
			if (headState == PULL || (headState == FLIP && !released)) {
				headState = DONE;
				updateHeaderState();
			} else if (headState == FLIP) {
				headState = REFRESHING;
				updateHeaderState();
				notifyRefresh();
			}
			isPulling = false;
			if (pullHandled) {
				pullHandled = false;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		return getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop();
	}

	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/**
	 * The top padding of the hidden header. It leaves the header 1 px high (its blank bottom
	 * edge): ListView never lays out a row of height 0 above the others, so a 0 px header would
	 * stay off the list once it has been scrolled away, and the list could not be pulled again.
	 */
	private int hiddenPadding() {
		return 1 - headHeight;
	}

	private void setHeaderTopPadding(int top) {
		headLayout.setPadding(headLayout.getPaddingLeft(), top, headLayout.getPaddingRight(), headLayout.getPaddingBottom());
	}

	/**
	 * 根据当前状态，更新头部的显示
	 */
	private void updateHeaderState() {
		switch (headState) {
		case FLIP://松开刷新
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipUpAnimation);
			arrowNeedsRotate = true;
			tipsText.setText(R.string.release_to_refresh);
			break;

		case PULL://下拉刷新
			progressBar.setVisibility(View.GONE);
			arrowImage.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			// The arrow turns back only when coming from FLIP, where it was turned up.
			if (arrowNeedsRotate) {
				arrowNeedsRotate = false;
				arrowImage.startAnimation(flipDownAnimation);
			}
			tipsText.setText(R.string.pull_to_refresh);
			break;

		case REFRESHING://正在刷新，完整显示头布局
			setHeaderTopPadding(0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			tipsText.setText(R.string.refreshing);
			break;

		case DONE:
		default:
			setHeaderTopPadding(hiddenPadding());
			progressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			arrowNeedsRotate = false;
			tipsText.setText(R.string.pull_to_refresh);
			break;
		}
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void notifyLoad() {
		if (loadMoreEnabled && !isLoading && headState != REFRESHING && loadListener != null) {
			isLoading = true;
			loadListener.onLoad();
		}
	}

	private void showFooter(boolean show) {
		if (show && !footerAdded) {
			addFooterView(footerView, null, false);
			footerAdded = true;
		} else if (!show && footerAdded) {
			removeFooterView(footerView);
			footerAdded = false;
		}
	}

	/**
	 * 设置下拉刷新监听；不设置则没有下拉刷新功能
	 */
	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * 设置加载更多监听
	 */
	public void setOnLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	/**
	 * 刷新完毕（或一次请求结束），更新最近刷新时间并收起头部
	 */
	public void onRefreshComplete() {
		// A request that ends here without onLoadComplete (an error) must not block the next
		// page for good.
		isLoading = false;
		lastUpdatedText.setText(getContext().getString(R.string.last_updated, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date())));
		headState = DONE;
		updateHeaderState();
	}

	/**
	 * 一页加载完毕
	 * @param hasMore 是否还有下一页；没有则去掉“加载更多”
	 */
	public void onLoadComplete(boolean hasMore) {
		isLoading = false;
		loadMoreEnabled = hasMore;
		showFooter(hasMore);
	}

	/**
	 * Same as {@link #onRefreshComplete()}.
	 */
	public void completeRefresh() {
		onRefreshComplete();
	}

	/**
	 * Same as {@link #onLoadComplete(boolean)}.
	 */
	public void setLoadMoreEnabled(boolean enabled) {
		onLoadComplete(enabled);
	}

	/**
	 * 下拉刷新监听
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * 加载更多监听
	 */
	public interface OnLoadListener {
		void onLoad();
	}
}
