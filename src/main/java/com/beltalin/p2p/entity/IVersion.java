/*
 * Pairs a listener-based version query with getVersion, which takes no callback.
 */
package com.beltalin.p2p.entity;

import com.beltalin.p2p.tast.CallBackListener;

public interface IVersion {
	void queryVersion(String appType, String appVersionId, CallBackListener listenter, String tag);
	
	Version getVersion();
}
