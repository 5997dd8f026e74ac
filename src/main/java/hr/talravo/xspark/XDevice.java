/*
 * Collects a snapshot of the display geometry and locale of a Context into public fields, and
 * offers sizing, orientation, language and padding helpers built on them. update, which the
 * constructor runs once, fills every field. The locale helpers read config and lgs, and the
 * geometry helpers read width, height and their dp forms, so after a rotation or locale change the
 * snapshot stays stale until update is called again. setInterfacePadding combines a reflective
 * navigation bar probe with system dimension resources to widen a view's padding on the side the
 * bar occupies.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.os.LocaleList;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowMetrics;

import hr.talravo.xlib.granary.Qualifier;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class XDevice
{
	
	public float scale = 1.0f;
	/**
	 * realWidth and realHeight hold the full window or display size, while width and height hold
	 * the DisplayMetrics size, which can leave out system bars.
	 */
	public int realWidth = 1;
	public int realHeight = 1;
	public int width = 1;
	public int height = 1;
	public int dpWidth = 1;
	public int dpHeight = 1;
	/**
	 * dpBucket is 100 times the density, truncated: a density of 2.625 gives 262.
	 */
	public int dpBucket = 100;
	public String trait = "";
	public String lg = "en";
	public Configuration config;
	
	/**
	 * Stays null below API 24, and preferredLocales then falls back to the single lg language.
	 */
	private LocaleList lgs = null;
	
	public XDevice(Context context)
	{
		update(context);
	}
	
	public void update(Context context)
	{
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final Display defaultDisplay = windowManager != null ? windowManager.getDefaultDisplay() : null;
		DisplayMetrics metrics;
		
		// Without a window manager or display, the resource metrics serve as both the real and the
		// usable size, so they always match on this path.
		if(defaultDisplay == null)
		{
			metrics = context.getResources().getDisplayMetrics();
			realWidth = metrics.widthPixels;
			realHeight = metrics.heightPixels;
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}
		else
		{
			metrics = new DisplayMetrics();
			defaultDisplay.getMetrics(metrics);
			// API 30 and later take the current window bounds; older versions take the display's
			// real size.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				WindowMetrics m = windowManager.getCurrentWindowMetrics();
				realWidth = m.getBounds().width();
				realHeight = m.getBounds().height();
				
			}
			else
			{
				Point size = new Point();
				defaultDisplay.getRealSize(size);
				realWidth = size.x;
				realHeight = size.y;
			}
			
			width = metrics.widthPixels;
			height = metrics.heightPixels;
			// When only the height differs, it is taken from the real size. For example, 1080x2160
			// metrics against a real 1080x2340 make height 2340.
			if(width == realWidth && height != realHeight)
			{
				height = realHeight;
			}
		}
		scale = metrics.density;
		dpBucket = (int)(100.0f * scale);
		// dp sizes truncate: 1080 px at density 2.625 gives dpWidth 411.
		dpWidth = (int)(width / scale);
		dpHeight = (int)(height / scale);
		// config must be set before currentLocale runs on the next line, since that method reads
		// it.
		config = context.getResources().getConfiguration();
		trait = new Qualifier(isPortrait(), dpBucket).qu;
		lg = currentLocale().getLanguage();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			lgs = config.getLocales();
		}
    }

	private boolean useDeviceDefault = true;
	/**
	 * Returns the first preferred language that the collection contains, matching exact language
	 * codes such as "en". When nothing matches, it returns lg even if the collection lacks it.
	 */
	public String findFirstLocale(Collection<String> locales)
	{
		for(String s : preferredLocales())
		{
			if(locales.contains(s))
			{
				return s;
			}
		}
		//fall back to the current language
		return lg;
	}
	
	public Locale currentLocale()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			return config.getLocales().get(0);
		}
		else
		{
			return config.locale;
		}
	}
	
	/**
	 * Only language codes are kept, so regional variants repeat: en-US and en-GB give ["en",
	 * "en"].
	 */
	public List<String> preferredLocales()
	{
		if(!useDeviceDefault)
		{
			return Collections.singletonList(lg);
		}
		
		List<String> result = new ArrayList<>();
		if(lgs != null)
		{
			for(int i = 0; i < lgs.size(); i++)
			{
				result.add(lgs.get(i).getLanguage());
			}
			return result;
		}
		else
		{
			result.add(lg);
			return result;
		}
	}
	
	public int smallSide()
	{
		return width <= height ? width : height;
	}
	
	public int largeSide()
	{
		return width >= height ? width : height;
	}
	
	public int dpSmallSide()
	{
		return dpWidth <= dpHeight ? dpWidth : dpHeight;
	}
		
	public int dpLargeSide()
	{
		return dpWidth >= dpHeight ? dpWidth : dpHeight;
	}

	public boolean isLandscape()
	{
		return width >= height;
	}
	
	public boolean isPortrait()
	{
		return width <= height;
	}
	
	public int dpix(int dp)
	{
		// Rounds half up: dpix(3) at density 1.5 is 4.5 + 0.5, which gives 5.
		return (int)(dp * scale + 0.5f);
	}
	
	/**
	 * Adds to the view's current padding, so each further call grows it again by the bar size.
	 */
	public void setInterfacePadding(View v)
	{
		Rect padding = new Rect(
				v.getPaddingLeft(),
				v.getPaddingTop(),
				v.getPaddingRight(),
				v.getPaddingBottom());
				
		Boolean hasNavBar = hasNavBar();
		// A null probe result is treated the same as no navigation bar.
		if (hasNavBar != null && hasNavBar) {
			// Add the navigation bar size on the side it occupies for the current rotation
			WindowManager windowManager = (WindowManager) v.getContext().getSystemService(Context.WINDOW_SERVICE);
			if(windowManager == null)
			{
				return;
			}
		    switch (windowManager.getDefaultDisplay().getRotation()) {
		        case Surface.ROTATION_90:
		            padding.right += getNavBarWidth(v.getContext());
		            break;
		        case Surface.ROTATION_180:
		            padding.top += getNavBarHeight(v.getContext());
		            break;
		        case Surface.ROTATION_270:
		            // At 270 degrees the bar is padded on the left from API 25 and on the right
		            // before that.
		            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
		            {
		                padding.left += getNavBarWidth(v.getContext());
		            }
		            else {
		                padding.right += getNavBarWidth(v.getContext());
		            }
		            break;
		        default:
		            padding.bottom += getNavBarHeight(v.getContext());
		            break;
		    }
		}
		
		v.setPadding(padding.left, padding.top, padding.right, padding.bottom);
	}
	
	/**
	 * Reaches the window manager service through reflection. It returns true only when the service
	 * reports a bar and the real size differs from the usable size, and null when any listed
	 * reflection error occurs.
	 */
	private Boolean hasNavBar() 
	{

	    IBinder wmBinder;
	    try
	    {
	        Class<?> serviceManager = Class.forName("android.os.ServiceManager");
	        wmBinder = (IBinder) serviceManager.getMethod("getService", String.class).invoke(serviceManager, "window");

            Class<?> wmStub = Class.forName("android.view.IWindowManager$Stub");
            Object wm = wmStub.getMethod("asInterface", IBinder.class).invoke(wmStub, wmBinder);

            return (Boolean) wm.getClass().getMethod("hasNavigationBar").invoke(wm) && (realHeight != height || realWidth != width);
        }
        catch (ClassNotFoundException | ClassCastException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
        {
            // Bail if API changes or can't get the status
            Log.w("YOUR_TAG_HERE", "Couldn't determine whether the device has a navigation bar", e);
        }

        return null;
	}
	
	private int getNavBarWidth(Context context) {
	    return getNavBarDimen(context, "navigation_bar_width");
	}

	private int getNavBarHeight(Context context) {
	    return getNavBarDimen(context, "navigation_bar_height");
	}

	private int getNavBarDimen(Context context, String dimenName) {
	    Resources resources = context.getResources();
	    // Looks up the platform dimension by name and returns its size in pixels, or 0 if no such
	    // resource exists.
	    int resourceId = resources.getIdentifier(dimenName, "dimen", "android");
	    if (resourceId > 0) {
	        return resources.getDimensionPixelSize(resourceId);
	    }
	    return 0;
	}
	
	public static XDevice deviceFromContext(Context context)
	{
		// Reuses the device held by a Context that implements IXDevice; any other Context gets a
		// new snapshot.
		if(context instanceof IXDevice)
		{
			return (((IXDevice)context).device());
		}
		else
		{
			return new XDevice(context);
		}
	}
}
