/*
 * Base for settings objects that persist themselves in SharedPreferences. Subclasses write their
 * fields in doSave, read them in doLoad and set starting values in loadDefaults. The public load
 * methods call loadDefaults before reading, so any key doLoad finds missing keeps its default.
 * Storage is either the activity's private preferences or the app-wide default preferences. Every
 * exception is logged under the "xspark" tag and swallowed, not thrown.
 */
package hr.talravo.xspark;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public abstract class XPreferences {
    /**
     * This class never applies the prefix to keys; it is only stored for subclasses.
     */
    protected String prefix = "";

    public XPreferences() {
        super();
    }

    public XPreferences(String prefix) {
        super();
        this.prefix = prefix;
    }

    abstract protected void doLoad(SharedPreferences preferences);

    abstract protected void doSave(SharedPreferences.Editor prefsEditor);

    abstract public void loadDefaults();

    protected void save(SharedPreferences preferences) {
        if (preferences != null) {
            try {
                SharedPreferences.Editor prefsEditor = preferences.edit();
                doSave(prefsEditor);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, returning no success flag.
                prefsEditor.apply();
            } catch (Exception e) {
                Log.e("xspark", "XPreferences.save", e);
            }
        }
    }

    protected void load(SharedPreferences preferences) {
        if (preferences != null) {
            try {
                doLoad(preferences);
            } catch (Exception e) {
                Log.e("xspark", "XPreferences.load", e);
            }
        }
    }

    public void saveActivity(Activity context) {
        try {
            SharedPreferences preferences = context.getPreferences(Context.MODE_PRIVATE);
            save(preferences);
        } catch (Exception e) {
            Log.e("xspark", "XPreferences.saveActivity", e);
        }
    }

    public void loadActivity(Activity context) {
        try {
            // Defaults are set before reading so that keys never saved keep them; if
            // getPreferences throws, the object is left at its defaults.
            loadDefaults();
            SharedPreferences preferences = context.getPreferences(Context.MODE_PRIVATE);
            load(preferences);
        } catch (Exception e) {
            Log.e("xspark", "XPreferences.loadActivity", e);
        }
    }

    public void saveApp(Context context) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            save(preferences);
        } catch (Exception e) {
            Log.e("xspark", "XPreferences.saveApp", e);
        }
    }

    public void loadApp(Context context) {
        try {
            loadDefaults();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Unlike loadActivity, this calls doLoad directly, so its failures are logged under
            // the loadApp tag rather than load.
            doLoad(preferences);
        } catch (Exception e) {
            Log.e("xspark", "XPreferences.loadApp", e);
        }
    }

    /**
     * Uses the context returned by XApp.context(), so no context needs to be passed in.
     */
    public void saveApp() {
        saveApp(XApp.context());
    }

    public void loadApp() {
        loadApp(XApp.context());
    }
}
