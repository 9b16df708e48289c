package fragment;

/**
 * The other version's home tab: the program's HomeFragment.
 */
public class TabHomeFragment extends com.beltalin.p2p.fragment.HomeFragment {
}
