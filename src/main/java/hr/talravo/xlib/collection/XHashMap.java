/*
 * The reverse look-up scans every entry; with repeated values, HashMap's unspecified order picks
 * the key.
 */
package hr.talravo.xlib.collection;

import java.util.HashMap;

public class XHashMap<K, V> extends HashMap<K, V> implements IXMap<K, V> {

	@Override
	public K key(V value) {
		for (Entry<K, V> e : entrySet()) {
			if (value == null ? e.getValue() == null : value.equals(e.getValue())) return e.getKey();
		}
		return null;
	}
}
