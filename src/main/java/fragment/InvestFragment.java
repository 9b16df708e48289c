package fragment;

import android.support.v4.app.Fragment;

import com.beltalin.p2p.entity.Investment;
import com.beltalin.p2p.entity.InvestmentImpl;
import com.beltalin.p2p.tast.CallBackListener;

/**
 * Base of the other version's pages that a screen fills with arguments (setArguments) before
 * showing them.
 */
public class InvestFragment extends Fragment {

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
		}, getClass().getSimpleName());
	}

	protected void showLoan(Investment loan) {
	}
}
