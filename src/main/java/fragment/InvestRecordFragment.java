package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.adapter.LendAdapter;
import com.beltalin.p2p.entity.Investment;

/**
 * The loan detail's second page: the loan's investments, newest first, as the server has them
 * now (the program's lender list); "none yet" only once the server has answered.
 */
public class InvestRecordFragment extends InvestFragment {
	private ListView list;
	private View emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_layout_invest_lendlist, container, false);
		list = (ListView) v.findViewById(R.id.list);
		emptyView = v.findViewById(R.id.emptyView);
		emptyView.setVisibility(View.GONE);
		loadLoan();
		return v;
	}

	@Override
	protected void showLoan(Investment loan) {
		LendAdapter adapter = new LendAdapter(getActivity());
		adapter.setData(loan.getInvestList());
		list.setAdapter(adapter);
		list.setEmptyView(emptyView);
	}
}
