/*
 * Keeps three deep-link strings as a shared preferences singleton; doSave and doLoad map each
 * field to its own key, and a missing key loads as an empty string, the same value loadDefaults
 * sets.
 */
package com.velradex.epix;

import android.content.SharedPreferences;

import hr.talravo.xspark.XPreferences;

public class DeepSettings extends XPreferences
{
    public static final DeepSettings instance = new DeepSettings();

    /**
     * Preference key names; values saved under an old key cannot be read after a rename.
     */
    public static final String ROOT = "deep_root";
    public static final String PARCEL = "deep_parcel";
    public static final String RAW = "deep_link";
    public String root = "";
    public String parcel = "";
    public String raw = "";

    @Override
    public void loadDefaults()
    {
        root = "";
        parcel = "";
        raw = "";
    }

    @Override
    protected void doSave(SharedPreferences.Editor editor)
    {
        editor.putString(ROOT, root);
        editor.putString(PARCEL, parcel);
        editor.putString(RAW, raw);
    }

    @Override
    protected void doLoad(SharedPreferences preferences)
    {
        root = preferences.getString(ROOT, "");
        parcel = preferences.getString(PARCEL, "");
        raw = preferences.getString(RAW, "");
    }

}
