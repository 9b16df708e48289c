package fragment;

/**
 * The other version's loan-list tab: the program's InvestFragment.
 */
public class TabInvestFragment extends com.beltalin.p2p.fragment.InvestFragment {
}
