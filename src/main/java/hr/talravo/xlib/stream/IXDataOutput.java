package hr.talravo.xlib.stream;

import java.io.IOException;

/**
 * Little-endian writes with a running CRC32. The *Crc forms add the bytes they write to the CRC.
 */
public interface IXDataOutput {
	void writeInt(int value) throws IOException;
	void writeLong(long value) throws IOException;
	void writeUnsignedInt(long value) throws IOException;
	void writeFully(byte[] b) throws IOException;
	
	void writeIntCrc(int value) throws IOException;
	void writeLongCrc(long value) throws IOException;
	void writeFullyCrc(byte[] b) throws IOException;
	
	void resetCrc();
	long getCrcValue();
}
