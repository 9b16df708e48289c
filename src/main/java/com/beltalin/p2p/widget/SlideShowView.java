/*
 * setImageUris fills pageViews and dotViews and hands a copy of the pages to a new
 * SlidePagerAdapter; the ViewPager's page listener then keeps the dots in step and pauses the
 * timer during a drag. The timer is autoPlayRunnable on a main-looper handler: startAutoPlay
 * queues it only while attached with more than one page, and each run moves one page on and queues
 * itself again. Attaching to and detaching from the window start and stop it.
 */
package com.beltalin.p2p.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.Advert;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页顶部的广告轮播：每个Advert一页（网络图片），下方圆点指示当前页，每隔几秒自动翻页。
 * <p>
 * setImageUris rebuilds everything on each call (HomeFragment calls it on every onResume): the
 * previous pages, dots, image requests and auto-advance are dropped first. A tapped page is
 * handed to the ClickListener with its Advert as the view's tag.
 */
public class SlideShowView extends FrameLayout {

	/**
	 * Milliseconds between automatic page turns, counted from the moment startAutoPlay queues the
	 * runnable.
	 */
	private static final long AUTO_PLAY_INTERVAL = 5000;//自动翻页间隔

	private ViewPager viewPager;
	private LinearLayout dotLayout;//圆点容器
	private final List<View> pageViews = new ArrayList<View>();
	private final List<ImageView> dotViews = new ArrayList<ImageView>();
	/**
	 * The Volley requests of the current pages, kept so that the next rebuild can cancel those of
	 * the pages it drops.
	 */
	private final List<ImageLoader.ImageContainer> imageRequests = new ArrayList<ImageLoader.ImageContainer>();
	private ClickListener clickListener;
	/**
	 * Bound to the main looper so the runnable turns the ViewPager on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set only between onAttachedToWindow and onDetachedFromWindow; startAutoPlay queues nothing
	 * while it is false.
	 */
	private boolean attached;

	private final Runnable autoPlayRunnable = new Runnable() {
		@Override
		public void run() {
			if (pageViews.size() > 1) {
				// Wraps to the first page: with 3 pages, item 2 gives (2 + 1) % 3 = 0, scrolled
				// there smoothly.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pageViews.size(), true);
				// Queues itself again; startAutoPlay and stopAutoPlay remove it, so at most one
				// copy waits in the handler.
				handler.postDelayed(this, AUTO_PLAY_INTERVAL);
			}
		}
	};

	/**
	 * One listener shared by every advert page; it passes on the tapped page itself so the
	 * receiver can read the Advert from its tag.
	 */
	private final OnClickListener pageClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onClick(v);
			}
		}
	};

	public SlideShowView(Context context) {
		super(context);
		initView(context);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// layout_slideshow must hold the viewPager and linearlayout ids, since the views found
		// here are used later without null checks.
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.linearlayout);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// No auto-advance while the user drags; the wait starts again once the page
				// has settled.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					stopAutoPlay();
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					startAutoPlay();
				}
			}
		});
	}

	/**
	 * 设置广告列表，重建所有页面
	 * @param adverts 广告；为空时只显示默认图
	 * @param context 用于加载页面布局；为null时使用本View的Context
	 */
	public void setImageUris(ArrayList<Advert> adverts, Context context) {
		// The old timer stops first so it cannot turn the ViewPager while its pages are being
		// replaced.
		stopAutoPlay();
		for (ImageLoader.ImageContainer request : imageRequests) {
			request.cancelRequest();
		}
		imageRequests.clear();
		pageViews.clear();
		dotViews.clear();
		dotLayout.removeAllViews();

		// The pages and dots are inflated and created from this context.
		LayoutInflater inflater = LayoutInflater.from(context != null ? context : getContext());
		// With no application instance there is no loader, and every page keeps the banner_no
		// placeholder.
		ImageLoader imageLoader = P2PApplication.getInstance() != null ? P2PApplication.getInstance().getImageLoader() : null;
		// Bitmaps are decoded no wider than the screen; the 0 passed as maximum height leaves the
		// height unbounded for Volley.
		int maxWidth = getResources().getDisplayMetrics().widthPixels;
		if (adverts == null || adverts.isEmpty()) {
			// Only the placeholder, without tag or click: there is no advert to open.
			pageViews.add(inflater.inflate(R.layout.list_item_slideshow, viewPager, false));
		} else {
			for (Advert advert : adverts) {
				View page = inflater.inflate(R.layout.list_item_slideshow, viewPager, false);
				ImageView imageView = (ImageView) page.findViewById(R.id.slideshowView);
				// The placeholder shows until the request answers; getImageListener also uses
				// banner_no as the error image.
				imageView.setImageResource(R.drawable.banner_no);
				if (advert != null && !TextUtils.isEmpty(advert.imgUrl) && imageLoader != null) {
					imageRequests.add(imageLoader.get(advert.imgUrl,
							ImageLoader.getImageListener(imageView, R.drawable.banner_no, R.drawable.banner_no), maxWidth, 0));
				}
				// A null advert still gets a placeholder page, but with no tag or click, as in the
				// empty case.
				if (advert != null) {
					page.setTag(advert);
					page.setOnClickListener(pageClickListener);
				}
				pageViews.add(page);
			}
		}

		// Dots only when there is more than one page.
		if (pageViews.size() > 1) {
			// 4 dp turned into pixels for the space on each side of a dot: at density 2.0 that is
			// 8 px.
			int margin = (int) (4 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < pageViews.size(); i++) {
				// The dot has no image yet; updateDots below sets it.
				ImageView dot = new ImageView(inflater.getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(margin, 0, margin, 0);
				dotLayout.addView(dot, params);
				dotViews.add(dot);
			}
		}

		// The adapter gets its own copy, so clearing pageViews in the next call does not change
		// the list an adapter still in use reads.
		viewPager.setAdapter(new SlidePagerAdapter(new ArrayList<View>(pageViews)));
		viewPager.setCurrentItem(0, false);
		// The dots are set directly here rather than waiting for onPageSelected.
		updateDots(0);
		startAutoPlay();
	}

	/**
	 * 设置页面点击监听；被点击页面的tag为其Advert
	 */
	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	/**
	 * With a single page dotViews is empty and nothing is drawn; otherwise only the dot at
	 * position gets index_page_icon1.
	 */
	private void updateDots(int position) {
		for (int i = 0; i < dotViews.size(); i++) {
			dotViews.get(i).setImageResource(i == position ? R.drawable.index_page_icon1 : R.drawable.index_page_icon2);
		}
	}

	private void startAutoPlay() {
		// Removing first keeps a single pending run, so repeated starts do not turn pages faster.
		handler.removeCallbacks(autoPlayRunnable);
		if (attached && pageViews.size() > 1) {
			handler.postDelayed(autoPlayRunnable, AUTO_PLAY_INTERVAL);
		}
	}

	private void stopAutoPlay() {
		handler.removeCallbacks(autoPlayRunnable);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The flag is set before startAutoPlay, which checks it.
		attached = true;
		startAutoPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cleared first so that a later startAutoPlay, such as from the page listener, queues
		// nothing while detached.
		attached = false;
		stopAutoPlay();
		super.onDetachedFromWindow();
	}

	/**
	 * The pages of one setImageUris call.
	 */
	private static class SlidePagerAdapter extends PagerAdapter {
		private final List<View> views;

		SlidePagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key object, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			// The same View instance is added again each time its page comes back; destroyItem
			// removes it first, since a view can have only one parent.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 页面点击监听
	 */
	public interface ClickListener {
		void onClick(View v);
	}
}
