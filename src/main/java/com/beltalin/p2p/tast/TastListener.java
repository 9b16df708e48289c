/*
 * Receives BaseTast.exec results: a reply object or an error code.
 */
package com.beltalin.p2p.tast;

import org.json.JSONObject;

public interface TastListener {
    public void onResponse(JSONObject jsonobj);
    public void onResponseErro(int code);
}
