// Stand-in for the android-wheel library (kankan.wheel.widget), which no package registry serves.
package kankan.wheel.widget.adapters;

/**
 * Items of a wheel as texts, with their text size in sp.
 */
public abstract class AbstractWheelTextAdapter {
	private int mTextSize = 24;

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int theIndex);

	public int getTextSize() {
		return mTextSize;
	}

	public void setTextSize(int theTextSize) {
		mTextSize = theTextSize;
	}
}
