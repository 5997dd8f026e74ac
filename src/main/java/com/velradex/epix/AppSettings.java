/*
 * Saves and loads app-level preferences: stored locations, the unlocks map owned by ePixModule,
 * ads, subscribed topics and a set of pack ids under the "favorites" key. doSave writes locations
 * and unlocks through XSerializer with an XStringPairs converter, and writes ads and topics as
 * JSON with Gson; doLoad reads them back. subscribeToTopic and unsubscribeFromFirebase change the
 * topic list and save immediately.
 */
package com.velradex.epix;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import hr.talravo.epixw.ePixModule;
import hr.talravo.xlib.collection.XStringPairs;
import hr.talravo.xlib.value.XValue;
import hr.talravo.xspark.XPreferences;
import hr.talravo.xsparks.XSerializer;
import hr.talravo.xsparks.XStreamConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AppSettings extends XPreferences {

    /**
     * Created at class load; AppData registers this instance under the "app" preference key.
     */
    public final static AppSettings instance = new AppSettings();

    public final static String APP_CODE = "app_code";
    /**
     * doLoad falls back to an empty XStringPairs when the stored value is empty or fails to parse.
     */
    public final XValue<XStringPairs> myLocations = new XValue<XStringPairs>();
    /**
     * Keyed by pack id; AppData's pack delete handler removes a deleted pack's entry.
     */
    public final HashMap<String, EpixAd> ads = new HashMap<>();
    public final ArrayList<String> topics = new ArrayList<>();

    public final static String FAVORITES = "favorites";

    public final List<EpixContent.Group> groups = new ArrayList<>();

    /**
     * Saved and loaded under the FAVORITES key.
     */
    public final Set<String> nonFavoritePacks = new LinkedHashSet<>();

    public AppSettings() {
        this.myLocations.instance = new XStringPairs();
    }

    public void loadDefaults() {

    }

    /**
     * The unlocks written here are merged back into ePixModule's map by doLoad.
     */
    protected void doSave(SharedPreferences.Editor ed) {
        XSerializer serializer = new XSerializer.Builder().
                alias(AppSettings.class).
                build();

        XStreamConverter.registerXStringPairsConverter(serializer);
        ed.putString("my_locations", serializer.save(this.myLocations.instance));
        ed.putString("unlocks", serializer.save(ePixModule.instance.data.unlocks));

        Gson gson = new Gson();
        ed.putString("ads", gson.toJson(this.ads,
                new TypeToken<HashMap<String, EpixAd>>() {}.getType()));
        ed.putString("topics", gson.toJson(this.topics));

        ed.putStringSet(FAVORITES, this.nonFavoritePacks);
    }

    /**
     * Missing keys default to "", "{}" and "[]", so a fresh install yields an empty locations map,
     * no ads and no topics. Unlocks are merged with putAll, so entries already in memory survive a
     * reload.
     */
    protected void doLoad(SharedPreferences pref) {
        String unlocksString = pref.getString("unlocks", "");
        String myLocations = pref.getString("my_locations", "");
        XSerializer serializer = new XSerializer.Builder().build();
        if(!myLocations.equals("")) {
            try {
                XStreamConverter.registerXStringPairsConverter(serializer);
                this.myLocations.instance = (XStringPairs)serializer.load(myLocations);
            } catch(Exception ex) {
                this.myLocations.instance = new XStringPairs();
                Log.w("APP", "doLoadPreferences", ex);
            }
        } else {
            this.myLocations.instance = new XStringPairs();
        }
        if (!unlocksString.equals("")) {
            try {
                HashMap<String, String> unlocks = (HashMap<String, String>) serializer.load(unlocksString);
                ePixModule.instance.data.unlocks.putAll(unlocks);
            } catch(Exception ex) {
                Log.w("APP", "doLoadPreferences", ex);
            }
        }

        String adsString = pref.getString("ads", "{}");
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();
        JsonElement adsElement = parser.parse(adsString);
        // Cleared before refilling so that reloading replaces the ads rather than adding to them.
        this.ads.clear();
        this.ads.putAll(gson.fromJson(adsElement,
                new TypeToken<HashMap<String, EpixAd>>() {}.getType()));

        String topicsString = pref.getString("topics", "[]");
        JsonElement topicsElem =  parser.parse(topicsString);
        this.topics.clear();
        this.topics.addAll(Arrays.asList(gson.fromJson(topicsElem, String[].class)));

        this.nonFavoritePacks.clear();
        this.nonFavoritePacks.addAll(pref.getStringSet(FAVORITES, new HashSet<String>()));
    }

    /**
     * Appends and saves at once; topics is a list, so the same topic added twice is stored twice.
     */
    public static void subscribeToTopic(String topic) {
        instance.topics.add(topic);
        instance.saveApp();
    }

    public static void unsubscribeFromFirebase() {
        instance.topics.clear();
        instance.saveApp();
    }
}
