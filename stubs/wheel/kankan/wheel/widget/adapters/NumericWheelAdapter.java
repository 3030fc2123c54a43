// Stand-in for the android-wheel library (kankan.wheel.widget), which no package registry serves.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * The numbers from min to max, both included.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int mMinValue;
	private int mMaxValue;

	public NumericWheelAdapter(Context theContext, int theMinValue, int theMaxValue) {
		mMinValue = theMinValue;
		mMaxValue = theMaxValue;
	}

	@Override
	public int getItemsCount() {
		return mMaxValue - mMinValue + 1;
	}

	@Override
	public CharSequence getItemText(int theIndex) {
		return Integer.toString(mMinValue + theIndex);
	}
}
