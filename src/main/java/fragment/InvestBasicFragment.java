package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.Investment;

import net.endlessstudio.xhtmlparser.HtmlParser;

/**
 * The loan detail's first page: the borrower, the risk control, the investors and the unit, as
 * the server has them now. Once the loan no longer raises money, it shows its state and turns
 * the screen's invest button off.
 */
public class InvestBasicFragment extends InvestFragment {
	private TextView description;
	private TextView riskContr;
	private TextView totalNumber;
	private TextView loanUnit;
	private TextView state;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_v2_invest_basic, container, false);
		description = (TextView) v.findViewById(R.id.description);
		riskContr = (TextView) v.findViewById(R.id.riskContr);
		totalNumber = (TextView) v.findViewById(R.id.totalnumber);
		loanUnit = (TextView) v.findViewById(R.id.loanUnit);
		state = (TextView) v.findViewById(R.id.status);
		loadLoan();
		return v;
	}

	@Override
	protected void showLoan(Investment loan) {
		HtmlParser parser = new HtmlParser(null);
		description.setText(loan.getDescription());
		riskContr.setText(loan.getRiskContr());
		totalNumber.setText(parser.parseText(getString(R.string.invest_detail_total_number, loan.getInvestNum())));
		loanUnit.setText(parser.parseText(getString(R.string.invest_detail_loanunit, loan.getLoanUnit())));
		if (loan.getStatus() == Investment.STATUS_ING) {
			state.setVisibility(View.GONE);
			return;
		}
		state.setText(loan.getStatus() == Investment.STATUS_FAILED ? R.string.invest_list_status0
				: loan.getStatus() == Investment.STATUS_BACK_IN ? R.string.invest_list_status3
				: R.string.invest_list_status4);
		state.setVisibility(View.VISIBLE);
		if (getActivity() instanceof InvestStateListener) {
			((InvestStateListener) getActivity()).setInvestEnabled(false);
		}
	}
}
