package fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the other version's tab pages (and, through com.beltalin.p2p.fragment.BaseFragment, of
 * the program's). The tab screen tells its current page when it is shown again and when it is
 * hidden, which its base screen does when the network comes back and when it goes: a page shown
 * again reloads as its onResume does, a hidden one pauses.
 */
public class BaseTabFragment extends Fragment {

	public void onPageShown() {
		onResume();
	}

	public void onPageHidden() {
		onPause();
	}
}
