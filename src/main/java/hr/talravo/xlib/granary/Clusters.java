/*
 * Groups grains into granaries, one per marker pair, each created on its first add.
 */
package hr.talravo.xlib.granary;

import java.util.HashMap;
import java.util.Map;

/**
 * One Granary per (group marker, data marker) pair.
 */
public class Clusters<T extends Grain> {
	
	private final Map<Long, Granary<T>> granaries = new HashMap<>();
	
	private static long key(int gmarker, int dmarker) {
		// gmarker goes in the high 32 bits and dmarker, masked, in the low 32, so a negative
		// dmarker cannot set the high bits; for example, (1, -1) gives 0x1FFFFFFFF.
		return ((long)gmarker << 32) | (dmarker & 0xffffffffL);
	}
	
	public void add(int gmarker, int dmarker, T grain) {
		long key = key(gmarker, dmarker);
		Granary<T> granary = granaries.get(key);
		if (granary == null) {
			granary = new Granary<>();
			granaries.put(key, granary);
		}
		granary.add(grain);
	}
	
	public Granary<T> findGranary(int gmarker, int dmarker) {
		// Null when nothing was added for that pair.
		return granaries.get(key(gmarker, dmarker));
	}
	
	public void clear() {
		granaries.clear();
	}
}
