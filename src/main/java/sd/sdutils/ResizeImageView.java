/*
 * An ImageView that, when it holds a drawable, takes the full width its parent offers and derives
 * the height from the drawable's aspect ratio, ignoring the height spec; with no drawable it
 * measures as a plain ImageView.
 */
package sd.sdutils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizeImageView extends ImageView {

	public ResizeImageView(Context theContext) {
		super(theContext);
	}

	public ResizeImageView(Context theContext, AttributeSet theAttributes) {
		super(theContext, theAttributes);
	}

	public ResizeImageView(Context theContext, AttributeSet theAttributes, int theDefStyle) {
		super(theContext, theAttributes, theDefStyle);
	}

	@Override
	protected void onMeasure(int theWidthMeasureSpec, int theHeightMeasureSpec) {
		Drawable image = getDrawable();
		if (image != null) {
			// keep the drawable's aspect ratio for the available width
			int width = MeasureSpec.getSize(theWidthMeasureSpec);
			// Example: a 200x100 drawable at width 300 gives ceil(300*100/200) = 150.
			int height = (int) Math.ceil((float) width * (float) image.getIntrinsicHeight() / (float) image.getIntrinsicWidth());
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(theWidthMeasureSpec, theHeightMeasureSpec);
		}
	}
}
