// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cash coupons: each has a value and an expiry time; before it the coupon is usable, from it on
 * outdated.
 */
final class CouponEndpoints {

    private CouponEndpoints() {
    }

    static void register(Map<String, Endpoint> routes, StubState state) {
        routes.put("/coupon/load", CouponEndpoints::load);
    }

    /** A new coupon for the user, usable for the given days from now. */
    static StubState.Coupon give(StubState state, StubState.User u, String name, BigDecimal amount, int days) {
        StubState.Coupon c = new StubState.Coupon();
        c.id = String.valueOf(u.coupons.size() + 1);
        c.name = name;
        c.amount = amount;
        c.expires = state.now() + days * StubState.DAY;
        u.coupons.add(c);
        return c;
    }

    // token, userName, status (1 usable, -1 outdated), pageNum, pageSize
    //   → {list: [{id, name, amount, expireDate "yyyy-MM-dd", status 1 | -1}], totalNum}: usable
    //   ones soonest to expire first, outdated ones latest expired first
    private static JSONObject load(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        int status = r.intParam("status", 1);
        if (status != 1 && status != -1) {
            throw new StubError(StubError.BAD_PARAM, "Parameter status must be 1 (usable) or -1 (outdated)");
        }
        long now = r.state.now();
        List<StubState.Coupon> matching = new ArrayList<>();
        for (StubState.Coupon c : u.coupons) {
            if ((c.expires > now) == (status == 1)) {
                matching.add(c);
            }
        }
        Comparator<StubState.Coupon> byExpiry = Comparator.comparingLong(c -> c.expires);
        matching.sort(status == 1 ? byExpiry : byExpiry.reversed());
        JSONArray list = new JSONArray();
        for (StubState.Coupon c : TradeEndpoints.page(matching, r.pageNum(), r.pageSize())) {
            list.put(new JSONObject().put("id", c.id).put("name", c.name).put("amount", StubState.text(c.amount))
                    .put("expireDate", StubState.date(c.expires)).put("status", status));
        }
        return new JSONObject().put("list", list).put("totalNum", matching.size());
    }
}
