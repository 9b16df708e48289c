/*
 * Tab host screen with four tabs whose buttons call onTab with their tag, "1" to "4".
 * getInstanceByIndex creates each tab's fragment once and keeps it. Switching hides the current
 * fragment, shows or adds the next, animates left or right by index order, and swaps the tab
 * images between highlighted and normal. mContent and currView track the shown fragment and its
 * button. Back is handled in dispatchKeyEvent as a two-press exit.
 */
package com.beltalin.p2p;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.beltalin.p2p.fragment.BaseFragment;
import com.beltalin.p2p.fragment.HomeFragment;
import com.beltalin.p2p.fragment.InvestFragment;
import com.beltalin.p2p.fragment.MoreFragment;
import com.beltalin.p2p.fragment.UserFragment;

public class P2PTabHome extends BaseFragmentActivity{

	/**
	 * The fragment now shown; switchContent hides it, and onResume forwards to it.
	 */
	private BaseFragment mContent;
	private ImageButton tab1;
	/**
	 * Button of the shown tab; its tag gives the index whose normal image is restored when another
	 * tab is chosen.
	 */
	private ImageButton currView;
    ExampleFragment fragmentE;
    NewFragment fragmentN;
    Button btn1;
    Button btn2;
    Button btn3;
    FragmentManager fragmentManager;
    private long exitTime = 0;
    public BaseFragment mHomeFragment;
    public BaseFragment mInvestFragment;
    public BaseFragment mUserFragment;
    public BaseFragment mMoreFragment;
	@Override
	public void onCreate(Bundle b) {
		// Fragments are not restored from saved state: the home tab below is the one shown.
		super.onCreate(null);
		setContentView(R.layout.activity_learn_fragment);
		fragmentManager = getSupportFragmentManager();
		tab1 = (ImageButton) findViewById(R.id.tab1);
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.left_enter, R.anim.left_exit); 
		mContent =  getInstanceByIndex(1); 
		fragmentTransaction.add(R.id.content, mContent).commit();
		currView = tab1;
		// The first tab starts highlighted to match the home fragment added above.
		currView.setImageResource(getImageResourceH(1));
		
	}
	public void onTab(View v){
		if(v!=currView){
			// Tags must be Strings holding 1 to 4; the index picks both the fragment and the
			// images.
			int checkedId =Integer.parseInt((String) v.getTag());
			
			BaseFragment fragmentTo = getInstanceByIndex(checkedId);
		
			if(fragmentTo!=null){
				switchContent(mContent, fragmentTo);
				int currViewid =Integer.parseInt((String) currView.getTag());
				currView.setBackgroundResource(R.drawable.tab_selector);
				currView.setImageResource(getImageResource(currViewid));
				currView = (ImageButton)v;
				currView.setBackgroundResource(R.drawable.tab_white);
				currView.setImageResource(getImageResourceH(checkedId));
			}
		}
	}
	public void switchContent(BaseFragment from, BaseFragment to) {  
        if (mContent != to) {  
        	mContent = to; 
        	FragmentTransaction transaction;
        	// Example: going from tab 3 to tab 1 gives 3 > 1 and the right animations, while going
        	// from 1 to 3 uses the left ones.
        	if(from.getIndex() <= to.getIndex()){
        		transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.left_enter, R.anim.left_exit);  
        	}else{
        		transaction = fragmentManager.beginTransaction().setCustomAnimations(R.anim.right_enter, R.anim.right_exit);  
        	}
            // Fragments are hidden rather than removed, so each keeps its views and state between
            // switches.
            if (!to.isAdded()) {   
                transaction.hide(from).add(R.id.content, to).commit(); // 隐藏当前的fragment,add下一个到Activity中  
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment,显示下一个  
                // Showing a hidden fragment does not resume it, so onResume is called directly to
                // refresh its content.
                to.onResume();
            } 
        	
        }  
    } 
	@Override
	protected void onResume() {
		super.onResume();
		if(mContent!=null){
			// Passes every resume of the activity to the shown tab, including the reruns
			// BaseFragmentActivity triggers on reconnecting.
			mContent.onResume();
		}
	}
	/**
	 * Indexes 1 to 4 map to home, invest, user and more; setIndex stores the index that
	 * switchContent compares to pick the animation direction.
	 */
	public  BaseFragment getInstanceByIndex(int index){
		BaseFragment fragment = null ; 
		switch (index) {
		case 1:
			if(mHomeFragment==null){
				mHomeFragment = new HomeFragment(); 
			}
			fragment = mHomeFragment;
			break;
		case 2:
			if(mInvestFragment==null){
				mInvestFragment = new InvestFragment(); 	
			}
			fragment = mInvestFragment;
			break;
		case 3:
			if(mUserFragment==null){
				mUserFragment = new UserFragment(); 
			}
			fragment = mUserFragment;
			break;
		case 4:
			if(mMoreFragment==null){
				mMoreFragment = new MoreFragment();
			}
			fragment = mMoreFragment;
			break;

		default:
			break;
		}
		fragment.setIndex(index);
		return fragment;
	}
	
    /**
     * Highlighted icon for the shown tab; an index outside 1 to 4 gets the home icon.
     */
    public int getImageResourceH(int i){
    	
    	int id = R.drawable.tb_index_h;
    	
    	switch (i) {
        case 1:
        	id = R.drawable.tb_index_h;
        	break;
        case 2:
        	id = R.drawable.tb_tz_h;
        	break;
        case 3:
        	id = R.drawable.tb_my_h;
        	break;
        case 4:
        	id = R.drawable.tb_more_h;
        	break;

        default:
        	break;
        }
    	
    	return id;
    }
    /**
     * Normal icon for a tab that is not shown, again defaulting to the home icon.
     */
    public int getImageResource(int i){
    	int id = R.drawable.tab_home_selector;
    	switch (i) {
        case 1:
        	id = R.drawable.tab_home_selector;
        	break;
        case 2:
        	id = R.drawable.tab_invest_selector;
        	break;
        case 3:
        	id = R.drawable.tab_user_selector;
        	break;
        case 4:
        	id = R.drawable.tab_more_selector;
        	break;

        default:
        	break;
        }
    	return id;
    }
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Only the back key-up is handled and consumed here, so the activity's default back
		// handling never sees it; all other events pass to super.
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) 
			{
				Toast.makeText(this, getString(R.string.exitmsg), 2000).show();
				ScreenReceiver.isCurrentApp = false;
			}else{
				Intent i = new Intent();
				i.setAction("action_exit");
				P2PApplication.sendLocalBroadcast(i);
				finish();
			}
			// The time is recorded after either branch. Example: presses at 5000 and 6000 ms are
			// 1000 ms apart and exit, while presses 2500 ms apart only warn again.
			exitTime = System.currentTimeMillis();
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

}
