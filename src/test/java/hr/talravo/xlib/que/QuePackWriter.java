/*
 * Each call to group, data or image serializes one chunk (a chunk marker followed by that chunk's
 * own fields and, for data and image, the stored bytes) into a separate byte array, kept in call
 * order. toBytes then lays out the whole pack: the magic, an 8-byte size placeholder, a version
 * chunk, and every stored chunk, each preceded by a next marker giving its length. It finishes
 * with an end marker whose CRC covers all those lengths, and finally patches the real total length
 * into the placeholder. Out adapts a growing byte array to IXDataOutput so the chunk classes' save
 * methods can write straight into memory.
 */
package hr.talravo.xlib.que;

import hr.talravo.xlib.XType;
import hr.talravo.xlib.XZlib;
import hr.talravo.xlib.stream.IXDataOutput;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Test helper: builds a .que pack in memory with the layout QueStream reads. Markers are given as
 * text ("pg", "img"); lg "" is language 0.
 */
public class QuePackWriter {
	/**
	 * Serialized chunks in call order; toBytes writes them in this same order, each after its own
	 * next marker.
	 */
	private final List<byte[]> chunks = new ArrayList<>();
	
	public QuePackWriter group(String groupMarker) {
		try {
			Out out = new Out();
			// Group chunks use kind 0; data chunks pass kind 1 and image chunks kind 2 through
			// add.
			chunkMarker(out, QueStream.TAG_Group, 0);
			QueGroupChunk group = new QueGroupChunk();
			group.marker = XType.stringToMarker(groupMarker);
			group.save(out);
			chunks.add(out.toByteArray());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return this;
	}
	
	public QuePackWriter data(String groupMarker, String dataMarker, String id, String lg, String qu, byte[] payload, boolean zlib) {
		QueDataChunk chunk = new QueDataChunk();
		// dalt records whether the bytes that follow are zlib-compressed; the size and CRC set in
		// add are taken over these stored bytes, not over the original payload.
		byte[] stored = zlib ? XZlib.compressBuffer(payload) : payload;
		chunk.dm.dalt = zlib ? QueStream.ALT_zlib : QueStream.ALT_none;
		add(1, chunk, groupMarker, dataMarker, id, lg, qu, stored);
		return this;
	}
	
	public QuePackWriter image(String groupMarker, String dataMarker, String id, String lg, String qu, byte[] imageBytes, int width, int height) {
		QueImageDataChunk chunk = new QueImageDataChunk();
		chunk.width = width;
		chunk.height = height;
		add(2, chunk, groupMarker, dataMarker, id, lg, qu, imageBytes);
		return this;
	}
	
	private void add(int kind, QueBaseDataChunk chunk, String groupMarker, String dataMarker, String id, String lg, String qu, byte[] stored) {
		try {
			chunk.gmarker = XType.stringToMarker(groupMarker);
			chunk.lg = "".equals(lg) ? 0 : XType.stringToMarker(lg);
			chunk.id = id;
			chunk.qu = qu;
			chunk.dm.dmarker = XType.stringToMarker(dataMarker);
			// dsize and dcrc describe exactly the bytes written after the chunk fields, so with
			// zlib they are the compressed length and checksum.
			chunk.dm.dsize = stored.length;
			CRC32 crc = new CRC32();
			crc.update(stored);
			chunk.dm.dcrc = crc.getValue();
			
			Out out = new Out();
			chunkMarker(out, QueStream.TAG_Data, kind);
			chunk.save(out);
			// The payload sits in the same byte array as its chunk fields, so the length that
			// toBytes announces in the next marker covers both.
			out.writeFully(stored);
			chunks.add(out.toByteArray());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public byte[] toBytes() {
		try {
			Out out = new Out();
			CRC32 running = new CRC32();
			QueNextMarker next = new QueNextMarker();
			
			// The size field at offset 8 is written as 0 here and overwritten once the total
			// length is known.
			out.writeLong(QueStream.TAG_Magic);
			out.writeLong(0);
			
			// The version chunk is written inline rather than kept in chunks, so its announced
			// length is built from the fixed sizes of a chunk marker plus a version chunk.
			nextMarker(out, next, QueChunkMarker.size + QueVersionChunk.size, running);
			chunkMarker(out, QueStream.TAG_Version, 0);
			QueVersionChunk version = new QueVersionChunk();
			version.marker = QueStream.TAG_Version;
			version.major = 1;
			version.save(out);
			
			// Each chunk's next marker also feeds its length into the running CRC, in the same
			// order the chunks appear.
			for (byte[] chunk : chunks) {
				nextMarker(out, next, chunk.length, running);
				out.writeFully(chunk);
			}
			
			// The end marker carries length 0, and ncrc is the CRC32 over every announced length,
			// each taken as its 8 bytes from longToBytes.
			next.fill(QueStream.TAG_End, 0);
			next.ncrc = running.getValue();
			next.save(out);
			
			byte[] result = out.toByteArray();
			// The total covers the header itself, e.g. a 300-byte result writes 300 into bytes 8
			// to 15.
			byte[] size = XType.longToBytes(result.length);
			System.arraycopy(size, 0, result, 8, 8);
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Writes a next marker for the block that follows and folds the block's length into the
	 * running CRC; the end marker is saved directly in toBytes, so it is not included in that CRC.
	 */
	private static void nextMarker(Out out, QueNextMarker next, long length, CRC32 running) throws Exception {
		next.fill(QueStream.TAG_Next, length);
		next.save(out);
		running.update(XType.longToBytes(length));
	}
	
	/**
	 * Writes the tag and kind header that opens every chunk.
	 */
	private static void chunkMarker(Out out, int marker, int kind) throws Exception {
		QueChunkMarker chunkMarker = new QueChunkMarker();
		chunkMarker.marker = marker;
		chunkMarker.kind = kind;
		chunkMarker.save(out);
	}
	
	/**
	 * Writes go to the in-memory buffer; the Crc variants additionally feed a separate CRC32 that
	 * resetCrc clears and getCrcValue reads.
	 */
	private static class Out extends ByteArrayOutputStream implements IXDataOutput {
		private final CRC32 crc = new CRC32();
		
		@Override
		public void writeInt(int value) {
			write(XType.intToBytes(value), 0, 4);
		}
		
		@Override
		public void writeLong(long value) {
			write(XType.longToBytes(value), 0, 8);
		}
		
		@Override
		public void writeUnsignedInt(long value) {
			// Only the low 32 bits are written, e.g. 0xFFFFFFFFL casts to -1, whose four bytes are
			// the same.
			writeInt((int)value);
		}
		
		@Override
		public void writeFully(byte[] b) {
			write(b, 0, b.length);
		}
		
		@Override
		public void writeIntCrc(int value) {
			byte[] b = XType.intToBytes(value);
			crc.update(b);
			writeFully(b);
		}
		
		@Override
		public void writeLongCrc(long value) {
			byte[] b = XType.longToBytes(value);
			crc.update(b);
			writeFully(b);
		}
		
		@Override
		public void writeFullyCrc(byte[] b) {
			crc.update(b);
			writeFully(b);
		}
		
		@Override
		public void resetCrc() {
			crc.reset();
		}
		
		@Override
		public long getCrcValue() {
			return crc.getValue();
		}
	}
}
