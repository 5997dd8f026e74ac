package hr.talravo.xluna;

import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import hr.talravo.xlocus.Locus;
import hr.talravo.xspark.XApp;

import java.io.IOException;
import java.io.InputStream;

public class LunaExif {
    /**
     * Returns false when the file cannot be opened or saved.
     */
    public static boolean writeGPS(String path, String gpsData) {
        try {
            double lat = 0;
            double lon = 0;
            // Empty input, or anything other than exactly two comma-separated parts, writes 0,0.
            // readGPS output such as "45.8, 15.9" is accepted, because parseDouble ignores the
            // space.
            if(!gpsData.equals("")) {
                String[] s = gpsData.split(",");
                if(s.length == 2) {
                    lat = Double.parseDouble(s[0]);
                    lon = Double.parseDouble(s[1]);
                }
            }
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, Locus.decimalToDms(lat));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, Locus.latitudeRef(lat));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, Locus.decimalToDms(lon));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, Locus.longitudeRef(lon));
            exif.saveAttributes();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String readGPS(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            float[] gpsData = new float[2];
            // getLatLong fills [lat, lon] and returns false when no GPS tags exist. That case,
            // like an unreadable file, yields "".
            if (exif.getLatLong(gpsData)) {
                return String.valueOf(gpsData[0]) + ", " + String.valueOf(gpsData[1]);
            }
        }catch (IOException e){
        }
        return "";
    }

    public static String readGPS(Uri path) {
        // Opened through the content resolver, so a gallery's content Uri works as well as a file Uri.
        // Before API 24 ExifInterface reads only files, so the Uri's path is taken as a file path.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            return readGPS(path.getPath());
        try (InputStream in = XApp.context().getContentResolver().openInputStream(path)) {
            float[] gpsData = new float[2];
            if (new ExifInterface(in).getLatLong(gpsData)) {
                return String.valueOf(gpsData[0]) + ", " + String.valueOf(gpsData[1]);
            }
        } catch (IOException e) {
        }
        return "";
    }
}
