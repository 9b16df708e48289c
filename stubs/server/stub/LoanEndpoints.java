// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Loans: the recommended cards, the paged investment list and one loan's detail. */
final class LoanEndpoints {

    private LoanEndpoints() {
    }

    static void register(Map<String, Endpoint> routes, StubState state) {
        routes.put("/loan/queryRecomend", LoanEndpoints::queryRecomend);
        routes.put("/loan/query", LoanEndpoints::query);
        routes.put("/loan/show", LoanEndpoints::show);
    }

    /** Raising loans first, then repaying, completed, failed; seed order within a state. */
    private static List<StubState.Loan> ordered(StubState state) {
        List<StubState.Loan> list = state.loans();
        list.sort(Comparator.comparingInt(l -> l.status == 2 ? 0 : l.status == 3 ? 1 : l.status == 4 ? 2 : 3));
        return list;
    }

    // (nothing) → {recomendList: [LOAN], totalNum}
    private static JSONObject queryRecomend(StubRequest r) throws StubError, JSONException {
        List<StubState.Loan> picked = new ArrayList<>();
        for (StubState.Loan l : ordered(r.state)) {
            if (l.recommend) {
                picked.add(l);
            }
        }
        JSONArray list = new JSONArray();
        for (StubState.Loan l : picked) {
            list.put(r.state.loanJson(l, false));
        }
        return new JSONObject().put("recomendList", list).put("totalNum", picked.size());
    }

    // pageNum, pageSize → {loanList: [LOAN], totalNum}
    private static JSONObject query(StubRequest r) throws StubError, JSONException {
        List<StubState.Loan> all = ordered(r.state);
        JSONArray list = new JSONArray();
        for (StubState.Loan l : TradeEndpoints.page(all, r.pageNum(), r.pageSize())) {
            list.put(r.state.loanJson(l, false));
        }
        return new JSONObject().put("loanList", list).put("totalNum", all.size());
    }

    // loanId (userName optional) → LOAN with investList, investNum, remainderAmt
    private static JSONObject show(StubRequest r) throws StubError, JSONException {
        String loanId = r.require("loanId");
        StubState.Loan loan = r.state.loan(loanId);
        if (loan == null) {
            throw new StubError(StubError.BAD_PARAM, "No such loan: " + loanId);
        }
        return r.state.loanJson(loan, true);
    }
}
