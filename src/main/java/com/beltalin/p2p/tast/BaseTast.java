/*
 * Sends a JSON POST through the application's Volley queue and turns the reply into a TastListener
 * callback. exec first checks connectivity, then adds the current user's token and an os field to
 * the body, puts a leading slash on the path and joins it to Constants.URL_COMMUNICATION. Replies
 * that JSONApi.Analysis accepts go to onResponse with their data object. Rejected replies go to
 * onResponseErro with their code, and no connection or a non-timeout Volley error gives -1. A
 * non-null tag lets cancelPendingRequests drop the request later.
 */
package com.beltalin.p2p.tast;

import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.more.VersionActivity;
import com.beltalin.p2p.util.Constants;
import com.beltalin.p2p.util.JSONApi;
import com.beltalin.p2p.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseTast {
    // Keeps the "network broken" toast from showing more than once every 3 seconds
    private static boolean isShow=false;
    public static void exec(String url, Map<String, String> body, final TastListener tastListener, final String tag) {
        // With no connection and the flag clear, the caller gets onResponseErro(-1) at once and
        // nothing is queued. The no-argument Handler binds to the calling thread's Looper, so exec
        // needs to be called from a thread that has one.
        if (!P2PApplication.getInstance().isNetWorkConn() && !isShow) {
            Util.showToast(P2PApplication.getInstance().getApplicationContext(), R.string.network_broken);
            isShow=true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    isShow=false;
                }
            },3000);
            tastListener.onResponseErro(-1);
            return;
        }
        // A null body is replaced so token and os can still be added; a map passed in by the
        // caller is written into directly.
        if(body==null){
            body=new HashMap<String, String>();
        }
        String token=P2PApplication.getInstance().getCurrentUser().getToken();
        // The token is sent only when it is non-empty and the request is not tagged
        // VersionActivity.TAG.
        if(token!=null&&token.length()>0&&(tag==null||!tag.equals(VersionActivity.TAG))){
            body.put("token",token);
        }
        body.put("os","android");
        JSONObject jsonRequest=new JSONObject(body);

        // For example "user/info" becomes "/user/info", so the full address is
        // Constants.URL_COMMUNICATION followed by "/user/info".
        if(!url.startsWith("/")){
            url="/"+url;
        }
        if (Constants.DEBUG) Log.e("","jsonRequest:"+jsonRequest);
        JsonObjectRequest mJsonObjectRequest=new JsonObjectRequest(Request.Method.POST, Constants.URL_COMMUNICATION+url, jsonRequest,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonobj) {
                        if (Constants.DEBUG) Log.e("","jsonobj:"+jsonobj);
                        if(JSONApi.Analysis(jsonobj)){
                            try {
                                // If the reply has no data object, the whole reply is handed to
                                // onResponse instead.
                                tastListener.onResponse(jsonobj.getJSONObject("data"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                tastListener.onResponse(jsonobj);
                            }

                        }else{
                            try {
                                tastListener.onResponseErro(jsonobj.getInt("code"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout only shows a toast and does not call the listener; every other Volley
                // error reports -1.
                if (error instanceof TimeoutError) {
                    Util.showToast(P2PApplication.getInstance().getApplicationContext(), R.string.network_not_good);
                }else{
                    tastListener.onResponseErro(-1);
                }
            }
        });
        if(tag!=null){
            P2PApplication.getInstance().addToRequestQueue(mJsonObjectRequest, tag);
        }else{
            P2PApplication.getInstance().addToRequestQueue(mJsonObjectRequest);
        }
    }


    public static void exec(String url, Map<String, String> body, final TastListener tastListener) {
        exec(url,body,tastListener,null);
    }
    /**
     * Drops queued requests that were added with the given tag.
     */
    public static void cancelPendingRequests(Object tag)
    {
        P2PApplication.getInstance().cancelPendingRequests(tag);
    }
}
