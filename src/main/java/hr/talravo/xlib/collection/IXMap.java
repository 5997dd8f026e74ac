package hr.talravo.xlib.collection;

import java.util.Map;

public interface IXMap<K, V> extends Map<K, V> {
	/**
	 * Reverse look-up: the first key mapped to value, or null.
	 */
	K key(V value);
}
