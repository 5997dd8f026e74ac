package hr.talravo.xlib.granary;

public interface Qualifiable {
	/**
	 * The qualifier text, e.g. "", "l", "p_320".
	 */
	String qu();
}
