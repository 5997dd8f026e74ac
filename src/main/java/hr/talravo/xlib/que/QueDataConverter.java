/*
 * Defines byte transforms keyed by a type code. The zlib variant decompresses on revert and
 * returns null when decompression throws.
 */
package hr.talravo.xlib.que;

import hr.talravo.xlib.XZlib;

public interface QueDataConverter {
	short converterType();
	
	byte[] revert(byte[] input);
	byte[] convert(byte[] output);
	
	static class ZLib implements QueDataConverter {

		@Override
		public short converterType() {
			return QueStream.ALT_zlib;
		}

		@Override
		public byte[] revert(byte[] input) {
			try {
				return XZlib.decompressBuffer(input);
				
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public byte[] convert(byte[] output) {
			return new byte[0];
		}

	}
}
