package com.beltalin.p2p.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel to pick one of an adapter's items, built on the framework's NumberPicker: the items are
 * its displayed values, the current item its value.
 */
public class WheelView extends NumberPicker {

	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setWrapSelectorWheel(false);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				for (OnWheelChangedListener listener : listeners) {
					listener.onChanged(WheelView.this, oldVal, newVal);
				}
			}
		});
	}

	/**
	 * Shows the adapter's items, from the first; an empty adapter leaves one blank item.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		int count = Math.max(1, adapter.getItemsCount());
		String[] texts = new String[count];
		for (int i = 0; i < count; i++) {
			texts[i] = i < adapter.getItemsCount() ? String.valueOf(adapter.getItemText(i)) : "";
		}
		// The old values may be fewer than the new range allows, so they go first.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(count - 1);
		setDisplayedValues(texts);
		setValue(0);
	}

	/**
	 * The framework picker shows three rows whatever the count, so the count changes nothing.
	 */
	public void setVisibleItems(int count) {
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
}
