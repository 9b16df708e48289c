package com.beltalin.p2p.entity;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the entities filled from the server's JSON: each key reaches setParam as a string, in
 * the order of the reply. JSON nulls are skipped.
 */
public abstract class JsonSerializable implements Serializable {

	private static final long serialVersionUID = 5281046172350196271L;

	protected abstract void setParam(String key, String value);

	public void init(JSONObject json) throws JSONException {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!json.isNull(key)) {
				setParam(key, json.getString(key));
			}
		}
	}
}
