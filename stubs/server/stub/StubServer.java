// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stub platform server: JSON POSTs on 127.0.0.1, answered with {"code","msg","data"} from
 * the in-memory {@link StubState}. Endpoints live in one class per area; each area registers its
 * paths with one line in {@link #registerEndpoints}.
 *
 * <pre>
 *   StubServer server = StubServer.start(0);          // a free port
 *   String base = server.baseUrl();                    // "http://127.0.0.1:PORT" + "/user/login"
 *   String code = server.lastSmsCode("13800000001");
 *   server.reset();                                    // back to the seed
 *   server.stop();
 * </pre>
 *
 * Run alone: {@code java -cp <classes>:<android-all.jar> stub.StubServer [port]} from the project
 * root (the seed is read from System property p2p.stub.seed, default stubs/seed.json).
 */
public final class StubServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final StubState state;
    private final Map<String, Endpoint> routes;

    private StubServer(HttpServer http, ExecutorService executor, StubState state) {
        this.http = http;
        this.executor = executor;
        this.state = state;
        state.baseUrl = baseUrl();
        Map<String, Endpoint> map = new HashMap<>();
        registerEndpoints(map, state);
        this.routes = Collections.unmodifiableMap(map);
    }

    /** One line per area: a new area file adds its register call here. */
    private static void registerEndpoints(Map<String, Endpoint> routes, StubState state) {
        UserEndpoints.register(routes, state);
        BankEndpoints.register(routes, state);
        TradeEndpoints.register(routes, state);
        LoanEndpoints.register(routes, state);
        MiscEndpoints.register(routes, state);
        RecordEndpoints.register(routes, state);
        V2AccountEndpoints.register(routes, state);
        SignEndpoints.register(routes, state);
        CouponEndpoints.register(routes, state);
        RecommendEndpoints.register(routes, state);
        MessageEndpoints.register(routes, state);
        RepayEndpoints.register(routes, state);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port), seeded from the seed file. */
    public static StubServer start(int port) {
        StubState state = new StubState();
        if (System.getProperty("sun.net.httpserver.nodelay") == null) {
            // Without TCP_NODELAY the JDK server's replies wait ~40 ms for delayed ACKs.
            System.setProperty("sun.net.httpserver.nodelay", "true");
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "p2p-stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer server = new StubServer(http, executor, state);
            http.createContext("/avatar/", exchange -> V2AccountEndpoints.avatar(exchange, state));
            http.createContext("/", server::handle);
            http.createContext("/download/", exchange -> MiscEndpoints.download(exchange, state));
            AdvertFiles.register(http, state);
            http.createContext(SignEndpoints.RULES, SignEndpoints::rules);
            http.setExecutor(executor);
            http.start();
            System.out.println("[stub] P2P stub server at " + server.baseUrl() + " (seed "
                    + StubState.seedPath().toAbsolutePath().normalize() + ")");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stub server on port " + port + ": " + e, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("[stub] stopped " + baseUrl());
    }

    /** Drops all state (users, tokens, codes, investments, records) and reloads the seed. */
    public void reset() {
        synchronized (state) {
            state.reset();
        }
    }

    /** The last SMS code sent to that phone (any purpose), or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            return state.lastSmsCode(phone);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Extra hooks for tests (the app never calls these).

    /** The state itself; lock it (synchronized (server.state())) while reading or changing it. */
    public StubState state() {
        return state;
    }

    /** The small test amount awaiting /bankCard/bindValid for that user, e.g. "0.37", or null. */
    public String pendingBankAmount(String userName) {
        synchronized (state) {
            StubState.User u = state.user(userName);
            return u == null || u.verifyAmount == null ? null : StubState.text(u.verifyAmount);
        }
    }

    /**
     * Ends the review of the user's uploaded card picture now (bankStatus 5, or 6 to overturn a
     * rejection): rejectReason null or "" approves (1), else rejects (6) with that bankReason.
     */
    public void reviewBankCard(String userName, String rejectReason) {
        synchronized (state) {
            StubState.User u = state.user(userName);
            if (u == null || (u.bankStatus != 5 && u.bankStatus != 6)) {
                throw new IllegalStateException("no card picture under review for " + userName);
            }
            state.reviewCard(u, rejectReason == null ? "" : rejectReason);
        }
    }

    /** Every token of the user becomes invalid: its next call that needs a login gets code 3. */
    public void revokeTokens(String userName) {
        synchronized (state) {
            state.revokeTokens(userName);
        }
    }

    /** Moves the server's clock forward (SMS expiry, loan deadlines, card review, repayments). */
    public void advanceClock(long millis) {
        synchronized (state) {
            state.advanceClock(millis);
        }
    }

    /** Replaces the current app version (until reset); a localUrl path, e.g. "/download/x.apk", is on this server. */
    public void setVersion(String verNo, String content, int updateFlag, String localUrl) {
        synchronized (state) {
            state.version.verNo = verNo;
            state.version.content = content;
            state.version.updateFlag = updateFlag;
            state.version.localUrl = localUrl;
        }
    }

    /** The user's money records (recharge, withdraw, invest, refund, reward, repayment), oldest first. */
    public JSONArray records(String userName) {
        synchronized (state) {
            StubState.User u = state.user(userName);
            try {
                return u == null ? new JSONArray() : state.recordsJson(u);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The registered paths, sorted. */
    public java.util.Set<String> paths() {
        return new TreeSet<>(routes.keySet());
    }

    // ---------------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/v1/app/")) {
                path = path.substring("/v1/app".length());
            }
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            StubRequest request = StubRequest.read(exchange, path, state);
            System.out.println("[stub] " + exchange.getRequestMethod() + " " + path + " " + request.logText());
            Endpoint endpoint = routes.get(path);
            if (endpoint == null) {
                System.out.println("[stub]   -> HTTP 404 (no such path)");
                StubReply.send(exchange, 404, StubReply.error(404, "No such path: " + path));
                return;
            }
            JSONObject reply;
            if (request.badBody()) {
                reply = StubReply.error(StubError.BAD_PARAM, "The request body is not a JSON object");
            } else {
                synchronized (state) {
                    state.settle();
                    try {
                        reply = StubReply.ok(endpoint.handle(request));
                    } catch (StubError e) {
                        reply = StubReply.error(e.code, e.getMessage());
                    } catch (JSONException | RuntimeException e) {
                        e.printStackTrace(System.out);
                        reply = StubReply.error(StubError.GENERIC, "Server error: " + e);
                    }
                }
            }
            System.out.println("[stub]   -> code " + reply.optInt("code") + " " + reply.optString("msg"));
            StubReply.send(exchange, 200, reply);
        } catch (IOException | RuntimeException e) {
            System.out.println("[stub]   -> failed: " + e);
            throw e;
        } finally {
            exchange.close();
        }
    }

    /** Port from args[0] (default 8080); prints the base URL and runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println(server.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
