package hr.talravo.xlib.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of key-value pairs; keys may repeat.
 */
public class XPairs<K, V> extends ArrayList<XPairs.Pair<K, V>> {
	
	public static class Pair<K, V> {
		public K key;
		public V value;
		
		public Pair() {
		}
		
		public Pair(K key, V value) {
			this.key = key;
			this.value = value;
		}
	}
	
	public Pair<K, V> add(K key, V value) {
		Pair<K, V> pair = new Pair<K, V>(key, value);
		add(pair);
		return pair;
	}
	
	public List<K> getKeys() {
		List<K> result = new ArrayList<K>(size());
		for (Pair<K, V> pair : this) {
			result.add(pair.key);
		}
		return result;
	}
	
	/**
	 * Called after a pair was changed in place. The pairs hold no derived state, so there is
	 * nothing to update.
	 */
	public void refresh() {
	}
}
