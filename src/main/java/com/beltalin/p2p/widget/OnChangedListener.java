/*
 * Callback interface receiving a boolean check state when it changes.
 */
package com.beltalin.p2p.widget;

public interface OnChangedListener {
	public abstract void OnChanged(boolean checkState);
}
