// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the platform's reply envelope {"code":0,"msg":"...","data":{...}}: always HTTP 200 for
 * business answers, UTF-8 JSON, never cached (Volley's cache key ignores the body).
 */
public final class StubReply {

    private StubReply() {
    }

    /** The success envelope; data null becomes {} because the app wants an object. */
    public static JSONObject ok(JSONObject data) {
        try {
            JSONObject o = new JSONObject();
            o.put("code", 0);
            o.put("msg", "ok");
            o.put("data", data == null ? new JSONObject() : data);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The error envelope; msg is always a string, without it the app skips its code-3 relogin. */
    public static JSONObject error(int code, String msg) {
        try {
            JSONObject o = new JSONObject();
            o.put("code", code);
            o.put("msg", msg == null || msg.isEmpty() ? "error " + code : msg);
            o.put("data", new JSONObject());
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void send(HttpExchange exchange, int httpStatus, JSONObject envelope) throws IOException {
        byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
