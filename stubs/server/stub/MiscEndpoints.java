// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Home-screen adverts, the version check and the download of the current version's package. */
final class MiscEndpoints {

    private MiscEndpoints() {
    }

    static void register(Map<String, Endpoint> routes, StubState state) {
        routes.put("/advert/query", MiscEndpoints::advertQuery);
        routes.put("/version/check", MiscEndpoints::versionCheck);
    }

    // (nothing) → {list: [{url, imgUrl}]}: both on this server (AdvertFiles serves them)
    private static JSONObject advertQuery(StubRequest r) throws StubError, JSONException {
        JSONArray list = new JSONArray();
        for (StubState.Advert a : r.state.adverts) {
            list.put(new JSONObject().put("url", r.state.baseUrl + a.url).put("imgUrl", r.state.baseUrl + a.imgUrl));
        }
        return new JSONObject().put("list", list);
    }

    // appId, verNo (installed) → VERSION when the current version is newer, else {} (no update);
    // a localUrl that is a path is given as an address on this server (see download)
    private static JSONObject versionCheck(StubRequest r) throws StubError, JSONException {
        StubState.Version v = r.state.version;
        String installed = r.opt("verNo");
        if (!installed.isEmpty() && compareVersions(v.verNo, installed) <= 0) {
            return new JSONObject();
        }
        String localUrl = v.localUrl.startsWith("/") ? r.state.baseUrl + v.localUrl : v.localUrl;
        return new JSONObject().put("verNo", v.verNo).put("content", v.content).put("updateFlag", v.updateFlag)
                .put("osVer", v.osVer).put("localUrl", localUrl).put("marketUrl", v.marketUrl);
    }

    /**
     * GET of the current version's localUrl path: the package file (a stand-in naming the version
     * and its content, not an installable package); any other path under /download/ is 404.
     */
    static void download(HttpExchange exchange, StubState state) throws IOException {
        byte[] body = null;
        String path = exchange.getRequestURI().getPath();
        synchronized (state) {
            if (path.equals(state.version.localUrl)) {
                body = ("beltalin-p2p " + state.version.verNo + "\n" + state.version.content).getBytes(StandardCharsets.UTF_8);
            }
        }
        System.out.println("[stub] " + exchange.getRequestMethod() + " " + path + " -> " + (body == null ? "HTTP 404" : body.length + " bytes"));
        try (OutputStream out = exchange.getResponseBody()) {
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(200, body.length);
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Dotted numeric comparison ("1.10" > "1.9"); non-numeric parts compare as text. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("[.\\-]");
        String[] y = b.trim().split("[.\\-]");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c;
            if (p.matches("\\d+") && q.matches("\\d+")) {
                c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            } else {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
