/*
 * Draws a horizontal row of dots on a translucent dark background, one dot per page, with the
 * active page's dot in its own color. Each dot gets a cell four radii wide, so the preferred size
 * is pages × 4 × dot size wide and 4 × dot size high. onMeasure uses that preferred size where the
 * parent allows, and onDraw centres the row in whatever size the view receives.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class XPageMarkerView extends View {

	/**
	 * A radius, in dp as written here; setDotSize stores it in px.
	 */
	private float fDotSize = 3; // dp
	private int fDensityDpi;
	private int fPages = 5;
	private int fActivePage = 1;
	private int fDotColor = 0xFF888888;
	private int fActiveDotColor = 0xFFFFFFFF;

	private Paint fDotPaint;

	public XPageMarkerView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public XPageMarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public XPageMarkerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		setBackgroundColor(0x66000000);

		fDensityDpi = context.getResources().getDisplayMetrics().densityDpi;

		fDotPaint = new Paint();
		fDotPaint.setStyle(Paint.Style.FILL);
		fDotPaint.setColor(fDotColor);

		setDotSize(fDotSize);
	}

	public void setDotSize(float value) {
		fDotSize = value;
		// Converts dp to px with densityDpi/160. For example, 3 dp at 480 dpi becomes 9 px.
		fDotSize = fDotSize * fDensityDpi / DisplayMetrics.DENSITY_DEFAULT;

		// The measured size follows the dot size and page count.
		requestLayout();
		invalidate();
	}

	public void setDotColor(int value) {
		fDotColor = value;
		invalidate();
	}

	public void setActiveDotColor(int value) {
		fActiveDotColor = value;
		invalidate();
	}

	public void setPages(int value) {
		fPages = value;

		requestLayout();
		invalidate();
	}

	public void setActivePage(int value) {
		fActivePage = value;
		// Values above the page count wrap to 1. Zero or negative values are kept and match no
		// dot, so no dot is highlighted.
		if (fActivePage > fPages)
			fActivePage = 1;
		invalidate();
	}

	public int getActiveWidth() {
		// Equals onMeasure's preferred width. For example, 5 pages at a 9 px radius give 180.
		return (int)(fPages * 4 * fDotSize);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

		int maxHeight = (int)(4 * fDotSize);
		int maxWidth = (int)(fPages * 4 * fDotSize);

		int width;
		int height;

		// EXACTLY takes the parent's size, AT_MOST caps the preferred size, and UNSPECIFIED takes
		// the preferred size.
		if (widthSpecMode == View.MeasureSpec.EXACTLY)
			width = widthSpecSize;
		else if (widthSpecMode == View.MeasureSpec.AT_MOST)
			width = Math.min(maxWidth, widthSpecSize);
		else
			width = maxWidth;

		if (heightSpecMode == View.MeasureSpec.EXACTLY)
			height = heightSpecSize;
		else if (heightSpecMode == View.MeasureSpec.AT_MOST)
			height = Math.min(maxHeight, heightSpecSize);
		else
			height = maxHeight;

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int cy = getHeight() / 2;
		// Example: width 200, 5 pages and a 9 px radius give (200-180)/2 + 18 = 28 for the first
		// centre. The next centres are at 64, 100, 136 and 172.
		float cx = (getWidth() - fPages * fDotSize * 4) / 2 + fDotSize * 2;
		for (int i = 0; i < fPages; ++i) {
			// fActivePage is 1-based while i is 0-based.
			if (i == fActivePage - 1)
				fDotPaint.setColor(fActiveDotColor);
			else
				fDotPaint.setColor(fDotColor);
			canvas.drawCircle(cx, cy, fDotSize, fDotPaint);
			cx += fDotSize * 4;
		}
	}
}
