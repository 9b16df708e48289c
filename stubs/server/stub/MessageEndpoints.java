// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's messages. The server writes one whenever it moves the user's money (StubState.record:
 * a charge, a withdrawal, an investment, a repayment, a refund or a reward).
 */
final class MessageEndpoints {

    private MessageEndpoints() {
    }

    static void register(Map<String, Endpoint> routes, StubState state) {
        routes.put("/message/loadMessages", MessageEndpoints::loadMessages);
        routes.put("/message/setAllRead", MessageEndpoints::setAllRead);
        routes.put("/message/deleteAll", MessageEndpoints::deleteAll);
    }

    /** Writes the message that tells the user of a money record. */
    static void write(StubState.User u, StubState.Record r) {
        StubState.Message m = new StubState.Message();
        m.id = "M" + r.id;
        m.time = r.time;
        String amount = StubState.text(r.amount) + " yuan";
        String fee = r.fee.signum() > 0 ? " (fee " + StubState.text(r.fee) + " yuan)" : "";
        switch (r.kind) {
        case "recharge":
            m.title = "Charge received";
            m.content = "Your charge of " + amount + fee + " has arrived in your account, " + r.note + ".";
            break;
        case "withdraw":
            m.title = "Withdrawal made";
            m.content = "Your withdrawal of " + amount + fee + " is on its way " + r.note + ".";
            break;
        case "invest":
            m.title = "Investment made";
            m.content = "You invested " + amount + ": " + r.note + ".";
            break;
        case "repayment":
            m.title = "Repayment received";
            m.content = "You were repaid " + amount + ": " + r.note + ".";
            break;
        case "refund":
            m.title = "Investment refunded";
            m.content = amount + " came back to your balance: " + r.note + ".";
            break;
        default:
            m.title = "Reward received";
            m.content = "You received " + amount + ": " + r.note + ".";
            break;
        }
        u.messages.add(m);
    }

    // token, userName, pageNum, pageSize → {list: [{id, title, content, time "yyyy-MM-dd HH:mm:ss",
    //   read 1 | 0}], totalNum}, newest first
    private static JSONObject loadMessages(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        List<StubState.Message> all = new ArrayList<>(u.messages);
        Collections.reverse(all); // messages of the same time: the later written first
        all.sort(Comparator.comparingLong((StubState.Message m) -> m.time).reversed());
        JSONArray list = new JSONArray();
        for (StubState.Message m : TradeEndpoints.page(all, r.pageNum(), r.pageSize())) {
            list.put(new JSONObject().put("id", m.id).put("title", m.title).put("content", m.content)
                    .put("time", StubState.time(m.time)).put("read", m.read ? 1 : 0));
        }
        return new JSONObject().put("list", list).put("totalNum", all.size());
    }

    // token, userName → {}
    private static JSONObject setAllRead(StubRequest r) throws StubError, JSONException {
        for (StubState.Message m : r.user().messages) {
            m.read = true;
        }
        return new JSONObject();
    }

    // token, userName → {}
    private static JSONObject deleteAll(StubRequest r) throws StubError, JSONException {
        r.user().messages.clear();
        return new JSONObject();
    }
}
