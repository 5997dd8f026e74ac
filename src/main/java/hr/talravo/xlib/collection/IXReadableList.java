/*
 * A minimal read-only list: an item count and access by index.
 */
package hr.talravo.xlib.collection;

public interface IXReadableList<T> {
	int count();
	T get(int index);
}
