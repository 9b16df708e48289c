/*
 * Shows the user's fund transactions in a pull-to-refresh list, one page per request. loadPage
 * asks FundDetailService for a page with the current filter. FundDetailCallback then calls
 * onDataLoaded, which reads the results back from the same service object and either replaces or
 * appends the adapter's data. Page-1 responses also rebuild filterItems, which feed the wheel
 * opened by the bar button; confirming a wheel choice sets selectedFilter and reloads page 1.
 * ListStateHelper switches the list between normal, empty and no-network views.
 */
package com.beltalin.p2p.v2.asset;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.widget.ListStateHelper;
import com.beltalin.p2p.widget.PullToRefreshListView;
import com.beltalin.p2p.widget.wheel.OnWheelChangedListener;
import com.beltalin.p2p.widget.wheel.WheelView;

import java.util.ArrayList;

import adapter.FundDetailAdapter;
import data.FundDetailService;
import data.FundDetailServiceImpl;
import model.FundFilterItem;
import wheel.FilterWheelAdapter;

public class FundDetailActivity extends BaseActivity implements View.OnClickListener,OnWheelChangedListener{
    private static final String TAG = FundDetailActivity.class.getSimpleName();

    FundDetailService service;
    Context context;

    private TextView filterButton;
    private View filterView;
    private WheelView filterWheel;
	
	PullToRefreshListView listView;
    ListStateHelper stateHelper;
	FundDetailAdapter adapter;
	long lastLoadTime;
    private ArrayList<FundFilterItem> filterItems;
    private String selectedFilter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v2_fund_detail);
        initViews();
		// initData uses listView, which initViews assigns, so this order matters.
		initData();
	}
	
	private void initViews() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.bar_title)).setText(R.string.v2_fund_detail_title);
        filterButton = (TextView) findViewById(R.id.bar_edit);
        filterButton.setText(R.string.v2_fund_detail_type_filter);
        filterButton.setVisibility(View.VISIBLE);
        filterButton.setOnClickListener(this);
        filterView = findViewById(R.id.filter_view);
		listView = (PullToRefreshListView)findViewById(R.id.list);
	}

	private void initData() {
        context = this;
        service = new FundDetailServiceImpl();
		listView.setOnLoadListener(new LoadMoreListener(this));
		listView.setOnRefreshListener(new RefreshListener(this));
		stateHelper = new ListStateHelper(context, listView);
		// Starts in the no-network state when the application reports no connection, but the first
		// page is still requested below.
		stateHelper.setState(P2PApplication.getInstance().isNetworkAvailable() ? ListStateHelper.STATE_NORMAL : ListStateHelper.STATE_NO_NETWORK);
        stateHelper.setListener(new FundDetailRetryListener(this));
        adapter = new FundDetailAdapter(context);
        listView.setAdapter(adapter);
        lastLoadTime = System.currentTimeMillis();
        loadPage(1);
	}
	
	@Override
	protected void onHidden() {
		super.onHidden();
        // Hiding forces the no-network state, and onShown resets it to normal before reloading
        // page 1.
        stateHelper.setState(ListStateHelper.STATE_NO_NETWORK);
	}

	@Override
	protected void onShown() {
		super.onShown();
        stateHelper.setState(ListStateHelper.STATE_NORMAL);
        if (service == null)
            service = new FundDetailServiceImpl();
        lastLoadTime = System.currentTimeMillis();
        loadPage(1);
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

	final void loadPage(int pageIndex) {
		String userId = P2PApplication.getInstance().getUserInfo().getUserId();
		// selectedFilter stays null until a filter is confirmed, and confirming the all entry sets
		// it back to null.
		service.loadDetails(userId, selectedFilter, pageIndex, new FundDetailCallback(this, pageIndex), TAG);
	}
	
	final void onDataLoaded(int pageIndex) {
		if (1 == pageIndex) {
			adapter.setData(service.getDetails());
            // The filter list is rebuilt from scratch on every first-page load, so types from an
            // earlier response do not linger.
            if (filterItems == null)
                filterItems = new ArrayList<>();
            else
                filterItems.clear();
            if (service.getFilterTypes() != null) {
                // The all entry sits at index 0 with a null type, so wheel position 0 maps to no
                // filter and position n maps to the service's type n-1.
                FundFilterItem all = new FundFilterItem();
                all.setName(context.getString(R.string.v2_fund_detail_filter_all));
                all.setType(null);
                filterItems.add(all);
                filterItems.addAll(service.getFilterTypes());
                filterButton.setVisibility(View.VISIBLE);
            } else {
                // With no filter types from the service the button is hidden, and showFilter also
                // returns early on an empty list.
                filterButton.setVisibility(View.GONE);
            }
		} else {
			adapter.addData(service.getDetails());
		}
		adapter.notifyDataSetChanged();
		listView.completeRefresh();
		int size = adapter.getCount();
		// Example: 20 rows loaded out of 45 enables load-more, while 45 of 45 disables it, and so
		// does an empty list.
		listView.setLoadMoreEnabled(size > 0 && size < service.getTotalCount());
		if (adapter.getCount() == 0) {
            stateHelper.setState(ListStateHelper.STATE_EMPTY);
		} else {
            stateHelper.setState(ListStateHelper.STATE_NORMAL);
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.bar_edit:
                showFilter();
                break;
            case R.id.close_btn:
                filterView.setVisibility(View.GONE);
                break;
            case R.id.ok_btn:
                filterView.setVisibility(View.GONE);
                // The wheel was filled from filterItems in the same order, so its current position
                // indexes that list directly.
                int pos = filterWheel.getCurrentItem();
                FundFilterItem item = filterItems.get(pos);
                selectedFilter = item.getType();
                // Scrolls back to the top because the page-1 load replaces the adapter data.
                listView.setSelection(0);
                loadPage(1);
                break;
        }
    }

    private void showFilter() {
        if (filterItems == null || filterItems.size() == 0)
            return;

        filterView.findViewById(R.id.close_btn).setOnClickListener(this);
        filterView.findViewById(R.id.ok_btn).setOnClickListener(this);
        filterWheel = (WheelView)filterView.findViewById(R.id.filtername);
        filterWheel.addChangingListener(this);
        setupWheel();
        filterView.setVisibility(View.VISIBLE);
    }

    private void setupWheel() {
        FilterWheelAdapter wheelAdapter = new FilterWheelAdapter(this,
                filterItems.toArray(new FundFilterItem[filterItems.size()]));
        filterWheel.setViewAdapter(wheelAdapter);
        filterWheel.setVisibleItems(5);
        // Each time the filter opens, the wheel starts at position 0, the all entry, rather than
        // at the filter currently in use.
        filterWheel.setCurrentItem(0);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
    }

}
