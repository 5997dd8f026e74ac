package hr.talravo.xlib.collection;

/**
 * count and get see the visible items; the absolute forms see every item of the tree.
 */
public interface IXReadableTree<T> extends IXReadableList<T> {
	int absoluteCount();
	T getAbsolute(int index);
}
