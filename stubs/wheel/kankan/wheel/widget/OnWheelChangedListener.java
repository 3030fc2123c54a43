// Stand-in for the android-wheel library (kankan.wheel.widget), which no package registry serves.
package kankan.wheel.widget;

/**
 * Told when the current item of a wheel changes; the values are item indices.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView theWheel, int theOldValue, int theNewValue);
}
