/*
 * Pairs a chunk header with its decoded data chunk and records where the payload starts, answering
 * id, language and qualifier lookups from that chunk.
 */
package hr.talravo.xlib.que;

import hr.talravo.xlib.granary.Grain;
import hr.talravo.xlib.stream.IXDataInput;

public class QueData implements Grain {
	public QueChunkMarker chunkMarker;
	public QueBaseDataChunk dataChunk;
	public long dataPosition = 0;
	
	public void load(IXDataInput in, long position, QueChunkMarker chunkMarker) throws Exception {
		this.chunkMarker = chunkMarker;
		
		// Only kind 2 selects the image chunk type; every other kind reads a plain data chunk.
		switch (chunkMarker.kind) {
		case 0:
			dataChunk = new QueDataChunk();
			break;
		case 1:
			dataChunk = new QueDataChunk();
			break;
		case 2:
			dataChunk = new QueImageDataChunk();
			break;
		default:
			dataChunk = new QueDataChunk();
			break;
		}
		
		dataChunk.load(in);
		
		// A chunk at 100 with a 40-byte body puts its payload at 100 + 16 + 40 = 156.
		dataPosition = position + QueChunkMarker.size + dataChunk.size();
	}

	@Override
	public int lgId() {
		return dataChunk.lg;
	}

	@Override
	public String id() {
		return dataChunk.id;
	}

	@Override
	public String qu() {
		return dataChunk.qu;
	}
}
