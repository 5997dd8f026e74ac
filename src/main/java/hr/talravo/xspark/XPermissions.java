/*
 * Static helpers that check runtime permissions and request only those not yet granted. Requests
 * go through ActivityCompat with one fixed request code, so the activity's permission-result
 * callback receives them under that code.
 */
package hr.talravo.xspark;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class XPermissions {
    /**
     * Every request from this class uses this code, so a result cannot show which helper asked for
     * it.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;

    public static boolean hasPermission(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // An empty argument list returns true.
        for (String p : permissions) if (!hasPermission(context, p)) return false;
        return true;
    }

    public static void requestPermissions(Activity context, String... permissions) {
        List<String> notGranedPermissions = new ArrayList<>();
        for (String p : permissions) if (!hasPermission(context, p)) notGranedPermissions.add(p);
        // When everything is already granted, no request is made, so no dialog appears and no
        // result callback follows.
        if (notGranedPermissions.size() > 0) {
            ActivityCompat.requestPermissions(context, notGranedPermissions.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
    }

    public static boolean hasLocationPermissions(Context context) {
        // Either coarse or fine location is enough for this to return true.
        return hasPermission(context, ACCESS_COARSE_LOCATION) || hasPermission(context, ACCESS_FINE_LOCATION);
    }

    public static void requestLocationPermissions(Activity context) {
        requestPermissions(context, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
    }
}
