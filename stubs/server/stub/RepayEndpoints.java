// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Repayment plans: a loan's periods, each summed over the repayment schedules of its investments. */
final class RepayEndpoints {

    private RepayEndpoints() {
    }

    static void register(Map<String, Endpoint> routes, StubState state) {
        routes.put("/loan/queryRepayPlan", RepayEndpoints::queryRepayPlan);
    }

    // loanId → {repayList: [INVEST RETURN of the whole loan, one a period], totalNum}; empty
    // until the loan is full (the schedules start then)
    private static JSONObject queryRepayPlan(StubRequest r) throws StubError, JSONException {
        String loanId = r.require("loanId");
        StubState.Loan loan = r.state.loan(loanId);
        if (loan == null) {
            throw new StubError(StubError.BAD_PARAM, "No such loan: " + loanId);
        }
        JSONArray list = new JSONArray();
        int count = loan.investments.isEmpty() ? 0 : loan.investments.get(0).schedule.size();
        for (int i = 0; i < count; i++) {
            BigDecimal corpus = StubState.ZERO;
            BigDecimal interest = StubState.ZERO;
            long due = 0;
            long paid = 0;
            boolean allPaid = true;
            for (StubState.Investment in : loan.investments) {
                StubState.Period p = in.schedule.get(i);
                corpus = corpus.add(p.corpus);
                interest = interest.add(p.interest);
                due = p.due;
                paid = Math.max(paid, p.paidTime);
                allPaid &= p.paidTime != 0;
            }
            list.put(new JSONObject()
                    .put("investAmt", StubState.text(loan.loanAmt))
                    .put("refundWay", String.valueOf(loan.refundWay))
                    .put("status", allPaid ? 1 : 0)
                    .put("overdueStatus", 0)
                    .put("corpusAmt", StubState.text(corpus))
                    .put("interestAmt", StubState.text(interest))
                    .put("serviceFee", "0.00")
                    .put("overdueInterest", "0.00")
                    .put("totalAmt", StubState.text(corpus.add(interest)))
                    .put("periods", (i + 1) + "/" + count)
                    .put("preRepayDate", StubState.date(due))
                    .put("repayDate", allPaid ? StubState.date(paid) : ""));
        }
        return new JSONObject().put("repayList", list).put("totalNum", count);
    }
}
