package hr.talravo.xlib.value;

/**
 * A holder whose instance can be replaced while others keep the holder.
 */
public class XValue<T> implements IXValue<T> {
	public T instance;
	
	public XValue() {
	}
	
	@Override
	public T value() {
		return instance;
	}
}
