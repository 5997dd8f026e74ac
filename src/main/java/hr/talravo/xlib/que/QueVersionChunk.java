/*
 * Reads and writes the 288-byte version chunk: six ints, two fixed 128-byte text fields, flags and
 * a trailing CRC, totalling 24 + 256 + 4 + 4 = 288.
 */
package hr.talravo.xlib.que;

import hr.talravo.xlib.XType;
import hr.talravo.xlib.stream.IXDataInput;
import hr.talravo.xlib.stream.IXDataOutput;

public class QueVersionChunk {
	public static final int size = 288;
	
	public int marker = 0;
	public int kind = 0;
	public int major = 0;
	public int minor = 0;
	public int lg = 0;
	public int res = 0;
	public String description = "";
	public String creator = "";
	public int flags = 0;
	public long crc = 0;
	
	/**
	 * One 128-byte buffer serves both strings, so each is converted before the buffer is refilled.
	 */
	private byte[] buf = new byte[128];
	
	public void load(IXDataInput in) throws Exception {
		in.resetCrc();
		marker = in.readIntCrc();
		kind = in.readIntCrc();
		major = in.readIntCrc();
		minor = in.readIntCrc();
		lg = in.readIntCrc();
		res = in.readIntCrc();
		in.readFullyCrc(buf);
		description = XType.bytesToString(buf);
		in.readFullyCrc(buf);
		creator = XType.bytesToString(buf);
		flags = in.readIntCrc();
		// The stored CRC is read outside the running checksum so that it does not cover itself.
		crc = in.readUnsignedInt();
		if (in.getCrcValue() != crc) {
			throw new QueException("CRC check failed");
		}
	}
	
	public void save(IXDataOutput out) throws Exception {
		out.resetCrc();
		out.writeIntCrc(marker);
		out.writeIntCrc(kind);
		out.writeIntCrc(major);
		out.writeIntCrc(minor);
		out.writeIntCrc(lg);
		out.writeIntCrc(res);
		XType.stringToBytes(description, buf);
		out.writeFullyCrc(buf);
		XType.stringToBytes(creator, buf);
		out.writeFullyCrc(buf);
		out.writeIntCrc(flags);
		crc = out.getCrcValue();
		out.writeUnsignedInt(crc);
	}
	
}
