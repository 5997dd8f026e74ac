/*
 * Reads a chunked resource container made of a header (magic, total size, first link, version
 * chunk) and a chain of chunks. Each chunk is led by a link giving the distance to the next one.
 * Walking the chain files data chunks into groups by group and data marker, so they can later be
 * found by type, tag, language and qualifier. Their bytes are read on demand and reverted through
 * a converter when compressed. A running CRC over every link offset is compared with the end link
 * to confirm the whole chain was read. openRead must succeed before chunks or resources are
 * loaded.
 */
package hr.talravo.xlib.que;

import android.util.Log;

import hr.talravo.xlib.XType;
import hr.talravo.xlib.granary.Clusters;
import hr.talravo.xlib.granary.Granary;
import hr.talravo.xlib.stream.IXDataInput;
import hr.talravo.xlib.stream.IXDataOutput;
import hr.talravo.xlib.stream.XDataInputSubStream;
import hr.talravo.xlib.stream.XInputSubStream;
import hr.talravo.xlib.stream.XLittleEndianDataInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public class QueStream {
	
	public static final long TAG_Magic = 72057677344493857L;
	public static final int TAG_Header = 7496808;
	public static final int TAG_Version = 1380275793;
	public static final int TAG_Pages = 7563120;
	public static final int TAG_Group = 1347569489;
	public static final int TAG_Access = 1162821969;
	public static final int TAG_Data = 1413563473;
	public static final int TAG_Cover = 7501411;
	public static final int TAG_Next = 1415073361;
	public static final int TAG_End = 1145980241;
	
	public static final int TAG_BBlock = 4342353;
	public static final int TAG_EBlock = 4343121;
	
	public static final int ALT_none = 0;
	public static final int ALT_zlib = 122;				// 0x00007A
	
	public static final int LOCALE_none = 0x00000000;
	public static final int LOCALE_en = 28261;
	public static final int LOCALE_enUS = 1398107749;
	
	/**
	 * Maps a chunk's alt code to the converter that reverts its stored bytes.
	 */
	private static final Map<Integer, QueDataConverter> converters = new HashMap<Integer, QueDataConverter>();
	static {
		converters.put(ALT_zlib, new QueDataConverter.ZLib());
	}
	
	public final Clusters<QueData> groups = new Clusters<>();
	
	void appendData(QueData data) {
		groups.add(
			data.dataChunk.gmarker, 
			data.dataChunk.dm.dmarker, 
			data
		);
	}
	
	public QueData getData(String id, int type, int tag, int lg, String qu) {
		Granary<QueData> granary = groups.findGranary(type, tag);
		if (granary != null) {
			// Falls back to the language-neutral grain when none exists for the requested
			// language.
			QueData elem = granary.findGrain(lg, id, qu);
			if (elem == null) {
				return granary.findGrain(LOCALE_none, id, qu);
			} else { 
				return elem;
			}
		}
		return null;
	}
	

	protected IQueFileDescriptor inFile;
	
	protected IXDataOutput outData;
	
	/**
	 * Each thread gets its own stream so that seeks on one thread do not move another's position;
	 * the map is only touched inside synchronized methods.
	 */
	protected Map<Thread, IXDataInput> inStreams = new HashMap<Thread, IXDataInput>();
	
	protected synchronized IXDataInput getForThread(Thread thread) throws IOException {
		if (inStreams.containsKey(thread)) return inStreams.get(thread);
		
		IXDataInput result = inFile.openFile();
		inStreams.put(thread, result);
		
		return result;
	}
	
	/**
	 * endCrc accumulates a CRC over the 8-byte next offset of every link read, seeded with the
	 * header's first link; endBuf is its scratch buffer.
	 */
	protected byte[] endBuf = new byte[8];
	protected CRC32 endCrc = new CRC32();
	protected QueNextMarker nextMarker = new QueNextMarker();
	/**
	 * Total size from the header; zero makes the verify methods use the stream's own size instead.
	 */
	protected long queSize = 0;
	protected QueVersionChunk version = new QueVersionChunk();
	/**
	 * Where loadChunksLevel resumes: past the header after loadVersion, after a matched block end,
	 * or 0 once the end link is reached.
	 */
	protected long lastPosition = 0;

	public synchronized boolean openRead(IQueFileDescriptor descriptor) {
		// Closing first drops streams opened on the previous descriptor, which getForThread would
		// otherwise keep returning.
		close();
		
		inFile = descriptor;
		groups.clear();
		queSize = 0;
		
		try {
			loadVersion();

		} catch (Exception e) {
			inFile = null;
			Log.w("Que", e);
			return false;
		}
		return true;
	}
	
	public synchronized void close() {
		for (IXDataInput in : inStreams.values()) {
			try {
				in.close();
			} catch (Exception e) {
				Log.w("Que", e);
			}
		}
		inStreams.clear();
		
		inFile = null;
	}

	
	public boolean verifyEndMarker() {
		try {
			IXDataInput in = getForThread(Thread.currentThread());
			if (queSize == 0) {
				in.seek(in.size() - QueNextMarker.size);
			} else {
				in.seek(queSize - QueNextMarker.size);
			}
			
			nextMarker.load(in);
			
			return nextMarker.isEnd();
			
		} catch (Exception e) {
			Log.w("Que", e);
			return false;
		}
	}
	
	public boolean verifyIntegrity() {
		try {
			IXDataInput in = getForThread(Thread.currentThread());
			if (queSize == 0) {
				in.seek(in.size() - QueNextMarker.size);
			} else {
				in.seek(queSize - QueNextMarker.size);
			}
			
			nextMarker.load(in);
			
			// Meaningful only after a full chain walk has fed every link offset into endCrc.
			return nextMarker.isEnd() && nextMarker.ncrc == endCrc.getValue();
			
		} catch (Exception e) {
			Log.w("Que", e);
			return false;
		}
	}
	
	public void loadVersion() throws Exception {
		IXDataInput in = getForThread(Thread.currentThread());
		
		lastPosition = 0;
		endCrc.reset();
		
		long magic = in.readLong();
		queSize = in.readLong();
		if (magic != TAG_Magic) {
			throw new QueException("Invalid magic");
		}
		
		nextMarker.load(in);
		// Seeding with the first link's offset makes the end link's ncrc cover every link in the
		// chain.
		XType.longToBytes(nextMarker.next, endBuf);
		endCrc.update(endBuf);
		
		QueChunkMarker marker = new QueChunkMarker();
		marker.load(in);
		if (marker.marker != TAG_Version) {
			throw new QueException("Invalid version marker");
		}
		
		version.load(in);
		
		lastPosition = firstChunkPosition();
	}
	
	private long firstChunkPosition() {
		// 8 (magic) + 8 (size) + 16 (link) + 16 (version marker) + 288 (version chunk) = 336
		// bytes.
		return 8 + 8 + QueNextMarker.size + QueChunkMarker.size + QueVersionChunk.size;
	}
	
	/**
	 * Walks the chain from lastPosition. Level -1 restarts from the header and clears groups. Any
	 * other level stops at the first block-end chunk whose kind equals it and resumes after it on
	 * the next call. Returns true there or when the end link's CRC matches the chain, and false on
	 * any error.
	 */
	public boolean loadChunksLevel(int level) {
		try {
			IXDataInput in = getForThread(Thread.currentThread());
			
			long position = lastPosition;
			
			if (level == -1) {
				// Restarts the running CRC as well, seeded again with the first next value.
				in.seek(0);
				loadVersion();
				position = firstChunkPosition();
				groups.clear();
			}

			in.seek(position);
			do {
				nextMarker.load(in);
				// bytes of the chunk already read past the next marker
				long consumed = QueChunkMarker.size;
				// Offsets are measured from the chunk marker: a chunk at 1000 with next 64 puts
				// the following link at 1064.
				long chunkPosition = position + QueNextMarker.size;
				
				if (nextMarker.isEnd()) {
					lastPosition = 0;
					return endCrc.getValue() == nextMarker.ncrc;
				} else {
					XType.longToBytes(nextMarker.next, endBuf);
					endCrc.update(endBuf);
				}
				
				QueChunkMarker marker = new QueChunkMarker();
				marker.load(in);
				
				switch (marker.marker) {
				case TAG_Group:
					QueGroup group = new QueGroup();
					group.load(in, marker);
					consumed += QueGroupChunk.size;
					break;
					
				case TAG_EBlock:
					if (level == marker.kind) {
						lastPosition = chunkPosition + nextMarker.next;
						return true;
					}
					break;
					
				case TAG_Data:
					QueData data = new QueData();
					data.load(in, chunkPosition, marker);
					consumed += data.dataChunk.size();
					
					appendData(data);
					break;
					
				default:
				}
				
				position = chunkPosition + nextMarker.next;
				// Skips the unread rest of the chunk: with next 64 and only the 16-byte marker
				// consumed, 48 bytes are skipped.
				in.skip(nextMarker.next - consumed);
			
			} while (nextMarker.isNext());
			
		} catch (Exception e) {
			Log.w("Que", e);
		}
		return false;
	}
	
	public boolean loadChunks() {
		return loadChunksLevel(-1);
	}
	
	private byte[] loadData(QueDataMarker marker, long dataPosition) throws Exception {
		byte[] result = null;
		
		IXDataInput in = getForThread(Thread.currentThread());
		// The whole stored payload is read into memory and CRC-checked against the data marker
		// before any conversion.
		result = new byte[(int)marker.dsize];
			
		in.seek(dataPosition);
		
		in.resetCrc();
		in.readFullyCrc(result);
		
		if (marker.dcrc != in.getCrcValue()) {
			throw new QueException("CRC check failed");
		}
		return result;
	}
	
	public byte[] loadResource(QueData data) {
		try {
			if (data.dataChunk.dm.dalt == ALT_none) {
				return loadData(data.dataChunk.dm, data.dataPosition);
				
			} else {
				return converters.get(data.dataChunk.dm.dalt).revert(loadData(data.dataChunk.dm, data.dataPosition));
			}
			
		} catch (Exception e) {
			Log.w("Que", e);
		}
		return null;
	}
	
	public String loadStringResource(QueData data) {
		try {
			// Any failure, including a null resource, yields an empty string.
			return new String(loadResource(data), "UTF-8");
			
		} catch (Exception e) {
			Log.w("Que", e);
		}
		return "";
	}
	
	public InputStream loadStreamResource(QueData data) {
		try {
			IXDataInput in = getForThread(Thread.currentThread());
			
			// The substream is built on the plainest InputStream available, falling back to one
			// over the data interface; its bytes are not passed through a converter.
			if (in instanceof InputStream) {
				XInputSubStream res = new XInputSubStream(
						(InputStream)in,
						data.dataPosition,
						data.dataChunk.dm.dsize
					);
				res.reset();
				return res;
				
			} else if (in instanceof XLittleEndianDataInputStream) {
				XInputSubStream res = new XInputSubStream(
						((XLittleEndianDataInputStream)in).in,
						data.dataPosition,
						data.dataChunk.dm.dsize
					);
				res.reset();
				return res;
				
			} else {
				
				XDataInputSubStream res = new XDataInputSubStream(
					in,
					data.dataPosition,
					data.dataChunk.dm.dsize
				);
				res.reset();
				return res;
				
			}
			
		} catch (Exception e) {
			Log.w("Que", e);
		}
		return null;
	}
	
	/**
	 * A later call from the same thread opens a fresh stream.
	 */
	public synchronized void closeForThread(Thread thread) throws IOException {
		if (inStreams.containsKey(thread)) {
			inStreams.remove(thread).close();
		}
	}
}
