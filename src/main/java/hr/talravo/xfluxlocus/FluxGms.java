/*
 * Ties Flux location data to a Google Map. appendGeoMapLayer adds one hidden marker per location
 * and records marker-to-id pairs in a shared IXMap, which the show and hide methods and fromMarker
 * read later. Marker icons come from an XBitmapDescriptorProvider using values stored on each
 * location, and cameraToLocation animates the camera using the location's zoom, bearing and tilt.
 * A layer must be appended before it is shown, because its markers start invisible.
 */
package hr.talravo.xfluxlocus;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import hr.talravo.xflux.Flux;
import hr.talravo.xgms.XBitmapDescriptorProvider;
import hr.talravo.xgms.XGmsUtils;
import hr.talravo.xlib.XType;
import hr.talravo.xlib.collection.IXMap;

public class FluxGms {

    public static void setMarkerIcon(XBitmapDescriptorProvider bitmapProvider, Flux.Location location, Marker marker) {
        // The normal icon reads the "icon" value through configure(0); a null descriptor keeps the
        // marker's current icon.
        BitmapDescriptor icon = bitmapProvider.configure(0).value(location.values.value("icon"));
        if (icon != null) {
            marker.setIcon(icon);
        }
    }

    public static void setMarkerActiveIcon(XBitmapDescriptorProvider bitmapProvider, Flux.Location location, Marker marker) {
        // The active icon reads "aicon" through configure(120) and likewise leaves the icon
        // unchanged when none resolves.
        BitmapDescriptor icon = bitmapProvider.configure(120).value(location.values.value("aicon"));
        if (icon != null) {
            marker.setIcon(icon);
        }
    }

    public static void cameraToLocation(GoogleMap googleMap, Flux.Location mapLocation, LatLng latlng) {
        // Bearing is stored as a string and parsed with XType.stringToFloat; the target comes from
        // the latlng argument, not from mapLocation.
        CameraPosition position = new CameraPosition.Builder()
                .target(latlng)
                .zoom(mapLocation.zoom)
                .bearing(XType.stringToFloat(mapLocation.bearing))
                .tilt(mapLocation.tilt)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    public static void appendGeoMapLayer(GoogleMap map, IXMap<Marker, String> ids, Flux.Locations locations, XBitmapDescriptorProvider bitmapProvider) {
        for (String id : locations.items.keySet()) {
            Flux.Location item = locations.items.get(id);
            // Copies latlng into the location's own values so markerFromStrings can read it, which
            // changes the Flux.Location held by the caller.
            item.values.addValue("latlng", item.latlng);
            // Markers start hidden until showGeoMapLayer reveals them.
            Marker marker = map.addMarker(XGmsUtils.markerFromStrings(item.values).visible(false));
            setMarkerIcon(bitmapProvider, item, marker);
            ids.put(marker, id);
        }
    }

    private static void setGeoMapLayerVisibility(IXMap<Marker, String> ids, Flux.Locations locations, boolean isVisible) {
        // Scans every tracked marker and toggles only those whose id is in this layer, leaving
        // markers of other layers as they are.
        for (Marker marker : ids.keySet()) {
            String markerId = ids.get(marker);
            if (locations.items.containsKey(markerId)) {
                marker.setVisible(isVisible);
            }
        }
    }

    public static void showGeoMapLayer(IXMap<Marker, String> ids, Flux.Locations locations) {
        setGeoMapLayerVisibility(ids, locations, true);
    }

    public static void hideGeoMapLayer(IXMap<Marker, String> ids, Flux.Locations locations) {
        setGeoMapLayerVisibility(ids, locations, false);
    }

    public static Flux.Location fromMarker(Marker marker, IXMap<Marker, String> ids, Flux.LocationLayers store) {
        if (ids.containsKey(marker)) {
            String markerId = ids.get(marker);
            // Layers are searched in the order their map returns them, and the first layer holding
            // the id wins; an untracked marker or an id found in no layer gives null.
            for (Flux.LocationLayer layer : store.items.values()) {
                if (layer.items.containsKey(markerId)) {
                    return layer.items.get(markerId);
                }
            }
        }
        return null;
    }

    public static Flux.Location fromId(String id, Flux.LocationLayers store) {
        // Same layer search as fromMarker, starting directly from an id.
        for (Flux.LocationLayer layer : store.items.values()) {
            if (layer.items.containsKey(id)) {
                return layer.items.get(id);
            }
        }
        return null;
    }
}
