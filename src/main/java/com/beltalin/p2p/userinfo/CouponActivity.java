/*
 * Lists the user's coupons in two views that share one pull-to-refresh list: usable coupons
 * (status 1) and outdated ones (status -1). Each view caches its rows in its own list. loadCoupons
 * requests a page, and CouponLoadCallback passes page and status to updateCoupons. updateCoupons
 * fills the matching cache and touches the adapter only when that status is the one
 * showingOutdated currently selects. A footer row switches to the outdated view, and back returns
 * to the usable view before it leaves the activity.
 */
package com.beltalin.p2p.userinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.widget.ListStateHelper;
import com.beltalin.p2p.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import adapters.CouponAdapter;
import data.CouponData;
import data.CouponDataImpl;
import data.CouponItem;

/**
 * Needed because the footer layout is inflated with a null parent.
 */
@SuppressLint("InflateParams")
public class CouponActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = CouponActivity.class.getSimpleName();
    
    Context context;
    
    PullToRefreshListView listView;
    
    CouponData couponData;
    
    CouponAdapter adapter;
    
    // Footer that switches the list to the outdated coupons
    private View outdatedFooter;
    
    long lastRefreshTime;
    
    /**
     * Selects the view: false shows usable coupons, true shows outdated ones. Loads, footer clicks
     * and back presses all read or change it.
     */
    boolean showingOutdated = false;
    
    /**
     * Cache of usable coupons built up across pages; the adapter points at this same list while
     * the usable view is showing.
     */
    private List usableCoupons;
    /**
     * Cache of outdated coupons, holding only entries that pass filterActive.
     */
    List outdatedCoupons;
    
    ListStateHelper stateView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_coupon);
        context = this;
        initViews();
        initData();
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setText(R.string.cash_coupon);
        findViewById(R.id.back_btn).setOnClickListener(this);
        listView = (PullToRefreshListView) this.findViewById(R.id.list);
        
        adapter = new CouponAdapter(context);
        outdatedFooter = LayoutInflater.from(context)
                .inflate(R.layout.show_outdate_coupon, null);
        outdatedFooter.findViewById(R.id.show_outdate_list_another).setOnClickListener(this);
        listView.addFooterView(outdatedFooter);
        listView.setAdapter(adapter);
        // Added to the list but hidden; showFooter reveals it once the usable view has at least
        // one row.
        outdatedFooter.setVisibility(View.GONE);
        stateView = new ListStateHelper(context, listView);
        stateView.setState(P2PApplication.getInstance().isNetworkAvailable() ? ListStateHelper.STATE_NORMAL : ListStateHelper.STATE_NO_NETWORK);
        stateView.setListener(new CouponStateListener(this));
        stateView.setListener(new CouponStateActionListener(this));
    }
    
    private void initData() {
        usableCoupons = new ArrayList();
        outdatedCoupons = new ArrayList();
        
        couponData = new CouponDataImpl();
        
        listView.setOnLoadListener(new CouponLoadListener(this));
        
        listView.setOnRefreshListener(new CouponRefreshListener(this));
        
        lastRefreshTime = System.currentTimeMillis();
        // The status follows the current view: 1 for usable and -1 for outdated.
        loadCoupons(1, showingOutdated ?  -1 : 1);
    }
    
    final void loadCoupons(int page, final int status) {
        couponData.load(P2PApplication.getInstance().getUserInfo(this).getUserId(), status, page, 
                new CouponLoadCallback(this, page, status), TAG);
    }
    
    /**
     * A page-1 result empties its cache first, so a refresh replaces the rows rather than adding
     * duplicates; later pages append.
     */
    final void updateCoupons(int page, int status) {
        if(1 == page) {
            if(1 == status) {
                if(usableCoupons == null) {
                    usableCoupons = new ArrayList();
                } else {
                    usableCoupons.clear();
                }
                
            } else {
                if(outdatedCoupons == null) {
                    outdatedCoupons = new ArrayList();
                } else {
                    outdatedCoupons.clear();
                }
            }
        }
        // A null response leaves both lists as they were, but the refresh still completes and
        // load-more turns off. A page of the list not shown (it came late) only fills its list.
        boolean shown = showingOutdated != (1 == status);
        if(couponData.getCoupons() != null) {
            if(1 == status) {
                usableCoupons.addAll(couponData.getCoupons());
                if(shown) adapter.setData(usableCoupons);
            } else {
                // Outdated results are filtered before caching, so any status-1 item in them is
                // dropped.
                outdatedCoupons.addAll(filterActive(couponData.getCoupons()));
                if(shown) adapter.setData(outdatedCoupons);
            }
        } 
        listView.completeRefresh();
        int count = couponData.getCoupons() == null ? 0 : couponData.getCoupons().size();
        // A full page of 20 means more coupons may follow
        if(shown) listView.setLoadMoreEnabled(count == Constants.PAGE_SIZE);
        // After a usable page, an empty list shows the none-usable state and a non-empty one shows
        // the footer. After an outdated page the footer is always hidden.
        if(shown && 1 == status) {
            if(adapter.getCount() == 0) {
                stateView.setState(ListStateHelper.STATE_NONE_USABLE);
            } else {
                showFooter();
            }
        } else if(shown) {
            if(adapter.getCount() == 0) {
                stateView.setState(ListStateHelper.STATE_EMPTY);
            }
            hideFooter();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onNetworkLost() {
        super.onNetworkLost();
        stateView.setState(ListStateHelper.STATE_NO_NETWORK);
    }

    @Override
    public void onNetworkRestored() {
        super.onNetworkRestored();
        stateView.setState(ListStateHelper.STATE_NORMAL);
        if(couponData == null) {
            couponData = new CouponDataImpl();
        }
        lastRefreshTime = System.currentTimeMillis();
        // Reloads page 1 of whichever view is showing; the caches themselves are kept.
        loadCoupons(1, showingOutdated ?  -1 : 1);
    }

    // Keeps only the coupons whose status is not 1
    private List filterActive(List coupons) {
        // A null input gives an empty list rather than null, so addAll in updateCoupons always
        // gets a list.
        List outdated = new ArrayList();
        if(coupons != null) {
            for(int i=0; i < coupons.size(); i++) {
                if(1 != ((CouponItem) coupons.get(i)).getStatus()) {
                    outdated.add((CouponItem) coupons.get(i));
                }
            }
        }
        return outdated;
    }
    

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.back_btn:
            this.onBackPressed();
            break;
            
        case R.id.show_outdate_list_another:
            // The flag is set before loading, so the page-1 reply counts as shown and reaches the
            // adapter.
            showingOutdated = true;
            // An empty cache triggers a fresh load. Otherwise the cached outdated rows are shown
            // at once, with no network request.
            if(outdatedCoupons == null
                    || outdatedCoupons.size() == 0) {
                stateView.setState(ListStateHelper.STATE_NORMAL);
                loadCoupons(1, -1);
            } else {
                adapter.setData(outdatedCoupons);
                if(adapter.getCount() == 0) {
                    stateView.setState(ListStateHelper.STATE_EMPTY);
                }
            }
            hideFooter();
            
            break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // In the outdated view, back returns to the usable view instead of closing the activity.
        if (showingOutdated) {
            showingOutdated = false;
            if(usableCoupons == null
                    || usableCoupons.size() == 0) {
                // On an empty cache the load starts, and the adapter is pointed at the empty list
                // at once; the callback later fills the same list and updates the adapter.
                loadCoupons(1, 1);
            }
            adapter.setData(usableCoupons);
            if(adapter.getCount() == 0) {
                stateView.setState(ListStateHelper.STATE_NONE_USABLE);
            } else {
                showFooter();
            }
        } else {
            super.onBackPressed();
        }
    }
    
    private void showFooter() {
        // Guard so the footer never shows under an empty list, whichever caller reaches it.
        if(adapter.getCount() == 0) {
            return;
        }
        outdatedFooter.setVisibility(View.VISIBLE);
    }
    
    final void hideFooter() {
        outdatedFooter.setVisibility(View.GONE);
    }
    
}
