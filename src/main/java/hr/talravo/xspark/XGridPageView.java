/*
 * GridView whose square cell size and column count come from the device's screen size. init reads
 * the minimum and maximum column counts from XML, sets the cell size and uses the maximum count in
 * landscape or square screens and the minimum in portrait, with no stretching. adjustWidth then
 * narrows the layout to exactly that many cells so that center gravity can center them. It must
 * run after the view has layout parameters.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.GridView;

public class XGridPageView extends GridView 
{

	int viewSize = 200;
	int minColumns = 3;
	int maxColumns = 4;

	public XGridPageView(Context context)
	{
		super(context);
		init(context, null, 0);
	}
	
	public XGridPageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs, 0);
	}

	public XGridPageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) 
	{
		if(attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(
					attrs, hr.talravo.xspark.R.styleable.XGridPageView);
	        try 
	        {
	        	 minColumns = a.getInteger(R.styleable.XGridPageView_minColumns, 3);
	        	 maxColumns = a.getInteger(R.styleable.XGridPageView_maxColumns, 4);
	        } 
	        finally 
	        {
	    		a.recycle();
	        }
		}
		
		XDevice device = XDevice.deviceFromContext(context);
		
		viewSize = calculateViewSize(device);
		
		setColumnWidth(viewSize);
		setStretchMode(GridView.NO_STRETCH);
		setGravity(Gravity.CENTER);

		if(device.isLandscape())
		{
            setNumColumns(maxColumns);
		}
		else
		{
            setNumColumns(minColumns);
		}
	}
	
	public int getViewSize()
	{
		return viewSize;
	}
	
	/**
	 * Takes the smaller of shortSide / minColumns and longSide / maxColumns, so the result is the
	 * same in both orientations. For a 1080x1920 screen with 3 and 4 columns, 360 and 480 give
	 * 360. A column count of 0 throws ArithmeticException.
	 */
	public int calculateViewSize(XDevice device)
	{
        int shorter; 
		int longer;
		
		if(device.width > device.height)
		{
			shorter = device.height;
			longer = device.width;
			shorter = shorter/minColumns;
			longer = longer/maxColumns;
			if(longer < shorter)
			{
				shorter = longer;
			}
		}
		else
		{
			shorter = device.width;
			longer = device.height;
			shorter = shorter/minColumns;
			longer = longer/maxColumns;
			if(longer < shorter)
			{
				shorter = longer;
			}
		}
        
        return shorter;
	}
		
	//VERY UGLY HACK TO FORCE center-horizontal WITHOUT STRECH VIEWS
	public void adjustWidth()
	{
		ViewGroup.LayoutParams param = getLayoutParams();
		// Without layout parameters, which means the view is not yet added to a parent, nothing
		// changes.
		if(param == null) 
		{
			return;
		}
		XDevice device = XDevice.deviceFromContext(getContext());
		if(device.isLandscape())
		{
            // With a 360 px cell and 4 columns, the grid becomes 1440 px wide.
            param.width = viewSize * maxColumns;
		}
		else
		{
            param.width = viewSize * minColumns;
		}
        setLayoutParams(param);
	}

	
}
