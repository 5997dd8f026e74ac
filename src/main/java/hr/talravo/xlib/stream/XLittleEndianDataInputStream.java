package hr.talravo.xlib.stream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from a stream that is marked at the start of the data, so seek can go back with reset and
 * skip forward. The position is never cached: XInputSubStream moves the same stream.
 */
public class XLittleEndianDataInputStream extends XDataInput {
	public final InputStream in;
	protected final long size;
	
	/**
	 * in must support mark; it is marked here, at the start of the data.
	 */
	public XLittleEndianDataInputStream(InputStream in, long size) {
		this.in = in;
		this.size = size;
		in.mark(Integer.MAX_VALUE);
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}
	
	@Override
	public void skip(long n) throws IOException {
		skipFully(in, n);
	}
	
	@Override
	public void seek(long position) throws IOException {
		in.reset();
		skipFully(in, position);
	}
	
	@Override
	public long size() {
		return size;
	}
	
	@Override
	public void close() throws IOException {
		in.close();
	}
	
	static void skipFully(InputStream in, long n) throws IOException {
		while (n > 0) {
			long count = in.skip(n);
			if (count <= 0) {
				if (in.read() < 0) throw new EOFException();
				count = 1;
			}
			n -= count;
		}
	}
}
