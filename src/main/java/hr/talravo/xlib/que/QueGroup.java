package hr.talravo.xlib.que;

import hr.talravo.xlib.stream.IXDataInput;

/**
 * A group chunk. Data chunks carry their own group marker, so nothing later depends on it.
 */
public class QueGroup {
	public QueChunkMarker chunkMarker;
	public final QueGroupChunk groupChunk = new QueGroupChunk();
	
	public void load(IXDataInput in, QueChunkMarker chunkMarker) throws Exception {
		this.chunkMarker = chunkMarker;
		groupChunk.load(in);
	}
}
