// Stand-in for the android-wheel library (kankan.wheel.widget), which no package registry serves.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] mItems;

	public ArrayWheelAdapter(Context theContext, T[] theItems) {
		mItems = theItems;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public CharSequence getItemText(int theIndex) {
		return mItems[theIndex].toString();
	}
}
