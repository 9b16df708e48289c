/*
 * A ViewPager whose swipe paging can be switched off while pages can still be changed from code
 * through switchPage.
 */
package com.beltalin.p2p.v2.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager{  
    
    private boolean scrollEnabled = true;

    public NoScrollViewPager(Context context) {  
        super(context);  
    }  

    public NoScrollViewPager(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
    
    /**
     * Takes effect from the next touch event, because both touch overrides read the flag on each
     * call.
     */
    public void  setScanScroll(boolean enabled) {
    	scrollEnabled = enabled;
    }

    /**
     * Shows the page, with or without the sliding animation.
     */
    public void switchPage(int page, boolean smooth) {
        setCurrentItem(page, smooth);
    }

    @Override  
    public boolean onTouchEvent(MotionEvent ev) { 
        // Returning false leaves the touch unconsumed, so a disabled pager never drags between
        // pages.
        return scrollEnabled ? super.onTouchEvent(ev) : false;
    }  

    @Override  
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
        // Not intercepting lets child views keep every touch while swiping is off.
        return scrollEnabled ? super.onInterceptTouchEvent(ev) : false;  
    }  
    
    
}
