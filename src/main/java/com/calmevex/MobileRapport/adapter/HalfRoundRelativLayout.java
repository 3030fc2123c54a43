package com.calmevex.MobileRapport.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that fills itself with a rounded rectangle whose top edge lies above the view, so
 * only the bottom corners show as round.
 */
public class HalfRoundRelativLayout extends RelativeLayout {

	private RectF mRect = null;
	private Paint mPaint = null;
	private float mBorder = 0.0f;
	private float mCorner = 0.0f;

	/**********************************************************************************************
	 * Constructor
	 **********************************************************************************************/
	public HalfRoundRelativLayout(Context theContext) {
		super(theContext);

		init(theContext);
	}

	/**********************************************************************************************
	 * Constructor
	 **********************************************************************************************/
	public HalfRoundRelativLayout(Context theContext, AttributeSet theAttrs) {
		super(theContext, theAttrs);

		init(theContext);
	}

	/**********************************************************************************************
	 * On draw
	 **********************************************************************************************/
	@Override
	protected void onDraw(Canvas theCanvas) {
		// The fill is drawn after super.onDraw, so it lies over the background and below the
		// children. A ViewGroup only calls onDraw when it has a background or drawing has been
		// enabled, as init does.
		super.onDraw(theCanvas);

		// Zeichenbereich setzen, obere Ecken ausserhalb
		mRect.set(mBorder, -mCorner, this.getMeasuredWidth() - mBorder, this.getMeasuredHeight() - mBorder);

		// Inhalt Füllen
		theCanvas.drawRoundRect(mRect, mCorner, mCorner, mPaint);

	}

	/**********************************************************************************************
	 * Initialisieren
	 **********************************************************************************************/
	private void init(Context theContext) {

		setWillNotDraw(false);

		// This gives a 1 dp inset on the left, right and bottom, which is 3 px at density 3.0.
		mBorder = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, theContext.getResources().getDisplayMetrics());

		// This serves both as the corner radius and as the amount the top edge is moved up, which
		// hides the top corners.
		mCorner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, theContext.getResources().getDisplayMetrics());

		// Gewählte Canvas-Area
		mRect = new RectF(mBorder, -10, 0, 0);

		// Paint
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		mPaint.setColor(Color.parseColor("#FFF2B5"));
	}

}
