package hr.talravo.xlib.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * size bytes of in starting at start. in must be marked at its own start (see
 * XLittleEndianDataInputStream); reset goes back to start.
 */
public class XInputSubStream extends InputStream {
	protected final InputStream in;
	protected final long start;
	protected final long size;
	protected long position = 0;
	
	public XInputSubStream(InputStream in, long start, long size) {
		this.in = in;
		this.start = start;
		this.size = size;
	}
	
	@Override
	public synchronized void reset() throws IOException {
		in.reset();
		XLittleEndianDataInputStream.skipFully(in, start);
		position = 0;
	}
	
	@Override
	public int read() throws IOException {
		if (position >= size) return -1;
		int result = in.read();
		if (result >= 0) position++;
		return result;
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		long left = size - position;
		if (left <= 0) return -1;
		if (len > left) len = (int)left;
		
		int count = in.read(b, off, len);
		if (count > 0) position += count;
		return count;
	}
	
	@Override
	public int available() {
		return (int)Math.min(Integer.MAX_VALUE, size - position);
	}
}
