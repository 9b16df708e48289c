package com.beltalin.p2p.widget;

/**
 * Told by ElasticScrollView when its header was pulled down and let go: the page should refresh
 * and then call onRefreshComplete().
 */
public interface OnRefreshListener {
	void refresh();
}
