package hr.talravo.xlib.que;

import hr.talravo.xlib.stream.IXDataInput;

import java.io.IOException;

/**
 * Where a pack lives. Every call opens a new, independent input.
 */
public interface IQueFileDescriptor {
	IXDataInput openFile() throws IOException;
}
