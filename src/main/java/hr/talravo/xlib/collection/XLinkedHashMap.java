package hr.talravo.xlib.collection;

import java.util.LinkedHashMap;

/**
 * Keeps insertion order, so key() finds the earliest key of a value.
 */
public class XLinkedHashMap<K, V> extends LinkedHashMap<K, V> implements IXMap<K, V> {

	@Override
	public K key(V value) {
		for (Entry<K, V> e : entrySet()) {
			if (value == null ? e.getValue() == null : value.equals(e.getValue())) return e.getKey();
		}
		return null;
	}
}
