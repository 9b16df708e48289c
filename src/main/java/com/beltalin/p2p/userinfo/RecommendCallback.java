package com.beltalin.p2p.userinfo;

import android.view.View;

import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.Constants;

import util.LoadingDialog;

/**
 * A page of referral records came (the first replaces the rows), or the load failed. An empty
 * list shows the empty view, or the failure view when the load failed.
 */
class RecommendCallback implements CallBackListener {
    private final RecomendActivity activity;
    private final int page;

    RecommendCallback(RecomendActivity activity, int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onResponseOK() {
        LoadingDialog.hideDialog();
        if (page == 1) {
            activity.adapter.setData(activity.recommendData.getRecords());
        } else {
            activity.adapter.addData(activity.recommendData.getRecords());
        }
        activity.listView.completeRefresh();
        activity.listView.setLoadMoreEnabled(activity.recommendData.getRecords().size() == Constants.PAGE_SIZE);
        activity.failView.setVisibility(View.GONE);
        showEmpty(View.VISIBLE);
    }

    @Override
    public void onResponseErro(int code) {
        LoadingDialog.hideDialog();
        activity.listView.completeRefresh();
        activity.failView.setVisibility(View.VISIBLE);
        showEmpty(View.GONE);
    }

    /**
     * With no rows the empty container shows, holding the empty view as given.
     */
    private void showEmpty(int emptyVisibility) {
        boolean none = activity.adapter.getCount() == 0;
        activity.emptyContainer.setVisibility(none ? View.VISIBLE : View.GONE);
        activity.emptyView.setVisibility(emptyVisibility);
    }
}
