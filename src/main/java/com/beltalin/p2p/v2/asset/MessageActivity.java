/*
 * Lists the user's messages with pull-to-refresh and paging, plus a menu to mark all as read or
 * delete all. loadPage and loadMore each call MessageService with a callback object.
 * PageLoadCallback is given the page number, so onDataLoaded can read the loaded messages from the
 * same service and replace or append them in the adapter. The bar button opens an overlay menu
 * whose two actions call the service for the current user. onHidden and onShown switch the list
 * state, and onShown also reloads page 1.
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

import adapter.MessageAdapter;
import model.MessageService;

public class MessageActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = MessageActivity.class.getSimpleName();

	Context context;
	MessageService service;

	PullToRefreshListView listView;
	MessageAdapter adapter;
	ListStateHelper stateHelper;
	long lastLoadTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context and service are set before initViews because it builds the state helper with
		// context and calls loadPage, which uses service.
		context = this;
        service = new MessageService();
		setContentView(R.layout.activity_v2_asset_message);
        initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.bar_edit).setOnClickListener(this);
		((TextView) findViewById(R.id.bar_title)).setText(R.string.v2_message_bar_title);
        menuView = findViewById(R.id.message_menu);
        // The menu starts hidden; bar_edit shows it, and a tap on the overlay itself hides it.
        menuView.setVisibility(View.GONE);
        menuView.findViewById(R.id.set_all_read).setOnClickListener(this);
        menuView.findViewById(R.id.delete_all).setOnClickListener(this);
        menuView.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.setFooterDividersEnabled(true);
		listView.setOnRefreshListener(new MessageRefreshListener(this));
		listView.setOnLoadListener(new MessageLoadListener(this));
		listView.setOnItemClickListener(new MessageItemClickListener(this));
		
		stateHelper = new ListStateHelper(context, listView);
		stateHelper.setState(P2PApplication.getInstance().isNetworkAvailable() ? ListStateHelper.STATE_NORMAL : ListStateHelper.STATE_NO_NETWORK);
		stateHelper.setListener(new StateChangeListener(this));
        adapter = new MessageAdapter(this);
        listView.setAdapter(adapter);
        lastLoadTime = System.currentTimeMillis();
        loadPage(1);
    }

	protected void loadMore(int pageId) {
		String userId = P2PApplication.getInstance().getUserInfo().getUserId();
		// Uses LoadMoreCallback, which unlike loadPage's callback is not given the page number.
		service.loadMoreMessages(userId, pageId, new LoadMoreCallback(this), TAG);
	}

	final void loadPage(int pageId) {
		String userId = P2PApplication.getInstance().getUserInfo().getUserId();
		service.loadMessages(userId, pageId, new PageLoadCallback(this, pageId), TAG);
	}

	final void onDataLoaded(int pageId) {
		if (pageId == 1) {
			adapter.setData(service.getMessages());
		} else {
			adapter.addData(service.getMessages());
		}
		adapter.notifyDataSetChanged();
		listView.completeRefresh();
		// Counts through the adapter's list with a null check, treating a missing list as empty.
		int size = adapter.getData() == null ? 0 : adapter.getData().size();
		// Example: 10 of 35 messages enables load-more, while 35 of 35 or zero disables it.
		listView.setLoadMoreEnabled(size > 0 && size < service.totalCount);
		// Only the empty state is set here; a non-empty result leaves the helper in whatever state
		// it already had.
		if (size == 0) {
            stateHelper.setState(ListStateHelper.STATE_EMPTY);
		}
	}

	@Override
	protected void onHidden() {
		super.onHidden();
        stateHelper.setState(ListStateHelper.STATE_NO_NETWORK);
	}

	@Override
	protected void onShown() {
		super.onShown();
        stateHelper.setState(ListStateHelper.STATE_NORMAL);
        if (service == null)
            service = new MessageService();
        lastLoadTime = System.currentTimeMillis();
        loadPage(1);
	}

    /**
     * 将消息全部设置为已读
     */
    private void setAllRead(){
        String userId = P2PApplication.getInstance().getUserInfo().getUserId();
        // The outcome of this call, like that of deleteAll, is handled in its callback, which
        // receives this activity.
        service.setAllRead(userId, new SetAllReadCallback(this), TAG);
    }

    /**
     * 删除所有消息
     */
    private void deleteAll(){
        String userId = P2PApplication.getInstance().getUserInfo().getUserId();
        service.deleteAll(userId, new DeleteAllCallback(this), TAG);
    }

    /**
     * Assigned in initViews, even though it is declared down here.
     */
    View menuView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.bar_edit:
                menuView.setVisibility(View.VISIBLE);
                break;
            case R.id.message_menu:
                menuView.setVisibility(View.GONE);
                break;
            case R.id.set_all_read:
                setAllRead();
                break;
            case R.id.delete_all:
                deleteAll();
                break;
        }
    }
}
