/*
 * A ScrollView that turns off over-scrolling from each of its constructors, so no edge glow or
 * bounce shows at the ends of its content.
 */
package sd.sdutils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class TransparentScrollView extends ScrollView {

	public TransparentScrollView(Context theContext) {
		super(theContext);
		makeTransparent();
	}

	public TransparentScrollView(Context theContext, AttributeSet theAttrs) {
		super(theContext, theAttrs);
		makeTransparent();
	}

	public TransparentScrollView(Context theContext, AttributeSet theAttrs, int theDefStyle) {
		super(theContext, theAttrs, theDefStyle);
		makeTransparent();
	}

	private void makeTransparent() {
		// setOverScrollMode exists only from Gingerbread on, so older platforms skip the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(OVER_SCROLL_NEVER);
		}
	}
}
