/*
 * Reads and writes the 16-byte chunk header: marker, kind and flags followed by a CRC over those
 * three ints. load throws QueException when the stored CRC differs from the running one.
 */
package hr.talravo.xlib.que;

import hr.talravo.xlib.stream.IXDataInput;
import hr.talravo.xlib.stream.IXDataOutput;

public class QueChunkMarker {
	public static final int size = 16;
	
	public int marker = 0;
	public int kind = 0;
	public int flags = 0;
	public long crc = 0;
	
	public void load(IXDataInput in) throws Exception {
		in.resetCrc();
		marker = in.readIntCrc();
		kind = in.readIntCrc();
		flags = in.readIntCrc();
		crc = in.readUnsignedInt();
		if (in.getCrcValue() != crc) {
			throw new QueException("CRC check failed");
		}
	}
	
	public void save(IXDataOutput out) throws Exception {
		out.resetCrc();
		out.writeIntCrc(marker);
		out.writeIntCrc(kind);
		out.writeIntCrc(flags);
		crc = out.getCrcValue();
		out.writeUnsignedInt(crc);
	}
	
}
