package hr.talravo.xlib.granary;

/**
 * A qualifier text split into its parts. Parts are joined by "_": "l" or "p" is the orientation,
 * digits are the dpi, two or three letters are a language and anything else is a theme. For
 * example "en_p_dark_320".
 */
public class Qualifier implements Qualifiable {
	public String qu = "";
	
	public String lg = "";
	public String ori = "";
	public String thm = "";
	public int dpi = 0;
	
	public Qualifier(String value) {
		qu = value == null ? "" : value;
		
		for (String part : qu.split("_")) {
			if (part.isEmpty()) continue;
			
			if (part.equals("l") || part.equals("p")) {
				ori = part;
			} else if (part.matches("[0-9]+")) {
				dpi = Integer.parseInt(part);
			} else if (part.matches("[a-zA-Z]{2,3}")) {
				lg = part;
			} else {
				thm = part;
			}
		}
	}
	
	/**
	 * For example (true, 262) gives "p_262".
	 */
	public Qualifier(boolean portrait, int dpi) {
		this((portrait ? "p" : "l") + (dpi != 0 ? "_" + dpi : ""));
	}
	
	/**
	 * True when a stored item with this qualifier may serve a request for this one: language,
	 * orientation and theme each match when either side leaves it empty or both are equal. The
	 * dpi never excludes; matchQualifier ranks by it.
	 */
	public boolean isElement(Qualifier item) {
		return matches(lg, item.lg) && matches(ori, item.ori) && matches(thm, item.thm);
	}
	
	private static boolean matches(String a, String b) {
		return "".equals(a) || "".equals(b) || a.equals(b);
	}
	
	@Override
	public String qu() {
		return qu;
	}
	
	@Override
	public String toString() {
		return qu;
	}
}
