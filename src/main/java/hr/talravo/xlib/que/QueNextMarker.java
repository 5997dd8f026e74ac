/*
 * Reads and writes the 16-byte link between chunks: a marker, a CRC of the 8-byte next offset, and
 * the offset itself.
 */
package hr.talravo.xlib.que;

import hr.talravo.xlib.XType;
import hr.talravo.xlib.stream.IXDataInput;
import hr.talravo.xlib.stream.IXDataOutput;

import java.util.zip.CRC32;

public class QueNextMarker {
	public static final int size = 16;
	
	public int marker = 0;
	public long ncrc = 0;
	public long next = 0;
	
	private byte[] buf = new byte[8];
	private CRC32 crc32 = new CRC32();
	
	public void load(IXDataInput in) throws Exception {
		marker = in.readInt();
		ncrc = in.readUnsignedInt();
		// Only the offset is covered by the CRC, so the checksum restarts after marker and ncrc
		// are read.
		in.resetCrc();
		
		next = in.readLongCrc();
		// An end link's ncrc is not a CRC of its own offset; save writes whatever the caller set.
		// QueStream compares it against its running chain CRC instead of checking it here.
		if (!isEnd()) {
			if (ncrc != in.getCrcValue()) {
				throw new QueException("CRC check failed");
			}
		}
	}
	
	public void save(IXDataOutput out) throws Exception {
		if (marker == QueStream.TAG_End) {
			next = 0;
			XType.longToBytes(0, buf);
		} else {
			XType.longToBytes(next, buf);
			
			crc32.reset();
			crc32.update(buf);
			ncrc = crc32.getValue();
		}
		out.writeInt(marker);
		out.writeUnsignedInt(ncrc);
		out.writeFully(buf);
	}
	
	public boolean isEnd() {
		return marker == QueStream.TAG_End && next == 0;
	}
	
	public boolean isNext() {
		return marker == QueStream.TAG_Next;
	}
	
	public void fill(int marker, long next) {
		this.marker = marker;
		this.next = next;
		ncrc = 0;
	}
	
}
