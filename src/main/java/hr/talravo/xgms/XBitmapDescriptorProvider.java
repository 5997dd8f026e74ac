/*
 * Supplies default Google Maps marker icons tinted by one configurable hue. Both value methods
 * ignore any key and build a fresh default marker from the current hue.
 */
package hr.talravo.xgms;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import hr.talravo.xlib.value.IXValueProvider;

public class XBitmapDescriptorProvider implements IXValueProvider<BitmapDescriptor> {

    protected float hue = 0f;

    /**
     * Returns this so a provider can be built and tinted in one expression; the hue applies to
     * every later value call.
     */
    public IXValueProvider<BitmapDescriptor> configure(float hue){
        this.hue = hue;
        return this;
    }

    @Override
    public BitmapDescriptor value(String key) {
        return BitmapDescriptorFactory.defaultMarker(hue);
    }

    @Override
    public BitmapDescriptor value() {
        return BitmapDescriptorFactory.defaultMarker(hue);
    }
}
