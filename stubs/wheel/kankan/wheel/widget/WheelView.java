// Stand-in for the android-wheel library (kankan.wheel.widget), which no package registry serves.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Shows the current item with its neighbours; a vertical drag moves one item per item height.
 */
public class WheelView extends View {
	private AbstractWheelTextAdapter mAdapter = null;
	private int mCurrentItem = 0;
	private boolean mCyclic = false;
	private List<OnWheelChangedListener> mListeners = new ArrayList<OnWheelChangedListener>();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mOffset = 0;
	private float mLastY = 0;

	public WheelView(Context theContext, AttributeSet theAttributes) {
		super(theContext, theAttributes);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void addChangingListener(OnWheelChangedListener theListener) {
		mListeners.add(theListener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int theIndex) {
		setCurrentItem(theIndex, false);
	}

	/**
	 * Ignores an index outside the items unless the wheel is cyclic; the listeners hear of a change.
	 */
	public void setCurrentItem(int theIndex, boolean theAnimated) {
		// theAnimated is ignored, so the change always happens at once, where the library scrolls
		// to the item when it is true.
		if (mAdapter == null || mAdapter.getItemsCount() == 0)
			return;
		int count = mAdapter.getItemsCount();
		if (mCyclic)
			theIndex = (theIndex % count + count) % count;
		if (theIndex < 0 || theIndex >= count || theIndex == mCurrentItem)
			return;
		int old = mCurrentItem;
		mCurrentItem = theIndex;
		for (OnWheelChangedListener listener : mListeners)
			listener.onChanged(this, old, theIndex);
		invalidate();
	}

	public void setCyclic(boolean theCyclic) {
		mCyclic = theCyclic;
		invalidate();
	}

	/**
	 * Keeps the current index as it is, even past the new items.
	 */
	public void setViewAdapter(AbstractWheelTextAdapter theAdapter) {
		mAdapter = theAdapter;
		requestLayout();
		invalidate();
	}

	/**
	 * Sets the paint to the adapter's text size and returns the item height.
	 */
	private int updateTextSize() {
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				mAdapter == null ? 24 : mAdapter.getTextSize(), getResources().getDisplayMetrics()));
		return (int) (mPaint.getTextSize() * 1.8f) + 1;
	}

	@Override
	protected void onMeasure(int theWidthSpec, int theHeightSpec) {
		int itemHeight = updateTextSize();
		float width = 0;
		for (int i = 0; mAdapter != null && i < mAdapter.getItemsCount(); i++)
			width = Math.max(width, mPaint.measureText(mAdapter.getItemText(i).toString()));
		setMeasuredDimension(resolveSize((int) width + itemHeight, theWidthSpec),
				resolveSize(3 * itemHeight, theHeightSpec));
	}

	@Override
	protected void onDraw(Canvas theCanvas) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0)
			return;
		int count = mAdapter.getItemsCount();
		int itemHeight = updateTextSize();
		int half = getHeight() / itemHeight / 2 + 1;
		float baseline = getHeight() / 2f + mOffset - (mPaint.ascent() + mPaint.descent()) / 2;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic)
				index = (index % count + count) % count;
			else if (index < 0 || index >= count)
				continue;
			// Only the item texts are drawn, in black and grey, without the library's centre bar
			// and shading.
			mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			theCanvas.drawText(mAdapter.getItemText(index).toString(), getWidth() / 2f,
					baseline + i * itemHeight, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent theEvent) {
		switch (theEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			mOffset += theEvent.getY() - mLastY;
			int itemHeight = updateTextSize();
			// Dragging down brings the previous item to the middle.
			while (Math.abs(mOffset) >= itemHeight) {
				int step = mOffset > 0 ? -1 : 1;
				mOffset += step * itemHeight;
				setCurrentItem(mCurrentItem + step);
			}
			break;
		default:
			// Releasing drops the remaining offset at once, where the library flings and then
			// settles on the nearest item.
			mOffset = 0;
		}
		mLastY = theEvent.getY();
		invalidate();
		return true;
	}
}
