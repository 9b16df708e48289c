// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Money: charging, withdrawing, fees, investing, the user's investments and their repayment
 * schedules, and the fund statistics.
 */
final class TradeEndpoints {

    private TradeEndpoints() {
    }

    static void register(Map<String, Endpoint> routes, StubState state) {
        routes.put("/trade/recharge", TradeEndpoints::recharge);
        routes.put("/trade/carryOut", TradeEndpoints::carryOut);
        routes.put("/trade/queryFee", TradeEndpoints::queryFee);
        routes.put("/trade/invest", TradeEndpoints::invest);
        routes.put("/trade/queryInvest", TradeEndpoints::queryInvest);
        routes.put("/trade/queryReceivedPayment", TradeEndpoints::queryReceivedPayment);
        routes.put("/fund/countTrade", TradeEndpoints::countTrade);
    }

    // token, userName, rechargeAmt, optional tradePwd → USER (cashBalance up); needs a usable card (bankStatus 1)
    private static JSONObject recharge(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        checkTradePwd(r, u);
        BigDecimal amount = r.amount("rechargeAmt");
        if (u.bankStatus != 1) {
            throw new StubError(StubError.BANK_CARD_STATE, "Please bind a bank card before charging");
        }
        BigDecimal max = new BigDecimal(u.maxAmt.isEmpty() ? "0" : u.maxAmt);
        if (max.signum() > 0 && amount.compareTo(max) > 0) {
            throw new StubError(StubError.OVER_LIMIT,
                    "The amount is over the bank's single charge limit of " + u.maxAmt);
        }
        BigDecimal fee = r.state.feeFor("recharge_fee", amount);
        if (fee.compareTo(amount) >= 0) {
            throw new StubError(StubError.BAD_PARAM, "The amount must be more than the fee of " + StubState.text(fee));
        }
        u.cashBalance = u.cashBalance.add(amount).subtract(fee);
        r.state.record(u, "recharge", amount, fee, "from card " + u.bankCardNo);
        return r.state.userJson(u, r.str("token"));
    }

    // token, userName, carryOutAmt, optional tradePwd → USER (cashBalance down); the fee is taken from
    // the payout, which is made a day later (StubState.settle)
    private static JSONObject carryOut(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        checkTradePwd(r, u);
        BigDecimal amount = r.amount("carryOutAmt");
        if (u.bankStatus != 1 && u.bankStatus != 4 && u.bankStatus != 5 && u.bankStatus != 6) {
            throw new StubError(StubError.BANK_CARD_STATE, "Please add and verify a bank card before withdrawing");
        }
        if (amount.compareTo(u.cashBalance) > 0) {
            throw new StubError(StubError.INSUFFICIENT_BALANCE,
                    "Insufficient balance: " + StubState.text(u.cashBalance) + " available");
        }
        BigDecimal fee = r.state.feeFor("withdraw_fee", amount);
        if (fee.compareTo(amount) >= 0) {
            throw new StubError(StubError.BAD_PARAM, "The amount must be more than the fee of " + StubState.text(fee));
        }
        u.cashBalance = u.cashBalance.subtract(amount);
        StubState.Record withdrawal = r.state.record(u, "withdraw", amount, fee, "to card " + u.bankCardNo
                + ", paid out " + StubState.text(amount.subtract(fee)));
        withdrawal.status = StubState.Record.PROCESSING;
        return r.state.userJson(u, r.str("token"));
    }

    /** A request that carries the pay password (tradePwd, MD5) needs the user's trade password. */
    private static void checkTradePwd(StubRequest r, StubState.User u) throws StubError {
        String pwd = r.str("tradePwd");
        if (pwd == null) {
            return;
        }
        if (u.tradePwdMd5 == null) {
            throw new StubError(StubError.WRONG_TRADE_PASSWORD, "Please set a trade password first");
        }
        if (!u.tradePwdMd5.equalsIgnoreCase(pwd)) {
            throw new StubError(StubError.WRONG_TRADE_PASSWORD, "Wrong trade password");
        }
    }

    // feeCode (withdraw_fee | recharge_fee) → {type, rate, minValue, maxValue, minFee, maxFee}
    private static JSONObject queryFee(StubRequest r) throws StubError, JSONException {
        String code = r.require("feeCode");
        StubState.Fee f = r.state.fee(code);
        if (f == null) {
            throw new StubError(StubError.BAD_PARAM, "Unknown fee code: " + code);
        }
        String min = f.minValue.stripTrailingZeros().toPlainString();
        String max = f.maxValue.stripTrailingZeros().toPlainString();
        return new JSONObject().put("feeCode", f.feeCode).put("type", f.type)
                .put("rate", f.rate.stripTrailingZeros().toPlainString())
                .put("minValue", min).put("maxValue", max).put("minFee", min).put("maxFee", max);
    }

    // token, userName, loanId, investAmt (whole number) → {investId, cashBalance, remainderAmt, status}
    private static JSONObject invest(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        String loanId = r.require("loanId");
        BigDecimal amount = r.amount("investAmt");
        StubState.Loan loan = r.state.loan(loanId);
        if (loan == null) {
            throw new StubError(StubError.LOAN_NOT_INVESTABLE, "No such loan: " + loanId);
        }
        if (loan.status != 2) {
            throw new StubError(StubError.LOAN_NOT_INVESTABLE, "This loan is not open for investment");
        }
        if (amount.stripTrailingZeros().scale() > 0) {
            throw new StubError(StubError.BAD_PARAM, "The investment must be a whole amount");
        }
        BigDecimal rest = loan.rest();
        if (amount.compareTo(rest) > 0) {
            throw new StubError(StubError.LOAN_NOT_INVESTABLE,
                    "Only " + rest.stripTrailingZeros().toPlainString() + " of this loan is left");
        }
        if (loan.loanUnit > 1 && amount.remainder(BigDecimal.valueOf(loan.loanUnit)).signum() != 0
                && amount.compareTo(rest) != 0) {
            throw new StubError(StubError.BAD_PARAM, "The investment must be a multiple of " + loan.loanUnit);
        }
        if (amount.compareTo(u.cashBalance) > 0) {
            throw new StubError(StubError.INSUFFICIENT_BALANCE,
                    "Insufficient balance: " + StubState.text(u.cashBalance) + " available");
        }
        StubState.Investment in = r.state.invest(u, loan, amount);
        return new JSONObject().put("investId", in.investId).put("cashBalance", StubState.text(u.cashBalance))
                .put("remainderAmt", loan.status == 2 ? loan.rest().intValue() : 0).put("status", loan.status);
    }

    // token, userName, pageNum, pageSize, status (1 raising, 2 repaying, 3 finished)
    //   → {investList: [LOAN + investId, investAmt, investTime], totalNum}
    private static JSONObject queryInvest(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        int status = r.intParam("status", -1);
        List<StubState.Investment> matching = new ArrayList<>();
        for (StubState.Investment in : r.state.investmentsOf(u.userName)) {
            int loanStatus = r.state.loan(in.loanId).status;
            int bucket = loanStatus == 2 ? 1 : loanStatus == 3 ? 2 : 3;
            if (status < 0 || status == bucket) {
                matching.add(in);
            }
        }
        JSONArray list = new JSONArray();
        for (StubState.Investment in : page(matching, r.pageNum(), r.pageSize())) {
            JSONObject o = r.state.loanJson(r.state.loan(in.loanId), false);
            o.put("investId", in.investId);
            o.put("investAmt", StubState.text(in.amount));
            o.put("investTime", StubState.time(in.time));
            list.put(o);
        }
        return new JSONObject().put("investList", list).put("totalNum", matching.size());
    }

    // token, userName, investId, pageNum, pageSize → {receivedList: [INVEST RETURN], totalNum}
    private static JSONObject queryReceivedPayment(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        String investId = r.require("investId");
        StubState.Investment in = r.state.investment(investId);
        if (in == null || !in.userName.equalsIgnoreCase(u.userName)) {
            throw new StubError(StubError.BAD_PARAM, "No such investment: " + investId);
        }
        StubState.Loan loan = r.state.loan(in.loanId);
        JSONArray list = new JSONArray();
        for (StubState.Period p : page(in.schedule, r.pageNum(), r.pageSize())) {
            JSONObject o = new JSONObject();
            o.put("investAmt", StubState.text(in.amount));
            o.put("refundWay", String.valueOf(loan.refundWay));
            o.put("status", p.paidTime != 0 ? 1 : 0);
            o.put("overdueStatus", 0);
            o.put("corpusAmt", StubState.text(p.corpus));
            o.put("interestAmt", StubState.text(p.interest));
            o.put("serviceFee", "0.00");
            o.put("overdueInterest", "0.00");
            o.put("totalAmt", StubState.text(p.corpus.add(p.interest)));
            o.put("periods", p.index + "/" + p.count);
            o.put("preRepayDate", StubState.date(p.due));
            o.put("repayDate", p.paidTime != 0 ? StubState.date(p.paidTime) : "");
            o.put("totalNum", in.schedule.size());
            list.put(o);
        }
        return new JSONObject().put("receivedList", list).put("totalNum", in.schedule.size());
    }

    // token, userName → {profitAmt, corpusAmt2, interestAmt2, investAmt, rewardAmt}
    private static JSONObject countTrade(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        BigDecimal invested = StubState.ZERO;
        BigDecimal corpusToCollect = StubState.ZERO;
        BigDecimal interestToCollect = StubState.ZERO;
        BigDecimal interestEarned = StubState.ZERO;
        BigDecimal rewards = StubState.ZERO;
        for (StubState.Investment in : r.state.investmentsOf(u.userName)) {
            StubState.Loan loan = r.state.loan(in.loanId);
            if (loan.status == 0) {
                continue; // refunded
            }
            invested = invested.add(in.amount);
            rewards = rewards.add(in.reward);
            if (loan.status == 2) {
                corpusToCollect = corpusToCollect.add(in.amount);
            }
            for (StubState.Period p : in.schedule) {
                if (p.paidTime == 0) {
                    corpusToCollect = corpusToCollect.add(p.corpus);
                    interestToCollect = interestToCollect.add(p.interest);
                } else {
                    interestEarned = interestEarned.add(p.interest);
                }
            }
        }
        return new JSONObject()
                .put("profitAmt", StubState.text(interestEarned.add(rewards)))
                .put("corpusAmt2", StubState.text(corpusToCollect))
                .put("interestAmt2", StubState.text(interestToCollect))
                .put("investAmt", StubState.text(invested))
                .put("rewardAmt", StubState.text(rewards));
    }

    static <T> List<T> page(List<T> all, int pageNum, int pageSize) {
        int from = (pageNum - 1) * pageSize;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }
}
