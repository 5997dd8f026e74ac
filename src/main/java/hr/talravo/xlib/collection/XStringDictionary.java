package hr.talravo.xlib.collection;

import java.util.LinkedHashMap;

/**
 * String values by key, in insertion order. A missing key reads as "". The key "" holds the
 * default value.
 */
public class XStringDictionary extends LinkedHashMap<String, String> {
	public static final String DEFAULT_KEY = "";
	
	public String value(String key) {
		String result = get(key);
		return result == null ? "" : result;
	}
	
	public String value() {
		return value(DEFAULT_KEY);
	}
	
	public void addValue(String key, String value) {
		put(key, value);
	}
	
	public void addValue(String value) {
		put(DEFAULT_KEY, value);
	}
}
