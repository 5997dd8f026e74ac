/*
 * Opens a pack stored as a plain file, so its data spans the whole file from offset zero.
 */
package hr.talravo.xlib.que;

import hr.talravo.xlib.stream.IXDataInput;
import hr.talravo.xlib.stream.XFileChannelDataInput;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A pack in a file.
 */
public class QueFileDescriptor implements IQueFileDescriptor {
	protected final File file;
	
	public QueFileDescriptor(File file) {
		this.file = file;
	}
	
	public QueFileDescriptor(String path) {
		this(new File(path));
	}
	
	@Override
	public IXDataInput openFile() throws IOException {
		// Each call opens its own read-only file, and closing the returned input closes that
		// channel.
		return new XFileChannelDataInput(new RandomAccessFile(file, "r").getChannel());
	}
}
