/*
 * A LinearLayout that paints its own highlight so that stacked rows can look like one rounded
 * card. setTop and setBottom mark the row as first or last, setSelected switches the fill colour,
 * and each setter redraws the view. onDraw picks one of four shapes from these flags and draws a
 * rounded rectangle inset by a 1 dp border with 5 dp corners. A rectangle pushed past an edge
 * hides the corners on that side.
 */
package sd.sdutils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class HalfRoundLinearLayout extends LinearLayout
{
	// Ui-element for LinearLayout with round corners to the bottom / top depending on mTop and mBottom

    private RectF   mRect       = null;
    private Paint   mPaint      = null;
    private float   mBorder     = 0.0f;
    private float   mCorner     = 0.0f;
    private boolean mSelected   = false;
    private boolean mBottom     = false;
    private boolean mTop        = false;

    public HalfRoundLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public HalfRoundLinearLayout(Context context)
    {
        super(context);
        init(context);
    }

    public void setBottom(boolean set)
    {
        this.mBottom = set;
        this.invalidate();
    }

    @Override
    public void setSelected(boolean set)
    {
        this.mSelected = set;
        this.invalidate();
    }

    public void setTop(boolean set)
    {
        this.mTop = set;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas theCanvas)
    {
        super.onDraw(theCanvas);

        if (mTop && mBottom)
        {
            // First and last
        	if (this.mSelected)
        	{
                mPaint.setColor(Color.parseColor("#C6EEFF"));
        	}
        	else
        	{
        	    mPaint.setColor(Color.TRANSPARENT);
        	}

        	// A row that is both first and last gets all four corners rounded.
        	mRect.set(mBorder, mBorder, this.getMeasuredWidth() - mBorder, this.getMeasuredHeight() - mBorder);
        	theCanvas.drawRoundRect(mRect, mCorner, mCorner, mPaint);
        }
        else if (mTop)
        {
            // Top - the rectangle reaches below the view by mCorner, so only the top roundings are visible

        	if (mSelected)
        	{
        		// Selected

        		mPaint.setColor(Color.parseColor("#C6EEFF"));
        		mRect.set(mBorder, mBorder, this.getMeasuredWidth() - mBorder, this.getMeasuredHeight() + mCorner);
        		theCanvas.drawRoundRect(mRect, mCorner, mCorner, mPaint);
        	}
        	else
        	{
        		// Not selected

        		mPaint.setColor(Color.TRANSPARENT);
        		mRect.set(mBorder, mBorder, this.getMeasuredWidth() - mBorder, this.getMeasuredHeight() + mCorner);
        		theCanvas.drawRoundRect(mRect, mCorner, mCorner, mPaint);
        	}
        }
        else if (mBottom)
        {
        	if (mSelected)
        	{
        		// Selected

        		mPaint.setColor(Color.parseColor("#C6EEFF"));
        		// This mirrors the top case: the rectangle starts mCorner above the view, so only
        		// the bottom corners show. With density 2 that is a 2 px border and a 10 px
        		// corner, giving the bounds (2, -10, width-2, height-2).
        		mRect.set(mBorder, -mCorner, this.getMeasuredWidth() - mBorder, this.getMeasuredHeight() - mBorder);
        		theCanvas.drawRoundRect(mRect, mCorner, mCorner, mPaint);
        	}
        	else
        	{
        		// Not selected

        		mPaint.setColor(Color.TRANSPARENT);
        		mRect.set(mBorder, -mCorner, this.getMeasuredWidth() - mBorder, this.getMeasuredHeight() - mBorder);
        		theCanvas.drawRoundRect(mRect, mCorner, mCorner, mPaint);
        	}
        }
        else
        {
        	// Middle

        	if (mSelected)
        	{
        		// Selected

        		mPaint.setColor(Color.parseColor("#C6EEFF"));
        		// A middle row has square corners and no top or bottom inset, so neighbouring rows
        		// join without a gap.
        		mRect.set(mBorder, 0.0f, this.getMeasuredWidth() - mBorder, this.getMeasuredHeight());
        		theCanvas.drawRoundRect(mRect, 0.0f, 0.0f, mPaint);
        	}
        	else
        	{
        		// Not selected

        	    mPaint.setColor(Color.TRANSPARENT);
        		mRect.set(mBorder, 0.0f, this.getMeasuredWidth() - mBorder, this.getMeasuredHeight());
        		theCanvas.drawRoundRect(mRect, 0.0f, 0.0f, mPaint);
        	}
        }
    }

    private void init(Context context)
    {
        DisplayMetrics  displayMetrics = null;

        // A ViewGroup calls onDraw only with a background or with drawing enabled.
        setWillNotDraw(false);

        // Borders
        displayMetrics = context.getResources().getDisplayMetrics();
        // 1 dp is converted to pixels so that the inset matches the screen density.
        mBorder = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);

        // Corners
        displayMetrics = context.getResources().getDisplayMetrics();
        mCorner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);

        // These starting bounds don't matter, since every onDraw branch sets mRect again before
        // drawing.
        mRect  = new RectF(mBorder, -10, 0, 0);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
}
