package hr.talravo.epixw;

import android.content.SharedPreferences;

import hr.talravo.xlib.XType;
import hr.talravo.xspark.XPreferences;
import hr.talravo.xsparks.XSerializer;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps wallpaper settings in one shared instance and stores each id list as a serialized string
 * under its own preference key. doLoad reads the interval and the three lists; doSave writes the
 * three lists.
 */
public class ePixSettings extends XPreferences {

	public static final String APP_WALLPAPER_INTERVAL = "wallpaper_interval";
	public static final String APP_WALLPAPER_CUSTOM = "wallpaper_custom";
	public static final String APP_WALLPAPER_GROUPS = "wallpaper_groups_unchecked";
	public static final String APP_WALLPAPER_IMAGES = "wallpaper_images_unchecked";

	public static final ePixSettings instance = new ePixSettings();
	private XSerializer serializer = new XSerializer();

	// body
	public List<String> wallpaperCustom = new ArrayList<>();
	public List<String> wallpaperGroupsUnchecked = new ArrayList<>();
	public List<String> wallpaperImagesUnchecked = new ArrayList<>();
	public int wallpaperInterval = 0;

	@Override
	public void loadDefaults() {
		wallpaperInterval = 0;
	}

	@Override
	protected void doSave(SharedPreferences.Editor fs) {
		fs.putString(APP_WALLPAPER_CUSTOM, serializer.trySave(wallpaperCustom));
		fs.putString(APP_WALLPAPER_GROUPS, serializer.trySave(wallpaperGroupsUnchecked));
		fs.putString(APP_WALLPAPER_IMAGES, serializer.trySave(wallpaperImagesUnchecked));
	}

	@Override
	protected void doLoad(SharedPreferences fs) {
		// The interval is stored as a string and is read with 0 passed as the fallback.
		wallpaperInterval = XType.stringToInt(fs.getString(APP_WALLPAPER_INTERVAL, "0"), 0);
		// A missing key gives the empty-list string, and a null result from tryLoad is replaced by
		// a new empty list, so the lists are never null after loading.
		String str = fs.getString(APP_WALLPAPER_CUSTOM, "<list/>");
		if ((wallpaperCustom = (List<String>) serializer.tryLoad(str)) == null) {
			wallpaperCustom = new ArrayList<>();
		}
		str = fs.getString(APP_WALLPAPER_GROUPS, "<list/>");
		if ((wallpaperGroupsUnchecked = (List<String>) serializer.tryLoad(str)) == null) {
			wallpaperGroupsUnchecked = new ArrayList<>();
		}
		str = fs.getString(APP_WALLPAPER_IMAGES, "<list/>");
		if ((wallpaperImagesUnchecked = (List<String>) serializer.tryLoad(str)) == null) {
			wallpaperImagesUnchecked = new ArrayList<>();
		}
	}
}
