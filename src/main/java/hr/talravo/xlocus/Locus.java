package hr.talravo.xlocus;

import android.location.Location;

/**
 * Location text forms: "lat,lng" for the app's location strings, and EXIF GPS values.
 */
public class Locus {

    /**
     * "lat,lng" without spaces, the form the map code reads; "" for no location.
     */
    public static String locationToString(Location location) {
        if (location == null)
            return "";
        return location.getLatitude() + "," + location.getLongitude();
    }

    /**
     * EXIF rational text "d/1,m/1,s*1000/1000" of the absolute value; the sign goes to the Ref tags.
     */
    public static String decimalToDms(double value) {
        value = Math.abs(value);
        int degrees = (int) value;
        value = (value - degrees) * 60;
        int minutes = (int) value;
        value = (value - minutes) * 60;
        int seconds = (int) Math.round(value * 1000);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }

    public static String latitudeRef(double latitude) {
        return latitude < 0 ? "S" : "N";
    }

    public static String longitudeRef(double longitude) {
        return longitude < 0 ? "W" : "E";
    }
}
