/*
 * Static helpers that parse "lat,lng" text into a LatLng, build MarkerOptions from a string
 * dictionary, and launch turn-by-turn navigation in the Google Maps app. The three mode strings
 * are the values passed as the navigation mode.
 */
package hr.talravo.xgms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import hr.talravo.xlib.collection.XStringDictionary;

public class XGmsUtils {

    public static String DRIVING = "d";
    public static String WALKING = "w";
    public static String BICYCLING = "b";

    /**
     * Empty text, or text without exactly one comma, yields (0,0). "45.8,15.9" yields latitude
     * 45.8 and longitude 15.9. A part that is not a number throws NumberFormatException.
     */
    public static LatLng latlngFromString(String latlng){
        double lat = 0d, lng = 0d;
        if (latlng.equals("") == false){
            String[] parts = latlng.split(",");
            if (parts.length == 2){
                lat = Double.parseDouble(parts[0]);
                lng = Double.parseDouble(parts[1]);
            }
        }
        return new LatLng(lat, lng);
    }

    /**
     * Reads the latlng, title and description keys of the dictionary.
     */
    public static MarkerOptions markerFromStrings(XStringDictionary strings){
        return new MarkerOptions()
                .position(latlngFromString(strings.value("latlng")))
                .title(strings.value("title"))
                .snippet(strings.value("description"));
    }


    public static void openDirections(Activity activity, LatLng latLng, String mode){
        // Formats the point as "lat,lng" text so both overloads share one intent builder.
        openDirections(activity, latLng.latitude + "," + latLng.longitude, mode);
    }

    public static void openDirections(Activity activity,String coordinatesOrAddress, String mode){
        // Commas are left unencoded so a coordinate pair keeps its plain lat,lng form in the
        // navigation URI.
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Uri.encode(coordinatesOrAddress, ",") + "&mode=" + mode);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Limits the intent to the Google Maps app; startActivity throws ActivityNotFoundException
        // if that app is not installed.
        mapIntent.setPackage("com.google.android.apps.maps");
        activity.startActivity(mapIntent);
    }

}
