package hr.talravo.xlib.value;

public interface IXValue<T> {
	T value();
}
