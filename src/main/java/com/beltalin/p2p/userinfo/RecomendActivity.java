/*
 * Shows the user's recommendation records in a paged pull-to-refresh list. initData attaches the
 * adapter and the refresh, load-more and item-click listeners, then requests page 1. Each load
 * shows a LoadingDialog unless one is already showing, and it reports to a RecommendCallback that
 * is given the page number. onResume asks for page 1 again whenever the data source still has no
 * records.
 */
package com.beltalin.p2p.userinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.widget.PullToRefreshListView;

import adapters.RecommendAdapter;
import data.RecommendData;
import data.RecommendDataImpl;
import util.LoadingDialog;

public class RecomendActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = RecomendActivity.class.getSimpleName();
    
    private Context context;
    
    private TextView titleView;
    
    PullToRefreshListView listView;
    
    View emptyContainer;
    View emptyView;
    View failView;
    
    RecommendAdapter adapter;
    RecommendData recommendData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recomend);
        initViews();
        initData();
    }
    
    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setText(R.string.recomend_record);
        
        emptyContainer = findViewById(R.id.empty_view);
        emptyView = findViewById(R.id.empty);
        failView = findViewById(R.id.fail_load);
        // The failure view starts hidden; nothing in this class shows it again.
        failView.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findViewById(R.id.list);
    }
    
    private void initData() {
        context = this;
        recommendData = new RecommendDataImpl();
        listView.setFooterDividersEnabled(true);
        adapter = new RecommendAdapter(context);
        listView.setAdapter(adapter);
        
        listView.setOnRefreshListener(new RecommendRefreshListener(this));
        listView.setOnLoadListener(new RecommendLoadListener(this));
        listView.setOnItemClickListener(new RecommendItemClickListener(this));
        
        // onResume runs right after onCreate, so a second page-1 request starts there too if
        // getRecords still returns null by then.
        loadRecommend(1);
    }
    
    @Override
    protected void onResume() {
        if(recommendData.getRecords() == null) {
            loadRecommend(1);
        }
        super.onResume();
    }
    
    final void loadRecommend(int page) {
        // The shared static dialog is reused when it is already showing, so overlapping loads do
        // not stack dialogs.
        if(LoadingDialog.dialog == null
                || !LoadingDialog.dialog.isShowing()) {
            LoadingDialog.show(this, TAG, "");
        }
        recommendData.load(P2PApplication.getInstance().getUserInfo(this).getUserId(), 
                page, 
                new RecommendCallback(this, page), TAG);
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
