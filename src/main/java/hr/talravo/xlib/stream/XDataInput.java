/*
 * Decodes values and keeps the running CRC32 for the *Crc forms. Every int or long is read into
 * the one 8-byte buffer, so the matching *Crc form can hand exactly those stored bytes to the CRC
 * right after decoding.
 */
package hr.talravo.xlib.stream;

import hr.talravo.xlib.XType;

import java.io.EOFException;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * The value decoding and CRC part shared by the inputs. Subclasses supply read, skip, seek, size
 * and close.
 */
public abstract class XDataInput implements IXDataInput {
	protected final CRC32 crc = new CRC32();
	protected final byte[] buf = new byte[8];
	
	@Override
	public void readFully(byte[] b) throws IOException {
		readFully(b, b.length);
	}
	
	/**
	 * Loops because read may return fewer bytes than asked. A negative count before len bytes
	 * arrive throws EOFException, so no value is decoded from a partly filled buffer.
	 */
	protected void readFully(byte[] b, int len) throws IOException {
		int off = 0;
		while (off < len) {
			int count = read(b, off, len - off);
			if (count < 0) throw new EOFException();
			off += count;
		}
	}
	
	@Override
	public int readInt() throws IOException {
		readFully(buf, 4);
		return XType.bytesToInt(buf);
	}
	
	@Override
	public long readLong() throws IOException {
		readFully(buf, 8);
		return XType.bytesToLong(buf);
	}
	
	@Override
	public long readUnsignedInt() throws IOException {
		// Masks to the low 32 bits so the result is never negative; bytes that decode to -1 give
		// 4294967295.
		return readInt() & 0xffffffffL;
	}
	
	@Override
	public int readIntCrc() throws IOException {
		int value = readInt();
		// Feeds the same four buffer bytes readInt just filled, so the CRC sees the value as
		// stored.
		crc.update(buf, 0, 4);
		return value;
	}
	
	@Override
	public long readLongCrc() throws IOException {
		long value = readLong();
		crc.update(buf, 0, 8);
		return value;
	}
	
	@Override
	public void readFullyCrc(byte[] b) throws IOException {
		readFully(b);
		crc.update(b);
	}
	
	@Override
	public void resetCrc() {
		crc.reset();
	}
	
	@Override
	public long getCrcValue() {
		return crc.getValue();
	}
}
