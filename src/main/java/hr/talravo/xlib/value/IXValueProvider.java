package hr.talravo.xlib.value;

/**
 * Values by key, plus a default value.
 */
public interface IXValueProvider<T> {
	T value(String key);
	T value();
}
