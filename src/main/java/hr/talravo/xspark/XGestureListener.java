/*
 * Turns GestureDetector callbacks into handler calls for four swipe directions, single taps and
 * double taps, each reported only if it is in the Gestures set. onDown remembers the last down
 * event so that onFling can use it when the detector passes a null start event. Swipe thresholds
 * come from the system's touch slop and fling velocity, plus a density-scaled maximum travel
 * distance.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.EnumSet;

public class XGestureListener extends GestureDetector.SimpleOnGestureListener 
{
	private IXGestureHandler _handler;
	protected MotionEvent _lastOnDownEvent = null;
	
	private int _swipeMinDistance = 40;
	/**
	 * Scaled in the constructor: at 480 dpi, 300 * 480 / 160 gives 900 pixels.
	 */
	private int _swipeMaxDistance = 300; // Max travel distance, scaled by density
	private int _swipeMinVelocity = 10;
	private int _densityDpi;
	
	/**
	 * Public and read on every callback, so changes take effect on the next gesture.
	 */
	public EnumSet<XGesture> Gestures;

	public XGestureListener(Context context, IXGestureHandler handler, EnumSet<XGesture> gestures)
	{
		super();
		Gestures = gestures;
		_handler = handler;
        ViewConfiguration vc = ViewConfiguration.get(context); 
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        _densityDpi = displayMetrics.densityDpi;
        _swipeMinDistance = vc.getScaledPagingTouchSlop(); 
        _swipeMaxDistance = _swipeMaxDistance * _densityDpi/DisplayMetrics.DENSITY_DEFAULT;
        _swipeMinVelocity = vc.getScaledMinimumFlingVelocity();		
	}
	
	public XGestureListener(Context context, IXGestureHandler handler)
	{
		this(context, handler, EnumSet.allOf(XGesture.class));
	}

   	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
   	{
   		// Fall back to the last down event when e1 is missing
		if (e1 == null)
		{
			if(_lastOnDownEvent == null) 
			{ 
				return false; 
			}
			else
			{
				e1 = _lastOnDownEvent;
			}
		}
		if(e2 == null){ return false; }

		float dx = Math.abs(e1.getX() - e2.getX());
		float dy = Math.abs(e1.getY() - e2.getY());
		float vX = Math.abs(velocityX);
		float vY = Math.abs(velocityY);
		
		// Check if is making more movement along X or Y
		boolean isMaxX = vX > vY ? true : false; 
		
		// Ignore gestures that travel beyond the max distance
		if(dx > _swipeMaxDistance || dy > _swipeMaxDistance){ return false; }

		// Check if the user has made a valid gesture
        if (isMaxX && vX > _swipeMinVelocity && dx > _swipeMinDistance) 
        {
            if (e1.getX() > e2.getX()) 
            {
            	if(Gestures.contains(XGesture.SwipeLeft))
            	{
            		_handler.SwipeLeft();
            		return true;
            	}
            } 
            else
            {
            	if(Gestures.contains(XGesture.SwipeRight))
            	{
            		_handler.SwipeRight();
            		return true;
            	}
            }
        } 
        else if (vY > _swipeMinVelocity && dy > _swipeMinDistance)
        {
            if (e1.getY() > e2.getY())
            {
            	if(Gestures.contains(XGesture.SwipeUp))
            	{
            		_handler.SwipeUp();
            		return true;
            	}
            }
            else
            {
            	if(Gestures.contains(XGesture.SwipeDown))
            	{
            		_handler.SwipeDown();
            		return true;
            	}
            }
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) 
    {
    	_lastOnDownEvent = e;
        // Returning true is what keeps the detector delivering the rest of the gesture to this
        // listener.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) 
    {
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent e) 
    {
    	if(Gestures.contains(XGesture.DoubleTap))
    	{
    		_handler.DoubleTap();
    		return true;
    	}
    	return false;
    }
    
    @Override
    public boolean onSingleTapUp(MotionEvent e) 
    {
        return false;
    }
    
    /**
     * Fires only after the double-tap timeout has passed, so a single tap never also reports as
     * half of a double tap.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) 
    {
    	if(Gestures.contains(XGesture.SingleTap))
    	{
    		_handler.SingleTap();
    		return true;
    	}
    	return false;
    }
    
    @Override
    public boolean onDoubleTapEvent(MotionEvent e) 
    {
    	return false;
    }
    
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) 
    {
    	return false;
    }

    @Override
    public void onShowPress(MotionEvent e) 
    {
    }
}
