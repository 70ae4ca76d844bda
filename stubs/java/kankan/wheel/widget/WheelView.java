/*
 * Replacement for the android-wheel library's WheelView (not served): a small picker that lists its adapter's
 * items in a scrolling column; the current item is highlighted, and tapping an item makes it current and tells
 * the changing listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends ScrollView {
	private final LinearLayout items;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private int current;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		addView(items);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		items.removeAllViews();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			TextView item = new TextView(getContext());
			item.setText(adapter.getItemText(i));
			item.setGravity(Gravity.CENTER);
			item.setPadding(0, 24, 0, 24);
			final int index = i;
			item.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			items.addView(item);
		}
		// This resets to item 0 and fires listeners on a change; android-wheel's setViewAdapter
		// keeps the current item.
		setCurrentItem(0);
	}

	public void setCurrentItem(int index) {
		// Any index is taken, even one out of range; android-wheel ignores an index outside its
		// items.
		int old = current;
		current = index;
		for (int i = 0; i < items.getChildCount(); i++) {
			TextView item = (TextView) items.getChildAt(i);
			item.setBackgroundColor(i == index ? 0xFFE6F7EC : Color.TRANSPARENT);
			item.setTextColor(i == index ? 0xFF35BE66 : 0xFF666666);
		}
		if (old != index) {
			for (OnWheelChangedListener listener : listeners) listener.onChanged(this, old, index);
		}
	}

	public int getCurrentItem() {
		return current;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}
}
