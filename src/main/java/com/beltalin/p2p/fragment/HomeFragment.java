/*
 * Builds the home screen: an advert slideshow on top and a horizontal strip of recommended
 * investment cards that snaps so one card sits centred. Every onResume re-requests adverts and
 * recommendations and rebuilds the strip from the reply. initLayout measures the visible window to
 * size the slideshow and the cards. It also installs a scroll-idle listener that works out the
 * nearest card and posts ScrollRunnable to ease the strip onto it. A card's invest button first
 * fetches full loan details, then opens the detail screen for a result.
 */
package com.beltalin.p2p.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.WebActivity;
import com.beltalin.p2p.entity.Advert;
import com.beltalin.p2p.entity.Investment;
import com.beltalin.p2p.entity.InvestmentImpl;
import com.beltalin.p2p.invest.InvestDetailActivity;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.util.Util;
import com.beltalin.p2p.widget.ScrollListenerHorizontalScrollView;
import com.beltalin.p2p.widget.SlideShowView;
import com.beltalin.p2p.widget.UserProgressBar;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.endlessstudio.xhtmlparser.HtmlParser;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {
	public final static String TAG = HomeFragment.class.getSimpleName();
	private SlideShowView slideshowViewAD; // 首页顶部滚动区域
	private LinearLayout investlayout;//滚动理财项目布局容器
	private ScrollListenerHorizontalScrollView scrollView;//滚动理财项目容器
	private String[] refundway;//还款方式
	/**
	 * Filled in initLayout with the visible window frame. Its width sets the slideshow height and
	 * the card width.
	 */
	private Rect rect = new Rect();
	/**
	 * Index of the card at or left of the current scroll position, set when scrolling goes idle.
	 */
	private int index;
	/**
	 * True means snap forward to card index+1, and false means snap back to card index.
	 */
	boolean direction;
	/**
	 * Frame counter for the snap animation; the step size grows with its square.
	 */
	int step;
	int accel = 1;
	/**
	 * Values in dp. Two offw margins (12 + 12) make the 24 dp gap between neighbouring cards.
	 */
	final int marginW = 12, offw = 12;
	/**
	 * Gap between cards in px. Card pitch is viewW + pxMarginW.
	 */
	private int pxMarginW;
	/**
	 * Card width is the window width less 72 dp. With the 36 dp outer margins, scrollX = k × pitch
	 * centres card k.
	 */
	private int viewW;
	private InvestmentImpl mInvestmentImpl;
	private final Handler mHandler = new Handler();
	// 停止滑动后按加速度对齐到最近的项目
	private Runnable ScrollRunnable = new Runnable() {

		@Override
		public void run() {
			int off = investlayout.getMeasuredWidth() - scrollView.getWidth();
			int currX = scrollView.getScrollX();
			if (direction) {//向左
				// Distance forward to the next card's centred position. Example: pitch 936, index
				// 1, scrollX 1500 gives 1872 − 1500 = 372.
				int distance = (index + 1) * (pxMarginW + viewW) - scrollView.getScrollX();
				// Each 25 ms frame moves accel·step²/2 px with integer division: 0, 0, 2, 4, 8,
				// 12… When the remainder fits in one step it is scrolled at once and the runnable
				// is not posted again.
				if (distance > (accel * step * step / 2)) {
					scrollView.scrollBy(accel * step * step / 2, 0);
					mHandler.postDelayed(this, 25);
					step++;
				} else {
					scrollView.scrollBy(distance, 0);
					Thread.currentThread().interrupt();
				}
			} else {//向右
				// Distance back to card index's centred position, scrolled with a negative offset.
				int distance = scrollView.getScrollX() - index * (pxMarginW + viewW);
				if (distance > (accel * step * step / 2)) {
					scrollView.scrollBy(-(accel * step * step / 2), 0);
					mHandler.postDelayed(this, 25);
					step++;
				} else {
					scrollView.scrollBy(-distance, 0);
					Thread.currentThread().interrupt();
				}
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate. Refund-way codes 1..n index this array.
		refundway = getActivity().getResources().getStringArray(R.array.refundway);
		super.onCreate(savedInstanceState);
	}

	// 添加内容区的fragment
	@Override
	public String initContent() {
		return "HomeFragment";
	}

	@Override
	public int layoutId() {
		return R.layout.fragment_layout_home;
	}

	@Override
	public void onResume() {
		// Created once and reused across resumes, so its lists hold the latest replies.
		if (mInvestmentImpl == null) {
			mInvestmentImpl = new InvestmentImpl();
		}
		// Both requests go out on every resume, so returning to the screen refreshes the adverts
		// and the card strip.
		mInvestmentImpl.getAdvert(new CallBackListener() {
			@Override
			public void onResponseOK() {
				slideshowViewAD.setImageUris(mInvestmentImpl.getAdvertlist(), getActivity());
			}

			@Override
			public void onResponseErro(int erroid) {
			}
		}, TAG);
		mInvestmentImpl.queryRecomend(new CallBackListener() {
			@Override
			public void onResponseOK() {
				initListView(mInvestmentImpl.getInvestmentlist());
			}

			@Override
			public void onResponseErro(int erroid) {
			}
		}, TAG);
		super.onResume();
	}

	@Override
	public void initLayout(View v) {
		getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		slideshowViewAD = (SlideShowView) v.findViewById(R.id.slideshowViewAD);
		investlayout = (LinearLayout) v.findViewById(R.id.investScrollView);
		scrollView = (ScrollListenerHorizontalScrollView) v.findViewById(R.id.scrollView);
		// The slideshow keeps a 640:342 shape, so a 1080 px wide window gives 1080 × 342 / 640 =
		// 577 px of height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rect.width() * 342 / 640);
		slideshowViewAD.setLayoutParams(params);
		// Each slide's tag carries its Advert, whose url is opened in WebActivity.
		slideshowViewAD.setClickListener(new SlideShowView.ClickListener() {
			@Override
			public void onClick(View v) {
				Advert ad = (Advert) v.getTag();
				Intent i = new Intent();
				i.setClass(getActivity(), WebActivity.class);
				i.putExtra("extra_web_title", R.string.web_title_null);
				i.putExtra("extra_web_url", ad.url);
				startActivity(i);
			}
		});
		pxMarginW = Util.dp2px(getActivity(), marginW * 2);
		// Example at density 3 with a 1080 px window: viewW = 1080 − 216 = 864, pxMarginW = 72,
		// pitch 936.
		viewW = rect.width() - Util.dp2px(getActivity(), marginW * 6);
		scrollView.setHandler(new Handler());
		scrollView.setOnScrollStateChangedListener(new ScrollListenerHorizontalScrollView.ScrollViewListener() {

			@Override
			public void onScrollChanged(ScrollListenerHorizontalScrollView.ScrollType scrollType) {

				if (scrollType == ScrollListenerHorizontalScrollView.ScrollType.IDLE) {
					// With pitch 936 and scrollX 1500: index 1 and remainder 564. 564 ≥ 468, so
					// direction is forward.
					index = scrollView.getScrollX() / (pxMarginW + viewW);
					direction = scrollView.getScrollX() % (pxMarginW + viewW) >= (pxMarginW + viewW) / 2;
					// Resetting step makes each snap start slowly.
					step = 0;
					scrollView.post(ScrollRunnable);
				}
			}
		});
	}

	private void initListView(ArrayList<Investment> data) {
		HtmlParser parser = new HtmlParser(null);
		// Skips the build when there is no data or the fragment no longer has an activity, since
		// inflating and getString need one.
		if (data == null || getActivity() == null) {
			return;
		}
		// Cleared first so repeated resumes rebuild the strip instead of appending duplicate
		// cards.
		investlayout.removeAllViews();//清空原来的布局
		DecimalFormat df = new DecimalFormat("#0.00");
		for (int i = 0; i < data.size(); i++) {
			final Investment investment = data.get(i);
			View view = getActivity().getLayoutInflater().inflate(R.layout.slideshow_item_invest, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewW, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The first and last cards get a 36 dp outer margin and inner cards 12 dp on both
			// sides, so every card centres at a multiple of the pitch.
			if (i == 0) {
				//是第一个
				params.setMargins(Util.dp2px(getActivity(), marginW * 3), Util.dp2px(getActivity(), offw), Util.dp2px(getActivity(), offw), Util
						.dp2px(getActivity(), offw));
			} else if (i == data.size() - 1) {
				//是最后一个
				params.setMargins(Util.dp2px(getActivity(), offw), Util.dp2px(getActivity(), offw), Util.dp2px(getActivity(), marginW * 3), Util
						.dp2px(getActivity(), offw));
			} else {
				params.setMargins(Util.dp2px(getActivity(), offw), Util.dp2px(getActivity(), offw), Util.dp2px(getActivity(), offw), Util.dp2px(
						getActivity(), offw));
			}

			((TextView) view.findViewById(R.id.investname)).setText(investment.getTitle());
			((TextView) view.findViewById(R.id.totalAmt))//显示投资总额
					.setText(getString(R.string.invest_list_loanamt, Util.getMoneyStrWithDot(investment.getLoanAmt(), "###,##0.00")));
			// Only monthly and daily types set the term text; any other type keeps the layout's
			// default.
			if (investment.getType() == Investment.TYPE_NORMAL) {
				//月标
				((TextView) view.findViewById(R.id.timelimit))//露天投资简介 投资期限
						.setText(getString(R.string.invest_list_timelimit, investment.getMonth() + ""));
			} else if (investment.getType() == Investment.TYPE_CREDIT) {
				//天标
				((TextView) view.findViewById(R.id.timelimit)).setText(getString(R.string.invest_list_days, investment.getDays() + ""));
			}
			// refundWay is 1-based; 0 or a code past the array leaves the text unset.
			if (investment.getRefundWay() > 0 && investment.getRefundWay() <= refundway.length) {
				((TextView) view.findViewById(R.id.refundWay))//露天投资简介 还款方式
						.setText(refundway[investment.getRefundWay() - 1]);
			}
			UserProgressBar userProgressBar = (UserProgressBar) view.findViewById(R.id.progress_horizontal);
			// Failed, repaying and completed loans show a status label; any other status shows the
			// finish progress instead.
			if (investment.getStatus() == Investment.STATUS_FAILED) {
				userProgressBar.setText(getString(R.string.invest_list_status0));
			} else if (investment.getStatus() == Investment.STATUS_BACK_IN) {
				userProgressBar.setText(getString(R.string.invest_list_status3));
			} else if (investment.getStatus() == Investment.STATUS_COMPLETED) {
				userProgressBar.setText(getString(R.string.invest_list_status4));
			} else {
				userProgressBar.setProgress(investment.getFinishWeight());//露天投资简介 进度条
			}
			// The invest button is disabled once the successful amount equals the loan amount.
			if (investment.loanAmt == investment.successAmt) {
				view.findViewById(R.id.invest).setEnabled(false);
			}

			TextView income = (TextView) view.findViewById(R.id.income);
			// The rate fraction is shown as a percent with two decimals, e.g. 0.125 becomes
			// "12.50". The formatted string goes through HtmlParser.parseText before display.
			income.setText(parser.parseText(getString(R.string.tab_home_income, df.format(investment.getRate() * 100))));

			view.setTag(investment);

			view.findViewById(R.id.invest).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Full details are fetched by loan id first. The detail screen opens only on
					// success, and errors are ignored.
					mInvestmentImpl.queryInvestmentInfo(investment.getLoanId(), new CallBackListener() {

						@Override
						public void onResponseOK() {
							Intent intent = new Intent();
							intent.setClass(getActivity(), InvestDetailActivity.class);
							intent.putExtra("extra_invest", mInvestmentImpl.getInvestment());
							startActivityForResult(intent, Constants.REQUESTCODE_INVEST);
						}

						@Override
						public void onResponseErro(int erroid) {

						}
					}, TAG);

				}
			});

			// Added with the per-position margins computed above, in list order.
			investlayout.addView(view, params);
		}
	}

}
