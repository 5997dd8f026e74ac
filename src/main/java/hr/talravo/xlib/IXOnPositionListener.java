package hr.talravo.xlib;

/**
 * Told the new index whenever a position really changes.
 */
public interface IXOnPositionListener {
	void onPositionChanged(int newIndex);
}
