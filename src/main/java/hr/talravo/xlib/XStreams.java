package hr.talravo.xlib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XStreams {
	
	/**
	 * Copies everything left in the input to the output. Neither stream is closed.
	 */
	public static void moveInToOut(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int count;
		while ((count = in.read(buf)) != -1) {
			out.write(buf, 0, count);
		}
		out.flush();
	}
	
	public static byte[] bytesLoadFromStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		moveInToOut(in, out);
		return out.toByteArray();
	}
	
	public static String stringLoadFromStream(InputStream in) throws IOException {
		return new String(bytesLoadFromStream(in), XType.UTF8Charset);
	}
	
	/**
	 * True when the local file's length differs from the remote one, or the remote copy is newer.
	 */
	public static boolean isFileModified(File file, long remoteLength, long remoteLastModified) {
		return file.length() != remoteLength || remoteLastModified > file.lastModified();
	}
}
