// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One path of the stub server. It runs while holding the lock of the server's {@link StubState},
 * returns the reply's "data" object (never null: {} when there is nothing to say) or throws a
 * {@link StubError} for a business error.
 */
@FunctionalInterface
public interface Endpoint {
    JSONObject handle(StubRequest request) throws StubError, JSONException;
}
