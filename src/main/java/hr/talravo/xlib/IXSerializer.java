package hr.talravo.xlib;

/**
 * Turns objects into text and back. The try forms never throw: trySave gives "" and tryLoad gives
 * null on failure.
 */
public interface IXSerializer {
	String save(Object object);
	Object load(String data);
	
	String trySave(Object object);
	Object tryLoad(String data);
}
