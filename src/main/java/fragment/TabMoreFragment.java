package fragment;

/**
 * The other version's more tab: the program's MoreFragment.
 */
public class TabMoreFragment extends com.beltalin.p2p.fragment.MoreFragment {
}
