/*
 * Thrown when pack data fails a check, such as a chunk header CRC.
 */
package hr.talravo.xlib.que;

public class QueException extends Exception {
	public QueException(String message) {
		super(message);
	}
}
