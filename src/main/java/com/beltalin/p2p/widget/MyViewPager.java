package com.beltalin.p2p.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.beltalin.p2p.v2.widget.NoScrollViewPager;

/**
 * The loan detail's name for NoScrollViewPager: a ViewPager whose swiping can be switched off.
 */
public class MyViewPager extends NoScrollViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
