/* Replacement for the android-wheel library's OnWheelChangedListener (not served): told when the wheel's item changes. */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
