package hr.talravo.epixw;

import android.content.SharedPreferences;

import hr.talravo.xspark.XPreferences;

/**
 * Wallpaper state kept between runs: the id of the image shown last.
 */
public class ePixTemporalSettings extends XPreferences {

	public static final String APP_WALLPAPER_ID = "wallpaper_id";

	public static final ePixTemporalSettings instance = new ePixTemporalSettings();

	// never null
	public String wallpaperId = "";

	@Override
	public void loadDefaults() {
		wallpaperId = "";
	}

	@Override
	protected void doSave( SharedPreferences.Editor fs ) {
		fs.putString( APP_WALLPAPER_ID, wallpaperId );
	}

	@Override
	protected void doLoad( SharedPreferences fs ) {
		wallpaperId = fs.getString( APP_WALLPAPER_ID, "" );
	}
}
