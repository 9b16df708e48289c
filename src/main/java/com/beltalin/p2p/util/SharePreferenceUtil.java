/*
 * Stores Serializable values in SharedPreferences as strings made by Util.serializeObject and
 * reads them back with Util.deserializeObject. Reads return null when the key is missing, the
 * stored string is empty, or deserializing fails; writes commit at once and return whether the
 * commit succeeded.
 */
package com.beltalin.p2p.util;

import android.content.SharedPreferences;

import java.io.IOException;
import java.io.Serializable;

public class SharePreferenceUtil {
	public static Serializable getCachedRuntimeData(SharedPreferences sSharedPreferences, String tag) {
		// A missing key gives null; an empty stored string is also treated as no value below.
		String serializeString = sSharedPreferences.getString(tag, null);
		Serializable returned = null;

		try {
			if (serializeString != null && serializeString.length() > 0) {
				returned = Util.deserializeObject(serializeString);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returned;
	};

	public static boolean putCachedRuntimeData(SharedPreferences sSharedPreferences, String tag, Serializable data) {
		boolean editCommitted = false;

		try {
			String serializeString = Util.serializeObject(data);
			SharedPreferences.Editor editor = sSharedPreferences.edit();
			editor.putString(tag, serializeString);

			// commit writes synchronously and returns false if the write fails; an IOException
			// while serializing also returns false.
			editCommitted = editor.commit();
		} catch (IOException e1) {
			e1.printStackTrace();

			editCommitted = false;
		}

		return editCommitted;
	}
}
