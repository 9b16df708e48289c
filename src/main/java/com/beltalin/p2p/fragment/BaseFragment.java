package com.beltalin.p2p.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fragment.BaseTabFragment;

/**
 * Base of the tab and page fragments: inflates layoutId() and hands the view to initLayout
 * before the fragment resumes. The index orders the tabs.
 */
public abstract class BaseFragment extends BaseTabFragment {
	private int mIndex;

	public abstract String initContent();

	public abstract int layoutId();

	public abstract void initLayout(View v);

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(layoutId(), container, false);
		initLayout(v);
		return v;
	}
}
