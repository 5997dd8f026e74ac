package hr.talravo.xlib.stream;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Positional reads from a region of a file: base is where the data starts in the file (an asset
 * inside an APK starts at its offset), length its size. The channel's own position is never used,
 * so inputs over the same file do not disturb each other.
 */
public class XFileChannelDataInput extends XDataInput {
	protected final FileChannel channel;
	protected final long base;
	protected final long length;
	protected long position = 0;
	
	public XFileChannelDataInput(FileChannel channel, long base, long length) {
		this.channel = channel;
		this.base = base;
		this.length = length;
	}
	
	public XFileChannelDataInput(FileChannel channel) throws IOException {
		this(channel, 0, channel.size());
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		long left = length - position;
		if (left <= 0) return -1;
		if (len > left) len = (int)left;
		
		int count = channel.read(ByteBuffer.wrap(b, off, len), base + position);
		if (count > 0) position += count;
		return count;
	}
	
	@Override
	public void skip(long n) {
		position += n;
	}
	
	@Override
	public void seek(long position) {
		this.position = position;
	}
	
	@Override
	public long size() {
		return length;
	}
	
	@Override
	public void close() throws IOException {
		channel.close();
	}
}
