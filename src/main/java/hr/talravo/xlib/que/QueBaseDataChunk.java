package hr.talravo.xlib.que;

import hr.talravo.xlib.XType;
import hr.talravo.xlib.stream.IXDataInput;
import hr.talravo.xlib.stream.IXDataOutput;

/**
 * The header of a data chunk, followed on disk by the payload:
 * gmarker, lg, the 20-byte QueDataMarker, flags, a 64-byte id and a 32-byte qualifier (UTF-8, zero
 * padded), the fields a subclass adds, then a 4-byte CRC over everything before it.
 */
public abstract class QueBaseDataChunk {
	public static final int idSize = 64;
	public static final int quSize = 32;
	
	public int gmarker = 0;
	public int lg = 0;
	public QueDataMarker dm = new QueDataMarker();
	public int flags = 0;
	public String id = "";
	public String qu = "";
	public long crc = 0;
	
	/**
	 * Header bytes on disk: 4 + 4 + 20 + 4 + 64 + 32 + 4 = 132 plus what a subclass adds.
	 */
	public int size() {
		return 4 + 4 + QueDataMarker.size + 4 + idSize + quSize + extraSize() + 4;
	}
	
	protected abstract int extraSize();
	protected abstract void loadExtra(IXDataInput in) throws Exception;
	protected abstract void saveExtra(IXDataOutput out) throws Exception;
	
	public void load(IXDataInput in) throws Exception {
		in.resetCrc();
		gmarker = in.readIntCrc();
		lg = in.readIntCrc();
		dm.load(in);
		flags = in.readIntCrc();
		byte[] buf = new byte[idSize];
		in.readFullyCrc(buf);
		id = XType.bytesToString(buf);
		buf = new byte[quSize];
		in.readFullyCrc(buf);
		qu = XType.bytesToString(buf);
		loadExtra(in);
		crc = in.readUnsignedInt();
		if (in.getCrcValue() != crc) {
			throw new QueException("CRC check failed");
		}
	}
	
	public void save(IXDataOutput out) throws Exception {
		out.resetCrc();
		out.writeIntCrc(gmarker);
		out.writeIntCrc(lg);
		dm.save(out);
		out.writeIntCrc(flags);
		byte[] buf = new byte[idSize];
		XType.stringToBytes(id, buf);
		out.writeFullyCrc(buf);
		buf = new byte[quSize];
		XType.stringToBytes(qu, buf);
		out.writeFullyCrc(buf);
		saveExtra(out);
		// The CRC is taken before it is written, so it covers only the preceding fields.
		crc = out.getCrcValue();
		out.writeUnsignedInt(crc);
	}
}
