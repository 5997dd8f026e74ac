/*
 * Interns qualifier strings into shared Qualifier objects held by the single static instance.
 * Those objects pick the best-matching item for a requested qualifier string, and a separate
 * method picks the best language from a list. The two parse methods rewrite the first bracketed
 * section of a key: {a,b} becomes the chosen qualifier and <x,y> the chosen language. A leading !
 * inside either bracket keeps its text literally.
 */
package hr.talravo.xlib.granary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Qualifiers {
	public static final Qualifiers instance = new Qualifiers();
	
	public Qualifier add(String value) {
		Qualifier q = qualifiers.get(value);
		if (q == null) {
			q = new Qualifier(value);
			qualifiers.put(value, q);
		}
		return  q;
	}
	
	public static <T extends Qualifiable> T matchQualifier(List<T> items, String qs) {
		Qualifier rqu = instance.add(qs);
		
		
		T result = null;
		Qualifier resultu = null;
		for (T item : items) {
			Qualifier fqu = instance.add(item.qu());
			
			// Among items whose qualifier is an element of the request, the first wins. A later
			// one with equal dpi replaces it when the holder has the same orientation but no
			// theme, or has no orientation. A dpi-0 holder is replaced by an item whose dpi is at
			// least the requested one. A dpi-0 item replaces a holder whose dpi is below the
			// requested one.
			if (rqu.isElement(fqu)) {

				if (result == null) {
					result = item;
					resultu = fqu;
				} else if (resultu.dpi == fqu.dpi) {
					if (resultu.ori.equals(fqu.ori)) {
						if ("".equals(resultu.thm)) {
							result = item;
							resultu = fqu;
						}
					} else if ("".equals(resultu.ori)) {
						result = item;
						resultu = fqu;
					}
					
				} else if (resultu.dpi == 0) {
					if (rqu.dpi <= fqu.dpi) {
						result = item;
						resultu = fqu;
					}
				} else if (fqu.dpi == 0) {
					if (resultu.dpi < rqu.dpi) {
						result = item;
						resultu = fqu;
					}
				}
				
			}
		}
		
		return result;
	}
	
	public static String matchLanguage(List<String> lgids, String lg) {
		String result = lgids.get(0);
		
		// An exact match wins; failing that, a listed empty id is the fallback, and otherwise the
		// first id. For [en, , de] with fr the result is empty, and with de it is de.
		if (lgids.size() <= 1) {
			if (result != null) return result;
			return "";
		}
		
		for (String lgid : lgids) {
			if (lgid.equals(lg)) {
				result = lgid;
				break;
			}
			if (lgid.equals("") && !result.equals(lg)) {
				result = lgid;
			}
		}
		
		return result;
	}
	
	public static String parseKeyQualifiers(String id, String qs) {
		instance.add(qs);
		
		int start = id.indexOf("{");
		int end = id.indexOf("}");

		if (start != -1 && end != -1) {
			String qus = id.substring(start + 1, end);
			
			if (qus.startsWith("!")) {
				id = id.substring(0, start) + qus.substring(1) + id.substring(end + 1);

			} else {
				String[] curqus = qus.split(",");
				String curresult = null;
				
				List<Qualifier> lqu = new ArrayList<>();
				for (String qu : curqus) {
					lqu.add(instance.add(qu));
				}
				
				Qualifier cu = Qualifiers.matchQualifier(lqu, qs);
				// When nothing matches, the first listed qualifier is used, so {a,b} with no match
				// becomes a.
				if (cu == null) {
					cu = lqu.get(0);
					if (cu != null) {
						curresult = cu.toString();
					} else {
						curresult = "";
					}
				} else {
					curresult = cu.toString();
				}
				
				id = id.substring(0, start) + curresult + id.substring(end + 1);
			}
		}
		return id;
	}

	public static String parseKeyLanguages(String id, String lg) {
		int start = id.indexOf("<");
		int end = id.indexOf(">");
		
		if (start != -1 && end != -1) {
			String lgids = id.substring(start + 1, end);
			
			if (lgids.startsWith("!")) {
				id = id.substring(0, start) + lgids.substring(1) + id.substring(end + 1);

			} else {
				String[] curlgids = lgids.split(",");
				String curresult = Qualifiers.matchLanguage(Arrays.asList(curlgids), lg);
				
				id = id.substring(0, start) + curresult + id.substring(end + 1);
			}
		}
		
		return id;
	}


	
	private Map<String, Qualifier> qualifiers = new HashMap<>();
}
