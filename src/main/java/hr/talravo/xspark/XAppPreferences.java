package hr.talravo.xspark;

import java.util.HashMap;
import java.util.Map;

/**
 * Named settings groups of the app. Every group lives in the default SharedPreferences, the same
 * file XPreferences.loadApp and saveApp use, so a group saved either way loads back either way.
 */
public class XAppPreferences
{
	/**
	 * The group loadApp and saveApp act on.
	 */
	public static final String APP = "app";
	
	private static final Map<String, XPreferences> groups = new HashMap<>();
	
	/**
	 * Returns true only when key was not registered yet; a repeated add keeps the first group.
	 */
	public static synchronized boolean add(String key, XPreferences prefs)
	{
		if(groups.containsKey(key))
		{
			return false;
		}
		groups.put(key, prefs);
		return true;
	}
	
	/**
	 * An unknown key is ignored.
	 */
	public static void load(String key)
	{
		XPreferences prefs = get(key);
		if(prefs != null)
		{
			prefs.loadApp(XApp.context());
		}
	}
	
	public static void save(String key)
	{
		XPreferences prefs = get(key);
		if(prefs != null)
		{
			prefs.saveApp(XApp.context());
		}
	}
	
	public static void loadApp()
	{
		load(APP);
	}
	
	public static void saveApp()
	{
		save(APP);
	}
	
	private static synchronized XPreferences get(String key)
	{
		return groups.get(key);
	}
}
