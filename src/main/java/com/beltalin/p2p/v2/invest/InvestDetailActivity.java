/*
 * Shows one investment, passed in the intent under "extra_invest", as two stacked pages in a
 * scroll view: a summary page, and a page of three tabs backed by a pager of fragments. onCreate
 * reads the investment and then calls initViews, which fills the summary, builds the tabs and
 * pager, and attaches a touch listener that snaps the scroll to one page or the other. Tab clicks
 * and pager page changes both go through selectTab, so tabs 1 to 3 line up with pager items 0 to
 * 2. onInvest routes the user to a toast, a login screen, a background re-login, authentication or
 * the pay screen, depending on state. The pay screen's success result is handed back to this
 * activity's caller.
 */
package com.beltalin.p2p.v2.invest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.p2p.BaseFragmentActivity;
import com.beltalin.p2p.LoginActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.invest.InvestPayActivity;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.v2.userinfo.AuthenStepActivity;
import com.beltalin.p2p.widget.MyViewPager;
import com.beltalin.p2p.widget.UserProgressBar;

import java.util.ArrayList;

import api.InvestInfo;
import api.PwdRequester;
import api.PwdRequesterImpl;
import api.UserInfo;

import fragment.InvestBasicFragment;
import fragment.InvestFragment;
import fragment.InvestRecordFragment;
import fragment.InvestStateListener;

import repay.InvestRepayFragment;

import util.AppUtils;
import util.LoadingDialog;

import net.endlessstudio.xhtmlparser.HtmlParser;

/**
 * The fragments call setInvestEnabled through InvestStateListener, and the tab text views report
 * clicks through onClick.
 */
public class InvestDetailActivity extends BaseFragmentActivity implements View.OnClickListener, InvestStateListener {
    public InvestFragment recordFragment;
    public InvestFragment repayFragment;
    public InvestFragment basicFragment;
    public static final String TAG = InvestDetailActivity.class.getSimpleName();
    private Context context;
    InvestInfo invest;
    View firstDetailView;
    View secondDetailView;
    private TextView selectedTab;
    private TextView tab1;
    private TextView tab2;
    private TextView tab3;
    private MyViewPager viewPager;
    private ArrayList fragments;
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    float rate = 0.0f;
    int pendingX, pendingY, pendingZ;
    ScrollView scrollView;
    Button investButton;
    View headView;
    /**
     * ScrollTouchListener reads 0 as "the summary page is showing" and any other value as "the
     * second page is showing".
     */
    int flag = 0;
    /**
     * ScrollTouchListener posts topRunnable or bottomRunnable to this handler when the finger
     * lifts.
     */
    Handler handler = new InvestDetailHandler(this);
    double ratio = 1.5;
    /**
     * Scroll distance in pixels that a drag must pass before the snap goes to the other page.
     */
    private final int threshold = 30;
    final Handler uiHandler = new Handler();
    Runnable topRunnable = new ScrollTopRunnable(this);
    Runnable bottomRunnable = new ScrollBottomRunnable(this);
    int tabIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_invest_detail);

        // Without an investment nothing can be bound, so the activity closes before initViews
        // runs. Every later method can therefore rely on invest being set.
        invest = (InvestInfo) getIntent().getSerializableExtra("extra_invest");
        if (invest == null) {
            finish();
            return;
        }
        context = this;
        initViews();
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.bar_title)).setText(getString(R.string.invest_detail_title));
        findViewById(R.id.back_btn).setOnClickListener(new BackClickListener(this));
    }

    private void initViews() {
        initTitleBar();
        investButton = (Button) findViewById(R.id.investBtn);
        headView = findViewById(R.id.head_view);
        firstDetailView = findViewById(R.id.detail_first);
        secondDetailView = findViewById(R.id.detail_second);
        scrollView = (ScrollView) findViewById(R.id.mScrollView);
        scrollView.smoothScrollTo(0, 0);
        investButton.postDelayed(new InvestButtonRunnable(this), 50);
        bindFirstDetail(firstDetailView);
        initTabs(secondDetailView);
        secondDetailView.postDelayed(new SecondViewRunnable(this), 50);
        scrollView.setOnTouchListener(new ScrollTouchListener(this));
    }

    private void bindFirstDetail(View view) {
        if (view == null) {
            finish();
        }
        HtmlParser parser = new HtmlParser(null);
        // name
        ((TextView) view.findViewById(R.id.investname)).setText(invest.getName());

        // reward
        TextView reward = (TextView) view.findViewById(R.id.reward);
        // The reward text and its enclosing layout are shown or hidden together, and only for an
        // amount above zero.
        if (invest.getRewardAmount() > 0) {
            reward.setVisibility(View.VISIBLE);
            view.findViewById(R.id.rewardlayout).setVisibility(View.VISIBLE);
            reward.setText(context.getString(R.string.v2_reward, AppUtils.formatAmount(invest.getRewardAmount())));
        } else {
            reward.setVisibility(View.GONE);
            view.findViewById(R.id.rewardlayout).setVisibility(View.GONE);
        }

        // income
        TextView income = (TextView) view.findViewById(R.id.income);
        income.setText(parser.parseText(context.getString(R.string.v2_invest_income, AppUtils.formatAmount(invest.getIncome()))));

        // timelimit
        if (invest.getTermType() == 1) {
            TextView timelimit = (TextView) view.findViewById(R.id.cycle);
            timelimit.setText(parser.parseText(context.getString(R.string.invest_list_timelimit2, invest.getTermMonths())));
        } else if (invest.getTermType() == 4) {
            TextView timelimit = (TextView) view.findViewById(R.id.cycle);
            timelimit.setText(parser.parseText(context.getString(R.string.invest_list_days3, invest.getTermDays())));
        }

        // total amt
        ((TextView) view.findViewById(R.id.total_amt)).setText(parser.parseText(
                context.getString(R.string.v2_loan_amt2, (int) (invest.getLoanAmount() / 10000.0))));

        // invest progress
        UserProgressBar progressBar = (UserProgressBar) view.findViewById(R.id.investprogress);
        // The bar's own label is hidden because the percentage goes into the separate percent text
        // below.
        TextView textView = (TextView) progressBar.findViewById(R.id.textView);
        textView.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.percent)).setText(AppUtils.formatAmount(invest.getProgress() * 100.0));
        ProgressBar progress = (ProgressBar) progressBar.findViewById(R.id.progressBar);
        progress.setProgressDrawable(getResources().getDrawable(R.drawable.v2_progressbar_invest_detail));
        progressBar.setProgress(invest.getProgress() * 100.0);

        // rest loan amt
        ((TextView) findViewById(R.id.rest_amt)).setText(context.getString(R.string.v2_yuan, invest.getRestAmount()));

        // repay style
        String[] refundways = context.getResources().getStringArray(R.array.refundway);
        // repayWay is a 1-based index into the refundway array, so a value of 2 shows
        // refundways[1]. Zero, a negative value or anything past the array length shows an empty
        // string.
        if (refundways != null && invest.getRepayWay() > 0 && invest.getRepayWay() <= refundways.length) {
            ((TextView) findViewById(R.id.repay_style)).setText(refundways[invest.getRepayWay() - 1]);
        } else {
            ((TextView) findViewById(R.id.repay_style)).setText("");
        }

        // invest amt limit
        ((TextView) findViewById(R.id.invest_limit_amt)).setText(context.getString(
                R.string.v2_invest_limit, invest.getMinInvest(), invest.getMaxInvest()));

        // rest loan time
        TextView tvRestTime = (TextView) findViewById(R.id.rest_days);
        tvRestTime.setText(context.getString(R.string.invest_list_days2, invest.getRestDays()));

        // for agreement
        agreementCheckBox = (CheckBox) view.findViewById(R.id.investCheckbox);
        agreementText = (TextView) view.findViewById(R.id.investCheckboxText);
        // The listener is attached before setChecked(true), so it also receives that first change
        // if the box started out unchecked.
        agreementCheckBox.setOnCheckedChangeListener(new AgreementCheckListener(this));
        agreementCheckBox.setChecked(true);
        agreementText.setClickable(true);
        agreementText.setOnClickListener(new AgreementClickListener(this));

        HtmlParser agreementParser = new HtmlParser(null);
        agreementText.setText(agreementParser.parseText(context.getString(R.string.invest_detail_agreement)));
    }

    private void initTabs(View view) {
        if (view == null) {
            finish();
        }
        tab1 = (TextView) view.findViewById(R.id.tab1);
        tab2 = (TextView) view.findViewById(R.id.tab2);
        tab3 = (TextView) view.findViewById(R.id.tab3);
        // onClick reads these tags back as the tab position, and they must match selectTab's 1 to
        // 3.
        tab1.setTag(1);
        tab2.setTag(2);
        tab3.setTag(3);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        // Marking tab 1 before the pager is built keeps it in line with pager item 0, which
        // initViewPager shows first.
        selectTab(1);
        initViewPager();
    }

    public void initViewPager() {
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList();
        fragments.add(createFragment(1));
        fragments.add(createFragment(2));
        fragments.add(createFragment(3));
        // The list holds the fragments for tabs 1, 2 and 3 in that order, so a page index is the
        // tab number minus one.
        InvestPagerAdapter adapter = new InvestPagerAdapter(this, getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.setScanScroll(false);
        viewPager.setOnPageChangeListener(new InvestPageChangeListener(this));
    }

    /**
     * The previously selected tab goes back to blue and unselected, and the new one turns white. A
     * position outside 1 to 3 leaves selectedTab pointing at the old tab.
     */
    private void selectTab(int position) {
        if (selectedTab != null) {
            selectedTab.setTextColor(getResources().getColor(R.color.v2_blue));
            selectedTab.setSelected(false);
        }
        if (position == 1) {
            tab1.setTextColor(getResources().getColor(R.color.white_bg));
            selectedTab = tab1;
        } else if (position == 2) {
            tab2.setTextColor(getResources().getColor(R.color.white_bg));
            selectedTab = tab2;
        } else if (position == 3) {
            tab3.setTextColor(getResources().getColor(R.color.white_bg));
            selectedTab = tab3;
        }
        selectedTab.setSelected(true);
    }

    /**
     * Returns the cached fragment for the given tab, creating it on first use.
     *
     * @param type
     *            the tab number, 1 to 3
     */
    public InvestFragment createFragment(int type) {
        // A fresh bundle is built on every call, but it is attached only when a fragment is first
        // created, so a cached fragment keeps its original arguments. A type outside 1 to 3
        // returns null.
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_invest", invest);
        InvestFragment fragment = null;
        switch (type) {
            case 1:
                if (basicFragment == null) {
                    basicFragment = new InvestBasicFragment();
                    basicFragment.setArguments(bundle);
                }
                fragment = basicFragment;
                break;
            case 2:
                if (recordFragment == null) {
                    recordFragment = new InvestRecordFragment();
                    recordFragment.setArguments(bundle);
                }
                fragment = recordFragment;
                break;
            case 3:
                if (repayFragment == null) {
                    repayFragment = new InvestRepayFragment();
                    repayFragment.setArguments(bundle);
                }
                fragment = repayFragment;
                break;
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // A click on the tab that is already selected does nothing. Otherwise tab tag 3 moves the
        // pager to item 2, and the pager's page listener then calls selectTab again for the same
        // tab.
        if (selectedTab != v) {
            int position = (Integer) v.getTag();
            selectTab(position);
            viewPager.setCurrentItem(position - 1);
        }
    }

    public void onInvest(View v) {
        // The exact comparison with 1.0 treats only fully filled progress as sold out.
        if (invest.getProgress() == 1.0d) {
            Toast.makeText(this, getString(R.string.invest_detail_toast1), Toast.LENGTH_LONG).show();
        } else {
            // The checks run in order, and the first one that fails decides where the user goes:
            // not logged in to the app, a stale session, then a missing authentication.
            if (!P2PApplication.getInstance().isLogin()) {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("from_activity", InvestDetailActivity.class.getName());
                startActivity(intent);
            } else if (!P2PApplication.getInstance().getUserInfo().loggedIn) {
                // The stored login name and password are sent again while a loading dialog keyed
                // by TAG is shown. InvestLoginCallback handles the answer.
                final PwdRequester requester = new PwdRequesterImpl();
                UserInfo userInfo = P2PApplication.getInstance().getUserInfo();
                LoadingDialog.show(this, TAG, "");
                requester.login(userInfo.getLoginName(), userInfo.getPassword(), new InvestLoginCallback(this), "");
            } else if (!P2PApplication.getInstance().getUserInfo().isAuthenticated()) {
                Intent intent = new Intent(context, AuthenStepActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, InvestPayActivity.class);
                intent.putExtra("extra_invest", invest);
                // The request code is matched in onActivityResult.
                startActivityForResult(intent, Constants.REQUESTCODE_INVEST);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULTCODE_INVEST from the pay screen is passed to this activity's caller, with the same
        // data, before closing. Any other result keeps this screen open.
        if (requestCode == Constants.REQUESTCODE_INVEST && resultCode == Constants.RESULTCODE_INVEST) {
            setResult(Constants.RESULTCODE_INVEST, data);
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setInvestEnabled(boolean enabled) {
        // When sold equals total, the fragments' requests are ignored, so the button stays
        // disabled as onResume left it. A null invest still lets the call through.
        if (invest == null || invest.sold != invest.total) {
            investButton.setEnabled(enabled);
        }
    }

    @Override
    protected void onResume() {
        // This check runs on every resume, so returning from the pay screen refreshes the button
        // from the current sold and total values.
        if (invest != null && invest.sold == invest.total) {
            investButton.setEnabled(false);
            investButton.setText(R.string.v2_invest_finish);
        } else {
            investButton.setText(R.string.invest_detail_invest);
        }
        super.onResume();
    }

    /**
     * Snaps the two-page scroll when the finger lifts: moved more than threshold pixels away
     * from the page it was on, it goes to the other page, else back to that page.
     */
    static class ScrollTouchListener implements View.OnTouchListener {
        private final InvestDetailActivity activity;

        ScrollTouchListener(InvestDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                // The page the scroll started from is 0 on the summary page, or the summary's
                // height on the second page. With a height of 800 and scrollY of 780 on the second
                // page, moved is -20, which is greater than -30, so the view snaps back to the
                // bottom page. At scrollY 760, moved is -40 and the view goes to the top.
                int from = activity.flag == 0 ? 0 : activity.firstDetailView.getHeight();
                int moved = activity.scrollView.getScrollY() - from;
                boolean second = activity.flag == 0 ? moved > activity.threshold : moved > -activity.threshold;
                activity.handler.post(second ? activity.bottomRunnable : activity.topRunnable);
            }
            // Returning false lets the ScrollView go on handling the touch itself, so dragging
            // still scrolls.
            return false;
        }
    }

    /**
     * A page shown by the pager marks its tab.
     */
    static class InvestPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
        private final InvestDetailActivity activity;

        InvestPageChangeListener(InvestDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            // Pager positions start at 0 and tabs start at 1, so page 0 selects tab 1.
            activity.selectTab(position + 1);
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
