package hr.talravo.xlib.granary;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Grains sorted by language marker, then by id, in the order they were added. Each id holds the
 * list of its qualified variants.
 */
public class Granary<T extends Grain> {
	
	public static class GrainList<T> extends ArrayList<T> {
	}
	
	public final Map<Integer, Map<String, GrainList<T>>> buckets = new LinkedHashMap<>();
	
	public void add(T grain) {
		Map<String, GrainList<T>> bucket = buckets.get(grain.lgId());
		if (bucket == null) {
			bucket = new LinkedHashMap<>();
			buckets.put(grain.lgId(), bucket);
		}
		
		GrainList<T> list = bucket.get(grain.id());
		if (list == null) {
			list = new GrainList<>();
			bucket.put(grain.id(), list);
		}
		list.add(grain);
	}
	
	/**
	 * The variant of id in language lg that best fits qu, or null. There is no fallback to another
	 * language.
	 */
	public T findGrain(int lg, String id, String qu) {
		Map<String, GrainList<T>> bucket = buckets.get(lg);
		if (bucket == null) return null;
		
		GrainList<T> list = bucket.get(id);
		if (list == null) return null;
		
		return Qualifiers.matchQualifier(list, qu);
	}
}
