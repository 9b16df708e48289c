/*
 * Sends the app id and current version number to /version/check through BaseTast.exec, parses the
 * reply into a Version and exposes it through getVersion.
 */
package com.beltalin.p2p.entity;

import com.beltalin.p2p.tast.BaseTast;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.tast.TastListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionImpl implements IVersion {
    /**
     * Null until a reply arrives; each reply replaces it with a new Version.
     */
    private Version mVersion;
    
    public VersionImpl(){
        mVersion = null;
    }

    /**
     * 查询版本
     * 
     * @param appId 应用标识
     * @param verNo 当前版本号
     * @param listener 回调函数
     */
    @Override
    public void queryVersion(String appId, String verNo, final CallBackListener listener, String tag) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("appId", appId);
        body.put("verNo", verNo);
        
        BaseTast.exec("/version/check", body, new TastListener() {

            @Override
            public void onResponseErro(int result) {
                if (listener != null) {
                    listener.onResponseErro(result);
                }
            }

            @Override
            public void onResponse(JSONObject jsonObj) {
                if (mVersion != null) {
                    mVersion = null;
                }
                mVersion = new Version();
                try {
                    // Even if init throws, the Version created above stays in mVersion and
                    // onResponseOK fires regardless.
                    mVersion.init(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onResponseOK();
                }
            }

        }, tag);
    }

    @Override
    public Version getVersion() {
        // Null until the first successful reply; an error reply leaves any previous value in
        // place.
        return mVersion;
    }
}
