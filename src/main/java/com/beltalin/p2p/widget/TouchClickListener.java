package com.beltalin.p2p.widget;

/**
 * A touch on an ImageTouchView that barely moved.
 */
public interface TouchClickListener {
	void onClick();
}
