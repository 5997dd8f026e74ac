/*
 * Converts between string maps and Bundles: toBundle stores each entry as a string, and fromBundle
 * reads every key back as a Parcelable cast to the given class, so a Parcelable of another class
 * makes cast throw ClassCastException.
 */
package com.velradex.epix;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class CollectionUtils {
    public static Bundle toBundle(Map<String, String> collection) {
        final Bundle result = new Bundle();
        for(String key : collection.keySet()) {
            result.putString(key, collection.get(key));
        }
        return result;
    }

    public static <T extends Parcelable> Map<String, T> fromBundle(Bundle bundle, Class<T> cls) {
        final Map<String, T> result = new HashMap<>();
        for(String key : bundle.keySet()) {
            result.put(key, cls.cast(bundle.getParcelable(key)));
        }
        return result;
    }
}
