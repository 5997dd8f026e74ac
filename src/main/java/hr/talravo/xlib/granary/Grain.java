package hr.talravo.xlib.granary;

/**
 * One stored variant of a resource: its language marker, its id and its qualifier.
 */
public interface Grain extends Qualifiable {
	int lgId();
	String id();
}
