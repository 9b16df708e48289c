/*
 * Shows withdraw records in three tabs, each backed by a WithdrawRecordFragment that gets a status
 * constant in its arguments. A ViewPager holds the three fragments in tab order, so tab n is page
 * n-1. Tapping a tab calls selectTab and moves the pager; page swipes are reported to
 * WithdrawPageChangeListener. selectTab keeps only the chosen tab red with its mark visible, and
 * requests tagged with TAG are cancelled on destroy.
 */
package com.beltalin.p2p.userinfo;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalin.p2p.BaseFragmentActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;

import java.util.ArrayList;

import data.RecordItem;
import fragment.InvestFragment;
import fragment.WithdrawRecordFragment;

public class WithDrawRecordActivity extends BaseFragmentActivity implements View.OnClickListener {
    
    private static final String TAG = WithDrawRecordActivity.class.getSimpleName();
    
    private ViewPager viewPager;
    private ArrayList fragments;
    
    private TextView tab1View;
    private TextView tab2View;
    private TextView tab3View;
    
    private ImageView tabMark1;
    private ImageView tabMark2;
    private ImageView tabMark3;
    
    private TextView selectedTab;
    private ImageView selectedMark;
    
    public InvestFragment fragment1;
    public InvestFragment fragment2;
    public InvestFragment fragment3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record);
        
        TextView titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setText(this.getString(R.string.withdraw_record));
        findViewById(R.id.back_btn).setOnClickListener(new WithdrawBackListener(this));
        tab1View = (TextView) findViewById(R.id.tab1);
        tab2View = (TextView) findViewById(R.id.tab2);
        tab3View = (TextView) findViewById(R.id.tab3);
        tabMark1 = (ImageView) findViewById(R.id.tabmark1);
        tabMark2 = (ImageView) findViewById(R.id.tabmark2);
        tabMark3 = (ImageView) findViewById(R.id.tabmark3);
        
        // All marks start hidden; selectTab(1) then shows only the first one.
        tabMark1.setVisibility(View.INVISIBLE);
        tabMark2.setVisibility(View.INVISIBLE);
        tabMark3.setVisibility(View.INVISIBLE);
        
        // Each tag holds the tab's 1-based index, which onClick reads back to pick the tab and the
        // page.
        tab1View.setTag(1);
        tab2View.setTag(2);
        tab3View.setTag(3);
        
        tab1View.setOnClickListener(this);
        tab2View.setOnClickListener(this);
        tab3View.setOnClickListener(this);
        
        selectTab(1);
        initViewPager();
    }
    
    public void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList();
        fragments.add(createFragment(1));
        fragments.add(createFragment(2));
        fragments.add(createFragment(3));
        // The fragments are created once, in page order, and handed to the pager adapter.
        viewPager.setAdapter(new WithdrawPagerAdapter(this, getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new WithdrawPageChangeListener(this));
    }
    
    /**
     * Resets the previous tab to black with its mark hidden, then highlights the new one. An index
     * outside 1 to 3 leaves no tab highlighted.
     */
    final void selectTab(int idx) {
        if(selectedMark != null) {
            selectedMark.setVisibility(View.INVISIBLE);
        }
        if(selectedTab != null) {
            selectedTab.setTextColor(getResources().getColor(R.color.black));
        }
        if(idx == 1) {
            tabMark1.setVisibility(View.VISIBLE);
            selectedMark = tabMark1;
            tab1View.setTextColor(getResources().getColor(R.color.red_color));
            selectedTab = tab1View;
        } else if (idx == 2) {
            tabMark2.setVisibility(View.VISIBLE);
            selectedMark = tabMark2;
            tab2View.setTextColor(getResources().getColor(R.color.red_color));
            selectedTab = tab2View;
        } else if (idx == 3) {
            tabMark3.setVisibility(View.VISIBLE);
            selectedMark = tabMark3;
            tab3View.setTextColor(getResources().getColor(R.color.red_color));
            selectedTab = tab3View;
        }
    }
    
    // Tabs 1, 2 and 3 show the withdraw statuses 1, 3 and 2
    public InvestFragment createFragment(int idx) {
        // Each fragment is created on the first call and cached in its field, so repeat calls
        // return the same instance. Any index other than 1, 2 or 3 returns null.
        InvestFragment f = null;
        switch(idx) {
            case 1:
                if(fragment1 == null) {
                    fragment1 = new WithdrawRecordFragment();
                    Bundle b = new Bundle();
                    // The fragment reads its status from the "extra_withdraw_status" argument.
                    b.putInt("extra_withdraw_status", RecordItem.STATUS_PROCESSING);
                    fragment1.setArguments(b);
                }
                f = fragment1;
                break;
                
            case 2:
                if(fragment2 == null) {
                    fragment2 = new WithdrawRecordFragment();
                    Bundle b = new Bundle();
                    b.putInt("extra_withdraw_status", RecordItem.STATUS_DONE);
                    fragment2.setArguments(b);
                }
                f = fragment2;
                break;
                
            case 3:
                if(fragment3 == null) {
                    fragment3 = new WithdrawRecordFragment();
                    Bundle b = new Bundle();
                    b.putInt("extra_withdraw_status", RecordItem.STATUS_FAILED);
                    fragment3.setArguments(b);
                }
                f = fragment3;
                break;
            default:
                break;
        }
        return f;
    }
     
    @Override
    public void onClick(View view) {
        // Tapping the tab that is already selected does nothing.
        if(selectedTab != view) {
            int tag =  (Integer) view.getTag();
            selectTab(tag);
            // Tags run from 1 and pages from 0; for example, tab 3 opens page 2.
            viewPager.setCurrentItem(tag - 1);
        }
    }
    
    
    @Override
    public void finish() {
        super.finish();
        // Set right after finish() so the closing uses the right_exit animation.
        overridePendingTransition(0, R.anim.right_exit);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the requests tagged with this activity's TAG.
        P2PApplication.getInstance().cancelRequests(TAG);
    }
}
