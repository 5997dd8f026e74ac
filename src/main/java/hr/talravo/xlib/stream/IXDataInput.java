package hr.talravo.xlib.stream;

import java.io.IOException;

/**
 * Little-endian reads with a running CRC32. The *Crc forms add the bytes they read to the CRC,
 * the others leave it alone. seek is absolute from the start of the data, skip is relative.
 */
public interface IXDataInput {
	int read(byte[] b, int off, int len) throws IOException;
	void readFully(byte[] b) throws IOException;
	
	int readInt() throws IOException;
	long readLong() throws IOException;
	long readUnsignedInt() throws IOException;
	
	int readIntCrc() throws IOException;
	long readLongCrc() throws IOException;
	void readFullyCrc(byte[] b) throws IOException;
	
	void resetCrc();
	long getCrcValue();
	
	void skip(long n) throws IOException;
	void seek(long position) throws IOException;
	long size() throws IOException;
	
	void close() throws IOException;
}
