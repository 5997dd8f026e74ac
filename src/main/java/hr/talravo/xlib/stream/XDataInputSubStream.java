/*
 * Presents a window of a shared IXDataInput as an InputStream. It keeps its own position relative
 * to start, and clamps every read and skip to the window's end.
 */
package hr.talravo.xlib.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * size bytes of an IXDataInput starting at start. Every read seeks first, because the input may
 * be used by others between reads.
 */
public class XDataInputSubStream extends InputStream {
	protected final IXDataInput in;
	protected final long start;
	protected final long size;
	protected long position = 0;
	
	public XDataInputSubStream(IXDataInput in, long start, long size) {
		this.in = in;
		this.start = start;
		this.size = size;
	}
	
	@Override
	public synchronized void reset() {
		// Rewinds to the window start; no mark is kept.
		position = 0;
	}
	
	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		int count = read(b, 0, 1);
		return count < 0 ? -1 : b[0] & 0xff;
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		long left = size - position;
		if (left <= 0) return -1;
		// Clamps len to what is left: with size 10, position 8 and len 5, at most 2 bytes are
		// read.
		if (len > left) len = (int)left;
		
		in.seek(start + position);
		int count = in.read(b, off, len);
		if (count > 0) position += count;
		return count;
	}
	
	@Override
	public long skip(long n) {
		long left = size - position;
		if (n > left) n = left;
		// A negative n becomes 0, and n past the end stops at size.
		if (n < 0) n = 0;
		position += n;
		return n;
	}
	
	@Override
	public int available() {
		return (int)Math.min(Integer.MAX_VALUE, size - position);
	}
}
