/*
 * Custom view that draws a chevron, two joined line segments centered in its bounds and pointing
 * toward the side chosen by setSide. Sizes are given in dp and converted to pixels with densityDpi
 * / 160. onMeasure asks for a default size based on the side, onSizeChanged rebuilds the segment
 * points for the new bounds, and onDraw draws them. Color, stroke width and side can be changed at
 * runtime, and each setter invalidates.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class XExpanderView extends View 
{
	private Paint fPaint;
	private int fDensityDpi;
	private XSide fSide;
	private int fExpanderWidth;
	private int fExpanderHeight;
	private int strokeWidth = 2;
	/**
	 * Two segments at four floats each, as drawLines expects. Points 1 and 2 are always equal, so
	 * the segments meet at the chevron's tip.
	 */
	private float fPoints[] = new float[8];
	/**
	 * Used when the view is built without XML attributes; with attributes, the XML color is used,
	 * or white if it is missing.
	 */
	private int fColor = Color.GREEN;

	public XExpanderView(Context context) 
	{
		super(context);
		init(context, null, 0);
	}

	public XExpanderView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public XExpanderView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) 
	{
		if(attrs != null)
		{
			TypedArray a = getContext().obtainStyledAttributes(
					attrs, hr.talravo.xspark.R.styleable.XExpanderView);
			fColor = a.getColor(R.styleable.XExpanderView_android_color, Color.WHITE);
			setBackgroundColor(a.getColor(R.styleable.XExpanderView_android_background, 0x66000000));
			a.recycle();
		}
		else
		{
			setBackgroundColor(0x66000000);
		}				
		
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        fDensityDpi = displayMetrics.densityDpi;

		fPaint = new Paint();
		fPaint.setStyle(Paint.Style.FILL);
		fPaint.setColor(fColor);
		// Line thickness is in raw pixels and is not scaled by density.
		fPaint.setStrokeWidth(strokeWidth);
		fPaint.setAntiAlias(true);
		fSide = XSide.Top;
	}
	
	public void setSide(XSide side)
	{
		fSide = side;
		// requestLayout is needed because onMeasure swaps the default width and height by side.
		// The points are rebuilt here too, since onSizeChanged does not run at an unchanged size.
		CalculateSize(getWidth(), getHeight());
		requestLayout();
		invalidate();
	}
	
	public void setColor(int color)
	{
		fColor = color;
		fPaint.setColor(fColor);
		invalidate();
	}
	
	public void setStrokeWidth(int width)
	{
		strokeWidth = width;
		fPaint.setStrokeWidth(strokeWidth);
		invalidate();
	}
	
	/**
	 * The chevron is 32 dp long and 8 dp deep, with its tip on the chosen side. For Top at 320 dpi
	 * in an 80x48 view, width is 64, height is 16, x is 8 and y is 32. This gives the points
	 * (8,32), (40,16), (40,16) and (72,32): the tip points up.
	 */
	private void CalculateSize(int w, int h) 
	{
		switch(fSide)
		{
			case Left:
			{
				fExpanderHeight = fDensityDpi * 32/DisplayMetrics.DENSITY_DEFAULT;
				fExpanderWidth = fDensityDpi * 8/DisplayMetrics.DENSITY_DEFAULT;
				int half = fExpanderHeight/2;
				int x = (w - fExpanderWidth)/2 + fExpanderWidth;
				int y = (h - fExpanderHeight)/2;
				fPoints[0] = x; fPoints[1] = y;
				fPoints[2] = x - fExpanderWidth; fPoints[3] = y + half;
				fPoints[4] = x - fExpanderWidth; fPoints[5] = y + half;
				fPoints[6] = x; fPoints[7] = y + fExpanderHeight;
				break;
			}
			case Right:
			{
				fExpanderHeight = fDensityDpi * 32/DisplayMetrics.DENSITY_DEFAULT;
				fExpanderWidth = fDensityDpi * 8/DisplayMetrics.DENSITY_DEFAULT;
				int half = fExpanderHeight/2;
				int x = (w - fExpanderWidth)/2;
				int y = (h - fExpanderHeight)/2;
				fPoints[0] = x; fPoints[1] = y;
				fPoints[2] = x + fExpanderWidth; fPoints[3] = y + half;
				fPoints[4] = x + fExpanderWidth; fPoints[5] = y + half;
				fPoints[6] = x; fPoints[7] = y + fExpanderHeight;
				break;
			}
			case Top:
			{
				fExpanderWidth = fDensityDpi * 32/DisplayMetrics.DENSITY_DEFAULT;
				fExpanderHeight = fDensityDpi * 8/DisplayMetrics.DENSITY_DEFAULT;
				int half = fExpanderWidth/2;
				int x = (w - fExpanderWidth)/2;
				int y = (h - fExpanderHeight)/2 + fExpanderHeight;
				fPoints[0] = x; fPoints[1] = y;
				fPoints[2] = x + half; fPoints[3] = y - fExpanderHeight;
				fPoints[4] = x + half; fPoints[5] = y - fExpanderHeight;
				fPoints[6] = x + fExpanderWidth; fPoints[7] = y;
				break;
			}
			case Bottom:
			{
				fExpanderWidth = fDensityDpi * 32/DisplayMetrics.DENSITY_DEFAULT;
				fExpanderHeight = fDensityDpi * 8/DisplayMetrics.DENSITY_DEFAULT;
				int half = fExpanderWidth/2;
				int x = (w - fExpanderWidth)/2;
				int y = (h - fExpanderHeight)/2 + fExpanderHeight;
				fPoints[0] = x; fPoints[1] = y - fExpanderHeight;
				fPoints[2] = x + half; fPoints[3] = y;
				fPoints[4] = x + half; fPoints[5] = y;
				fPoints[6] = x + fExpanderWidth; fPoints[7] = y - fExpanderHeight;
				break;
			}
		}
	}
	

    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		CalculateSize(w, h);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) 
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		int w,h;
		
		if(fSide.IsHorizontal())
		{
			h = fDensityDpi * 24/DisplayMetrics.DENSITY_DEFAULT;
			w = fDensityDpi * 40/DisplayMetrics.DENSITY_DEFAULT;
		}
		else
		{
			w = fDensityDpi * 24/DisplayMetrics.DENSITY_DEFAULT;
			h = fDensityDpi * 40/DisplayMetrics.DENSITY_DEFAULT;
		}

		int chosenWidth = w;
		int chosenHeight = h;

		if (widthMode == MeasureSpec.EXACTLY) 
		{
			chosenWidth = widthSize;
		} 
		else if (widthMode == MeasureSpec.AT_MOST)
		{
			chosenWidth = Math.min(w, widthSize);
		}
		
		if (heightMode == MeasureSpec.EXACTLY) 
		{
			chosenHeight = heightSize;
		}
		else if (heightMode == MeasureSpec.AT_MOST) 
		{
			chosenHeight = Math.min(h, heightSize);
		}

		setMeasuredDimension(chosenWidth, chosenHeight);
	}

    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        
		canvas.drawLines(fPoints, fPaint);        
    }
    
}
