package wheel;

import android.content.Context;

import com.beltalin.p2p.widget.wheel.WheelViewAdapter;

import model.FundFilterItem;

/**
 * The names of the fund flow's filter items, for the wheel.
 */
public class FilterWheelAdapter implements WheelViewAdapter {

	private final FundFilterItem[] items;

	public FilterWheelAdapter(Context context, FundFilterItem[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return items[index].getName();
	}
}
