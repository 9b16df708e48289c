package fragment;

/**
 * The other version's account tab: the program's UserFragment.
 */
public class TabAssetFragment extends com.beltalin.p2p.fragment.UserFragment {
}
