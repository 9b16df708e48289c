package com.beltalin.p2p.v2;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * A field's clear button shows while the field holds text; then the next watcher, if any, is told.
 */
public class ClearIconWatcher extends AfterTextWatcher {
    private final Activity activity;
    private final int clearIconId;
    private final TextWatcher next;

    public ClearIconWatcher(Activity activity, int clearIconId) {
        this(activity, clearIconId, null);
    }

    public ClearIconWatcher(Activity activity, int clearIconId, TextWatcher next) {
        this.activity = activity;
        this.clearIconId = clearIconId;
        this.next = next;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.findViewById(clearIconId).setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        if (next != null) {
            next.afterTextChanged(s);
        }
    }
}
