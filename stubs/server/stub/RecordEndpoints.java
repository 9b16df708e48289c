// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's money records as lists, newest first: the top-ups and withdrawals
 * (/fund/loadRecords) and the whole fund flow by kind (/fund/loadDetails), as the other version's
 * screens load them.
 */
final class RecordEndpoints {

    /** The kinds of records and their names, in the order the fund flow's filter lists them. */
    private static final Map<String, String> KINDS = new LinkedHashMap<>();
    static {
        KINDS.put("recharge", "Top-up");
        KINDS.put("withdraw", "Withdrawal");
        KINDS.put("invest", "Investment");
        KINDS.put("refund", "Refund");
        KINDS.put("reward", "Reward");
        KINDS.put("repayment", "Repayment");
    }

    private RecordEndpoints() {
    }

    static void register(Map<String, Endpoint> routes, StubState state) {
        routes.put("/fund/loadRecords", RecordEndpoints::loadRecords);
        routes.put("/fund/loadDetails", RecordEndpoints::loadDetails);
    }

    // token, userName, type (0 top-ups, 1 withdrawals), status (-1 all; else 1 processing, 2 failed,
    // 3 done), pageNum, pageSize → {recordList: [RECORD], totalNum, totalAmt (failed ones left out)}
    private static JSONObject loadRecords(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        int type = r.intParam("type", -1);
        if (type != 0 && type != 1) {
            throw new StubError(StubError.BAD_PARAM, "Parameter type must be 0 (top-ups) or 1 (withdrawals)");
        }
        String kind = type == 0 ? "recharge" : "withdraw";
        int status = r.intParam("status", -1);
        List<StubState.Record> matching = new ArrayList<>();
        BigDecimal total = StubState.ZERO;
        for (StubState.Record rec : newestFirst(u)) {
            if (rec.kind.equals(kind) && (status < 0 || rec.status == status)) {
                matching.add(rec);
                if (rec.status != StubState.Record.FAILED) {
                    total = total.add(rec.amount);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (StubState.Record rec : TradeEndpoints.page(matching, r.pageNum(), r.pageSize())) {
            list.put(recordJson(rec, false));
        }
        return new JSONObject().put("recordList", list).put("totalNum", matching.size())
                .put("totalAmt", StubState.text(total));
    }

    // token, userName, optional type (a kind of record; absent: all), pageNum, pageSize
    //   → {detailList: [RECORD, amount negative when it left the balance], typeList: [{type, name}]
    //      of the kinds the user has, totalNum}
    private static JSONObject loadDetails(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        String type = r.str("type");
        if (type != null && !KINDS.containsKey(type)) {
            throw new StubError(StubError.BAD_PARAM, "Unknown record type: " + type);
        }
        List<StubState.Record> matching = new ArrayList<>();
        List<String> kinds = new ArrayList<>();
        for (StubState.Record rec : newestFirst(u)) {
            if (type == null || rec.kind.equals(type)) {
                matching.add(rec);
            }
            if (!kinds.contains(rec.kind)) {
                kinds.add(rec.kind);
            }
        }
        JSONArray list = new JSONArray();
        for (StubState.Record rec : TradeEndpoints.page(matching, r.pageNum(), r.pageSize())) {
            list.put(recordJson(rec, true));
        }
        JSONArray types = new JSONArray();
        for (Map.Entry<String, String> k : KINDS.entrySet()) {
            if (kinds.contains(k.getKey())) {
                types.put(new JSONObject().put("type", k.getKey()).put("name", k.getValue()));
            }
        }
        return new JSONObject().put("detailList", list).put("typeList", types).put("totalNum", matching.size());
    }

    private static List<StubState.Record> newestFirst(StubState.User u) {
        List<StubState.Record> list = new ArrayList<>(u.records);
        list.sort(Comparator.comparingLong((StubState.Record rec) -> rec.time).reversed());
        return list;
    }

    private static JSONObject recordJson(StubState.Record rec, boolean signed) throws JSONException {
        boolean out = rec.kind.equals("withdraw") || rec.kind.equals("invest");
        return new JSONObject().put("id", rec.id).put("type", rec.kind).put("typeName", KINDS.get(rec.kind))
                .put("amount", StubState.text(signed && out ? rec.amount.negate() : rec.amount))
                .put("fee", StubState.text(rec.fee)).put("time", StubState.time(rec.time))
                .put("status", rec.status).put("note", rec.note);
    }
}
