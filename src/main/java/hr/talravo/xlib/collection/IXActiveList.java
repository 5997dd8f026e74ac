package hr.talravo.xlib.collection;

/**
 * A list with one active (selected) index that can be stepped forwards and backwards.
 */
public interface IXActiveList<E> extends IXReadableList<E> {
	int getActive();
	void setActive(int active);
	E activeItem();
	int nextActive();
	int prevActive();
}
