package hr.talravo.xspark;

import android.content.Context;

/**
 * Holds the application context for code that has no context of its own.
 */
public class XApp
{
	public static volatile XApp instance;
	
	public final Context context;
	
	public XApp(Context context)
	{
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Null when no instance has been set yet.
	 */
	public static Context context()
	{
		XApp app = instance;
		return app != null ? app.context : null;
	}
	
	/**
	 * Null is rejected, but an instance already set is kept silently.
	 */
	public static synchronized void setIfNull(XApp app)
	{
		if(app == null)
		{
			throw new IllegalArgumentException("app must not be null.");
		}
		if(instance == null)
		{
			instance = app;
		}
	}
}
