// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request as the endpoints see it: the parameters (a JSON body, multipart/form-data parts or
 * form/query fields, all read as strings: the app sends every value as a JSON string, but numbers
 * are accepted too), uploaded files (saved under the state's upload folder), and helpers to read
 * typed values and the logged-in user.
 */
public final class StubRequest {

    /** A file part of a multipart request, already saved to disk. */
    public static final class UploadedFile {
        public final String field;
        public final String fileName;
        public final String contentType;
        public final Path savedAs;
        public final long size;

        UploadedFile(String field, String fileName, String contentType, Path savedAs, long size) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.savedAs = savedAs;
            this.size = size;
        }
    }

    public final String path;
    public final StubState state;
    private final JSONObject params;
    private final Map<String, UploadedFile> files;
    private final String logText;
    private final boolean badBody;

    private StubRequest(String path, StubState state, JSONObject params, Map<String, UploadedFile> files,
            String logText, boolean badBody) {
        this.path = path;
        this.state = state;
        this.params = params;
        this.files = files;
        this.logText = logText;
        this.badBody = badBody;
    }

    /** A request built in code, e.g. by a test calling an endpoint without HTTP. */
    public static StubRequest of(String path, StubState state, JSONObject params) {
        return new StubRequest(path, state, params, Collections.emptyMap(), params.toString(), false);
    }

    /**
     * Reads the exchange's body. Never throws for a bad body: a body that cannot be read gives a
     * request whose {@link #badBody()} is set, so the server can still log it and reply with an
     * error envelope.
     */
    static StubRequest read(HttpExchange exchange, String path, StubState state) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        JSONObject params = new JSONObject();
        Map<String, UploadedFile> files = new LinkedHashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String ct = contentType == null ? "" : contentType.toLowerCase();
        String logText;
        try {
            if (query != null && !query.isEmpty()) {
                putForm(params, query);
            }
            if (ct.startsWith("multipart/")) {
                String boundary = headerParam(contentType, "boundary");
                if (boundary == null) {
                    return bad(path, state, "multipart body without a boundary");
                }
                logText = parseMultipart(body, boundary, params, files, state);
            } else if (ct.startsWith("application/x-www-form-urlencoded")) {
                logText = new String(body, StandardCharsets.UTF_8);
                putForm(params, logText);
            } else {
                String text = new String(body, charsetOf(contentType)).trim();
                logText = text.replace('\n', ' ').replace('\r', ' ');
                if (!text.isEmpty()) {
                    JSONObject json;
                    try {
                        json = new JSONObject(text);
                    } catch (JSONException e) {
                        return bad(path, state, logText);
                    }
                    for (Iterator<String> it = json.keys(); it.hasNext();) {
                        String k = it.next();
                        params.put(k, json.get(k));
                    }
                }
            }
        } catch (JSONException e) {
            return bad(path, state, "unreadable body");
        }
        return new StubRequest(path, state, params, files, logText, false);
    }

    private static StubRequest bad(String path, StubState state, String logText) {
        return new StubRequest(path, state, new JSONObject(), Collections.emptyMap(), logText, true);
    }

    /** True when the body was not a JSON object (or not a readable multipart body). */
    public boolean badBody() {
        return badBody;
    }

    /** The body as one line for the console log (multipart: the parts, files as their size). */
    public String logText() {
        return logText;
    }

    // ---------------------------------------------------------------------------------------
    // Reading values

    /** The value as a string, or null when absent or JSON null. Numbers give their plain text. */
    public String str(String key) {
        if (!params.has(key) || params.isNull(key)) {
            return null;
        }
        Object v = params.opt(key);
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return String.valueOf(d);
            }
            return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(v).trim();
    }

    /** True when the value arrived as a JSON number (not as a string). */
    public boolean isNumber(String key) {
        return params.opt(key) instanceof Number;
    }

    /** The value, or "" when absent. */
    public String opt(String key) {
        String s = str(key);
        return s == null ? "" : s;
    }

    /** A value that must be present and non-empty; else code 2 naming the key. */
    public String require(String key) throws StubError {
        String s = str(key);
        if (s == null || s.isEmpty()) {
            throw new StubError(StubError.BAD_PARAM, "Missing parameter: " + key);
        }
        return s;
    }

    /** An integer value (a string or number); dflt when absent or empty; code 2 when not an integer. */
    public int intParam(String key, int dflt) throws StubError {
        String s = str(key);
        if (s == null || s.isEmpty()) {
            return dflt;
        }
        try {
            return new BigDecimal(s).intValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new StubError(StubError.BAD_PARAM, "Parameter " + key + " must be a whole number: " + s);
        }
    }

    /**
     * A money amount: present, numeric, more than 0 and with at most two decimals (code 2
     * otherwise). Returned with scale 2.
     */
    public BigDecimal amount(String key) throws StubError {
        String s = require(key);
        BigDecimal v;
        try {
            v = new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new StubError(StubError.BAD_PARAM, "The amount is not a number: " + s);
        }
        if (v.signum() <= 0) {
            throw new StubError(StubError.BAD_PARAM, "The amount must be more than 0");
        }
        if (v.stripTrailingZeros().scale() > 2) {
            throw new StubError(StubError.BAD_PARAM, "The amount may have at most two decimals: " + s);
        }
        return v.setScale(2);
    }

    /** pageNum: 1 when absent, at least 1. */
    public int pageNum() throws StubError {
        return Math.max(1, intParam("pageNum", 1));
    }

    /** pageSize: 20 when absent, between 1 and 100. */
    public int pageSize() throws StubError {
        int n = intParam("pageSize", 20);
        return Math.min(100, Math.max(1, n));
    }

    public UploadedFile file(String field) {
        return files.get(field);
    }

    /**
     * The user of the request's token. Missing, unknown or revoked token, or a userName that is
     * not the token's user: code 3 (the app then drops its session and shows the login screen).
     */
    public StubState.User user() throws StubError {
        String token = str("token");
        if (token == null || token.isEmpty()) {
            throw new StubError(StubError.TOKEN, "Please log in first");
        }
        StubState.User u = state.userByToken(token);
        if (u == null) {
            throw new StubError(StubError.TOKEN, "Your login has expired, please log in again");
        }
        String name = str("userName");
        if (name != null && !name.isEmpty() && !name.equalsIgnoreCase(u.userName)) {
            throw new StubError(StubError.TOKEN, "This login belongs to another user, please log in again");
        }
        return u;
    }

    // ---------------------------------------------------------------------------------------
    // Body formats

    private static Charset charsetOf(String contentType) {
        String cs = contentType == null ? null : headerParam(contentType, "charset");
        if (cs != null) {
            try {
                return Charset.forName(cs);
            } catch (RuntimeException e) {
                // fall through to UTF-8
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static String headerParam(String header, String name) {
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + name + "\\s*=\\s*(\"([^\"]*)\"|[^;\\s]*)").matcher(header);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static void putForm(JSONObject params, String form) throws JSONException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.put(k, v);
        }
    }

    private static String parseMultipart(byte[] body, String boundary, JSONObject params,
            Map<String, UploadedFile> files, StubState state) throws IOException, JSONException {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder log = new StringBuilder("multipart{");
        int pos = indexOf(body, delim, 0);
        boolean first = true;
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            } else if (start < body.length && body[start] == '\n') {
                start += 1;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end - 1 >= start && body[end - 1] == '\n') {
                end -= 1;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int contentStart;
            if (headerEnd >= 0 && headerEnd <= end) {
                contentStart = headerEnd + 4;
            } else {
                headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd < 0 || headerEnd > end) {
                    pos = next;
                    continue;
                }
                contentStart = headerEnd + 2;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String disposition = null;
            String partType = null;
            for (String line : headers.split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String hName = line.substring(0, colon).trim();
                String hValue = line.substring(colon + 1).trim();
                if (hName.equalsIgnoreCase("Content-Disposition")) {
                    disposition = hValue;
                } else if (hName.equalsIgnoreCase("Content-Type")) {
                    partType = hValue;
                }
            }
            String name = disposition == null ? null : headerParam(disposition, "name");
            String fileName = disposition == null ? null : headerParam(disposition, "filename");
            int length = Math.max(0, end - contentStart);
            if (name != null) {
                if (!first) {
                    log.append(", ");
                }
                first = false;
                if (fileName != null) {
                    String safe = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                    if (safe.isEmpty()) {
                        safe = "upload";
                    }
                    Path dir = state.uploadDir();
                    Path target = dir.resolve(System.currentTimeMillis() + "-" + state.nextUploadNumber() + "-" + safe);
                    byte[] content = new byte[length];
                    System.arraycopy(body, contentStart, content, 0, length);
                    Files.write(target, content);
                    files.put(name, new UploadedFile(name, fileName, partType, target, length));
                    params.put(name, fileName);
                    log.append(name).append("=<file ").append(fileName).append(", ").append(length).append(" bytes>");
                } else {
                    Charset cs = partType == null ? StandardCharsets.UTF_8 : charsetOf(partType);
                    String value = new String(body, contentStart, length, cs);
                    params.put(name, value);
                    log.append(name).append('=').append(value);
                }
            }
            pos = next;
        }
        return log.append('}').toString();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
