/*
 * Compresses and decompresses whole byte arrays in memory, copying output in 8192-byte steps into
 * a growing buffer.
 */
package hr.talravo.xlib;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Whole-buffer zlib: a deflate stream with the 2-byte zlib header and the Adler-32 trailer.
 */
public class XZlib {
	
	public static byte[] compressBuffer(byte[] input) {
		Deflater deflater = new Deflater();
		deflater.setInput(input);
		// finish marks all input as supplied, so the loop runs until the stream end is written.
		deflater.finish();
		
		ByteArrayOutputStream out = new ByteArrayOutputStream(input.length / 2 + 64);
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			int count = deflater.deflate(buf);
			out.write(buf, 0, count);
		}
		deflater.end();
		return out.toByteArray();
	}
	
	/**
	 * Throws when the input is not a complete zlib stream.
	 */
	public static byte[] decompressBuffer(byte[] input) throws DataFormatException {
		Inflater inflater = new Inflater();
		inflater.setInput(input);
		
		ByteArrayOutputStream out = new ByteArrayOutputStream(input.length * 2 + 64);
		byte[] buf = new byte[8192];
		try {
			while (!inflater.finished()) {
				int count = inflater.inflate(buf);
				// A zero count while more input or a dictionary is needed means the data ended
				// early; without this check the loop would never end.
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new DataFormatException("Truncated zlib stream");
				}
				out.write(buf, 0, count);
			}
		} finally {
			// Frees the inflater's native memory even when inflate throws.
			inflater.end();
		}
		return out.toByteArray();
	}
}
