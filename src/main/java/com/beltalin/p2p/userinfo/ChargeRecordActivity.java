/*
 * Shows the signed-in user's charge records as a paged pull-to-refresh list, with a total amount
 * line above it. initData builds the data source, adapter and list-state helper, then requests
 * page 1. Each load goes through ChargeRecordLoadCallback, which is handed the page number, and
 * updateRecords then shows the result: page 1 replaces the list and the total, and later pages are
 * appended. Losing the network switches the state view to no-network, and getting it back reloads
 * from page 1.
 */
package com.beltalin.p2p.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.widget.ListStateHelper;
import com.beltalin.p2p.widget.PullToRefreshListView;

import adapters.ChargeRecordAdapter;
import data.ChargeRecordData;
import data.ChargeRecordDataImpl;
import net.endlessstudio.xhtmlparser.HtmlParser;
import util.AppUtils;

public class ChargeRecordActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = ChargeRecordActivity.class.getSimpleName();

    Context context;
    
    PullToRefreshListView listView;
    
    ChargeRecordData recordData;
    
    ChargeRecordAdapter adapter;
    
    long lastRefreshTime;
    
    private TextView totalAmountView;
    private HtmlParser parser;
    
    ListStateHelper stateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_record);
        initViews();
        initData();
    }
    
    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setText(R.string.charge_record);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        totalAmountView = (TextView) findViewById(R.id.total_amt);
    }
    
    private void initData() {
        context = this;
        recordData = new ChargeRecordDataImpl();
        // The formatted total string is run through this parser before it is shown, on the first
        // bind and again on every page-1 update.
        parser = new HtmlParser(null);
        
        listView.setOnLoadListener(new ChargeRecordLoadListener(this));
        listView.setOnRefreshListener(new ChargeRecordRefreshListener(this));
        stateView = new ListStateHelper(context, listView);
        // The starting state follows current connectivity; after that, onNetworkLost and
        // onNetworkRestored keep it up to date.
        stateView.setState(P2PApplication.getInstance().isNetworkAvailable() ? ListStateHelper.STATE_NORMAL : ListStateHelper.STATE_NO_NETWORK);
        
        stateView.setListener(new ChargeRecordStateListener(this));
        
        adapter = new ChargeRecordAdapter(context);
        listView.setAdapter(adapter);
        
        // Shows whatever total the fresh data source holds before any load; updateRecords
        // overwrites it when page 1 arrives.
        totalAmountView.setText(parser.parseText(context.getString(R.string.v2_charge_record_total_amt, 
                AppUtils.formatAmount(recordData.getTotalAmount()))));
        
        lastRefreshTime = System.currentTimeMillis();
        // Always starts from page 1; later pages come through ChargeRecordLoadListener.
        loadRecords(1);
    }
    
    @Override
    protected void onNetworkLost() {
        super.onNetworkLost();
        stateView.setState(ListStateHelper.STATE_NO_NETWORK);
    }

    @Override
    protected void onNetworkRestored() {
        super.onNetworkRestored();
        stateView.setState(ListStateHelper.STATE_NORMAL);
        // recordData is only rebuilt when it is null, so a restored network keeps the records
        // already loaded and just re-requests page 1.
        if(recordData == null) {
            recordData = new ChargeRecordDataImpl();
        }
        lastRefreshTime = System.currentTimeMillis();
        loadRecords(1);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Requests one page for the current user. The first and fourth arguments are passed as they
     * stand, and TAG labels the request.
     */
    final void loadRecords(int page) {
        recordData.load(0, P2PApplication.getInstance().getUserInfo(this).getUserId(), 
                page, -1, new ChargeRecordLoadCallback(this, page), TAG);
    }
    
    /**
     * Expects recordData to hold only the page just loaded; page 1 replaces the adapter's data and
     * page 2 or later is appended to it.
     */
    final void updateRecords(int page) {
        if(1 == page) {
            adapter.setData(recordData.getRecords());
            totalAmountView.setText(parser.parseText(context.getString(R.string.v2_charge_record_total_amt, 
                    AppUtils.formatAmount(recordData.getTotalAmount()))));
        } else {
            adapter.addData(recordData.getRecords());
        }
        adapter.notifyDataSetChanged();
        listView.completeRefresh();
        // A null result counts as 0, so load-more turns off. For example, 20 records keep it on
        // and 7 records turn it off.
        int count = recordData.getRecords() == null ? 0 : recordData.getRecords().size();
        // A full page of 20 means more records may follow
        listView.setLoadMoreEnabled(count == Constants.PAGE_SIZE);
        // The empty state is set here only when nothing at all is listed; a page that does have
        // rows does not reset the state.
        if(adapter.getCount() == 0) {
            stateView.setState(ListStateHelper.STATE_EMPTY);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.back_btn:
            this.onBackPressed();
            break;
        }
    }

}
