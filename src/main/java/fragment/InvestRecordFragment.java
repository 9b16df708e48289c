package fragment;

import android.view.View;
import android.widget.ListView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.adapter.LendAdapter;
import com.beltalin.p2p.entity.Investment;

/**
 * The loan detail's second page: the loan's investments, newest first, as the server has them
 * now (the program's lender list).
 */
public class InvestRecordFragment extends InvestFragment {
	private ListView list;

	@Override
	public int layoutId() {
		return R.layout.fragment_layout_invest_lendlist;
	}

	@Override
	public void initLayout(View v) {
		list = (ListView) v.findViewById(R.id.list);
		list.setEmptyView(v.findViewById(R.id.emptyView));
		loadLoan();
	}

	@Override
	protected void showLoan(Investment loan) {
		LendAdapter adapter = new LendAdapter(getActivity());
		adapter.setData(loan.getInvestList());
		list.setAdapter(adapter);
	}
}
