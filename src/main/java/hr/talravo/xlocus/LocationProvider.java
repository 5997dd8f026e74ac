package hr.talravo.xlocus;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * The device location from LocationManager, without waiting: callers ask from the UI thread.
 */
public class LocationProvider implements LocationListener {

    private final LocationManager manager;

    public LocationProvider(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The best last known fix of the enabled providers: the newest one, or the more accurate of two taken within
     * minTime ms of each other. When no provider knows a fix yet, the providers are asked for updates (minTime ms,
     * minDistance m) until one arrives, so a later call finds it. null when there is no fix or no permission.
     */
    public Location getLocation(long minTime, float minDistance) {
        if (manager == null)
            return null;
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && isBetter(location, best, minTime))
                    best = location;
            }
            if (best == null) {
                for (String provider : manager.getProviders(true))
                    manager.requestLocationUpdates(provider, minTime, minDistance, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    private static boolean isBetter(Location location, Location best, long minTime) {
        if (best == null)
            return true;
        long delta = location.getTime() - best.getTime();
        if (Math.abs(delta) <= minTime)
            return location.getAccuracy() < best.getAccuracy();
        return delta > 0;
    }

    @Override
    public void onLocationChanged(Location location) {
        // one fresh fix is enough: the next getLocation finds it as the last known one
        manager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
