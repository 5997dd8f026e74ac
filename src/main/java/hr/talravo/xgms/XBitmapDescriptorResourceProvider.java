/*
 * Maps a key to a drawable of the same name in the app's package and wraps it as a marker icon.
 * When no such drawable exists, it falls back to the parent's tinted default marker, and the
 * keyless value() always gives that default.
 */
package hr.talravo.xgms;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class XBitmapDescriptorResourceProvider extends XBitmapDescriptorProvider  {

    private Resources resources;
    private String packageName = "";

    public XBitmapDescriptorResourceProvider(Context context) {
        this.packageName = context.getPackageName();
        this.resources = context.getResources();
    }

    @Override
    public BitmapDescriptor value(String key) {
        // getIdentifier returns 0 when no drawable has that name, which selects the fallback.
        int image = resources.getIdentifier(key,"drawable", packageName);
        if(image == 0) {
            return  BitmapDescriptorFactory.defaultMarker(hue);
        } else {
            return BitmapDescriptorFactory.fromResource(image);
        }
    }
}
