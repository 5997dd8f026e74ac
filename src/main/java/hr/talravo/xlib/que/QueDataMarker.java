package hr.talravo.xlib.que;

import hr.talravo.xlib.stream.IXDataInput;
import hr.talravo.xlib.stream.IXDataOutput;

/**
 * 20 bytes inside a data chunk header: data marker, dalt (how the payload is stored: ALT_none or
 * ALT_zlib), the stored payload size and the CRC32 of the stored payload. Its fields count in the
 * header's CRC, so load and save do not reset it.
 */
public class QueDataMarker {
	public static final int size = 20;
	
	public int dmarker = 0;
	public int dalt = 0;
	public long dsize = 0;
	public long dcrc = 0;
	
	public void load(IXDataInput in) throws Exception {
		dmarker = in.readIntCrc();
		dalt = in.readIntCrc();
		dsize = in.readLongCrc();
		dcrc = in.readIntCrc() & 0xffffffffL;
	}
	
	public void save(IXDataOutput out) throws Exception {
		out.writeIntCrc(dmarker);
		out.writeIntCrc(dalt);
		out.writeLongCrc(dsize);
		out.writeIntCrc((int)dcrc);
	}
}
