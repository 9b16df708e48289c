package fragment;

import com.beltalin.p2p.entity.Investment;
import com.beltalin.p2p.entity.InvestmentImpl;
import com.beltalin.p2p.fragment.BaseFragment;
import com.beltalin.p2p.tast.CallBackListener;

/**
 * Base of the other version's pages that a screen makes with their arguments and shows in its
 * pager (the loan detail's tabs, the withdrawals by state): the program's page fragment, which
 * inflates layoutId() and fills it in initLayout.
 */
public abstract class InvestFragment extends BaseFragment {

	@Override
	public String initContent() {
		return getClass().getSimpleName();
	}

	/**
	 * Asks the server for the loan of the "extra_invest" argument (/loan/show); showLoan gets
	 * it if the page is still on its screen by then.
	 */
	protected void loadLoan() {
		final InvestmentImpl loans = new InvestmentImpl();
		Investment invest = (Investment) getArguments().getSerializable("extra_invest");
		loans.queryInvestmentInfo(invest.getLoanId(), new CallBackListener() {
			@Override
			public void onResponseOK() {
				if (getActivity() != null) {
					showLoan(loans.getInvestment());
				}
			}

			@Override
			public void onResponseErro(int code) {
			}
		}, initContent());
	}

	protected void showLoan(Investment loan) {
	}
}
