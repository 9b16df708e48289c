// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Daily sign-in: a user signs in once a day (the server's day). Each sign-in earns a cash coupon,
 * a bigger one on every seventh day of a run of consecutive days. The rules page that ruleUrl
 * names is served by this server too.
 */
final class SignEndpoints {

    /** Signing in a second time the same day. */
    static final int SIGNED_TODAY = 120;
    static final BigDecimal DAILY_REWARD = new BigDecimal("2.00");
    static final BigDecimal SEVENTH_DAY_REWARD = new BigDecimal("10.00");
    static final int REWARD_VALID_DAYS = 30;
    static final String RULES = "/sign/rules";

    private SignEndpoints() {
    }

    static void register(Map<String, Endpoint> routes, StubState state) {
        routes.put("/sign/sign", SignEndpoints::sign);
        routes.put("/sign/getSignInfo", SignEndpoints::getSignInfo);
    }

    /** The rules page (GET RULES), on this server so that ruleUrl points at it. */
    static void rules(HttpExchange exchange) throws IOException {
        System.out.println("[stub] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        try {
            byte[] body = String.format("<html><head><meta charset=\"utf-8\"><title>Sign-in rules</title></head><body>"
                    + "<h3>Sign-in rules</h3><p>Sign in once a day. Each sign-in earns a %s yuan cash coupon, and "
                    + "every seventh day in a row a %s yuan one. Coupons are valid for %d days.</p></body></html>",
                    DAILY_REWARD, SEVENTH_DAY_REWARD, REWARD_VALID_DAYS).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    // token, userName → {signStatus: 1 signed today / 0 not yet, date: today "yyyy-MM-dd",
    //   records: {"yyyy-MM-dd": days in a row reached that day, ...} (every day signed), ruleUrl}
    private static JSONObject getSignInfo(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        LocalDate today = today(r.state);
        JSONObject records = new JSONObject();
        for (Map.Entry<String, Integer> e : u.signs.entrySet()) {
            records.put(e.getKey(), e.getValue());
        }
        return new JSONObject().put("signStatus", u.signs.containsKey(today.toString()) ? 1 : 0)
                .put("date", today.toString()).put("records", records).put("ruleUrl", r.state.baseUrl + RULES);
    }

    // token, userName → {signDays: days in a row up to today, reward: the coupon's value}; code 120
    //   when already signed in today
    private static JSONObject sign(StubRequest r) throws StubError, JSONException {
        StubState.User u = r.user();
        LocalDate today = today(r.state);
        if (u.signs.containsKey(today.toString())) {
            throw new StubError(SIGNED_TODAY, "You have already signed in today");
        }
        int days = 1;
        for (LocalDate d = today.minusDays(1); u.signs.containsKey(d.toString()); d = d.minusDays(1)) {
            days++;
        }
        u.signs.put(today.toString(), days);
        BigDecimal reward = days % 7 == 0 ? SEVENTH_DAY_REWARD : DAILY_REWARD;
        CouponEndpoints.give(r.state, u, "Sign-in reward", reward, REWARD_VALID_DAYS);
        return new JSONObject().put("signDays", days).put("reward", StubState.text(reward));
    }

    /** The server's date, in this machine's time zone as StubState.date gives it. */
    static LocalDate today(StubState state) {
        return Instant.ofEpochMilli(state.now()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
