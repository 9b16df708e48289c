package repay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beltalin.p2p.R;
import com.beltalin.p2p.adapter.ReceiveRecordAdapter;
import com.beltalin.p2p.entity.InvestReturn;
import com.beltalin.p2p.entity.Investment;
import com.beltalin.p2p.tast.BaseTast;
import com.beltalin.p2p.tast.TastListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import data.InvestReturnItem;
import fragment.InvestFragment;

/**
 * The loan detail's third page: the loan's repayment plan, one row a period (the program's
 * repayment table). The plan exists once the loan is full; until then the page says so, once the
 * server has answered.
 */
public class InvestRepayFragment extends InvestFragment {
	private ListView list;
	private View emptyView;
	private ReceiveRecordAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_v2_invest_repay, container, false);
		list = (ListView) v.findViewById(R.id.list);
		emptyView = v.findViewById(R.id.emptyView);
		adapter = new ReceiveRecordAdapter(getActivity());
		list.setAdapter(adapter);
		queryRepayPlan();
		return v;
	}

	/**
	 * Asks the server for the plan of the "extra_invest" loan (/loan/queryRepayPlan): its
	 * periods, each the sum over the loan's investments.
	 */
	private void queryRepayPlan() {
		Map<String, String> body = new HashMap<String, String>();
		body.put("loanId", ((Investment) getArguments().getSerializable("extra_invest")).getLoanId());
		BaseTast.exec("/loan/queryRepayPlan", body, new TastListener() {
			@Override
			public void onResponse(JSONObject json) {
				ArrayList<InvestReturn> plan = new ArrayList<InvestReturn>();
				JSONArray periods = json.optJSONArray("repayList");
				try {
					for (int i = 0; periods != null && i < periods.length(); i++) {
						InvestReturnItem period = new InvestReturnItem();
						period.init(periods.getJSONObject(i));
						plan.add(period);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.setData(plan);
				list.setEmptyView(emptyView);
			}

			@Override
			public void onResponseErro(int code) {
			}
		}, getClass().getSimpleName());
	}
}
