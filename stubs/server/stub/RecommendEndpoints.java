// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Referral records: the users who registered with this user's referral code, which is the user's
 * name or phone number, given as "recommend" to /user/regist.
 */
final class RecommendEndpoints {

    private RecommendEndpoints() {
    }

    static void register(Map<String, Endpoint> routes, StubState state) {
        routes.put("/recommend/load", RecommendEndpoints::load);
    }

    // token, userName, pageNum, pageSize → {list: [{userName, phone (both partly hidden),
    //   registerTime "yyyy-MM-dd HH:mm:ss", invested 1 | 0}], totalNum}, newest first
    private static JSONObject load(StubRequest r) throws StubError, JSONException {
        StubState.User me = r.user();
        List<StubState.User> referred = new ArrayList<>();
        for (StubState.User u : r.state.users()) {
            if (u != me && !u.recommend.isEmpty()
                    && (u.recommend.equalsIgnoreCase(me.userName) || u.recommend.equals(me.phone))) {
                referred.add(u);
            }
        }
        Collections.reverse(referred);
        JSONArray list = new JSONArray();
        for (StubState.User u : TradeEndpoints.page(referred, r.pageNum(), r.pageSize())) {
            list.put(new JSONObject().put("userName", hide(u.userName, 2, 2)).put("phone", hide(u.phone, 3, 4))
                    .put("registerTime", StubState.time(u.created))
                    .put("invested", r.state.investmentsOf(u.userName).isEmpty() ? 0 : 1));
        }
        return new JSONObject().put("list", list).put("totalNum", referred.size());
    }

    /** The first and last characters kept, the ones between as '*' ("13800000002" → "138****0002"). */
    static String hide(String s, int head, int tail) {
        if (s.length() <= head + tail) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(s.substring(s.length() - tail)).toString();
    }
}
