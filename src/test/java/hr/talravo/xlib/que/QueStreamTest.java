/*
 * Round-trips packs built by QuePackWriter through QueStream. Each test writes the bytes to a
 * temporary file, opens the file, and loads the chunks. The tests then check lookups by id, group
 * and data markers, language and qualifier, read back text and image data, and check integrity.
 * Damaged packs are made by changing single bytes of the built array, so each failure test
 * isolates one check: the magic, a payload CRC, or the next-chain CRC. The last test counts the
 * closes on every opened input.
 */
package hr.talravo.xlib.que;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hr.talravo.xlib.XStreams;
import hr.talravo.xlib.XType;
import hr.talravo.xlib.stream.XFileChannelDataInput;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueStreamTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	
	/**
	 * PNG signature bytes followed by three arbitrary bytes; they are only compared byte for byte
	 * after reading back, so they need not form a real image.
	 */
	private static final byte[] PNG = {(byte)0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3};
	
	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
	
	/**
	 * The shared fixture has two p1 headers (language 0 and en), one zlib-compressed metadata text
	 * under group hdr, and two p1 images that differ only in qualifier l or p and in size.
	 */
	private static byte[] pack() {
		return new QuePackWriter()
				.group("pg")
				.data("pg", "hdr", "p1", "", "", utf8("<page>zero</page>"), false)
				.data("pg", "hdr", "p1", "en", "", utf8("<page>english</page>"), false)
				.data("hdr", "hdr", "metadata", "", "", utf8("<metadata>č</metadata>"), true)
				.image("pg", "img", "p1", "", "l", PNG, 4, 3)
				.image("pg", "img", "p1", "", "p", new byte[] {7, 7}, 3, 4)
				.toBytes();
	}
	
	/**
	 * openRead's success is asserted here, so any test using this helper fails early if the pack
	 * does not open; wrongMagicFailsOpen opens by hand to see the false result.
	 */
	private QueStream open(byte[] bytes) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), bytes);
		QueStream que = new QueStream();
		assertTrue(que.openRead(new QueFileDescriptor(file)));
		return que;
	}
	
	private static int m(String marker) {
		return XType.stringToMarker(marker);
	}
	
	/**
	 * Plain substring search returning the first offset or -1; the bound data.length - part.length
	 * keeps data[i + j] in range.
	 */
	private static int indexOf(byte[] data, byte[] part) {
		outer:
		for (int i = 0; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
	
	@Test
	public void findsDataByMarkersIdLanguageAndQualifier() throws Exception {
		QueStream que = open(pack());
		assertTrue(que.loadChunks());
		
		// en finds its own record, while hr has none, and the lookup falls back to the language-0
		// record.
		assertEquals("<page>english</page>", que.loadStringResource(que.getData("p1", m("pg"), m("hdr"), m("en"), "")));
		assertEquals("<page>zero</page>", que.loadStringResource(que.getData("p1", m("pg"), m("hdr"), m("hr"), "")));
		// Qualifier p selects the second image, whose stored size is 2 bytes.
		assertEquals(2, que.getData("p1", m("pg"), m("img"), 0, "p").dataChunk.dm.dsize);
		// An unknown data marker or an unknown id yields null rather than some other record.
		assertNull(que.getData("p1", m("pg"), m("pthn"), 0, ""));
		assertNull(que.getData("p2", m("pg"), m("hdr"), 0, ""));
	}
	
	@Test
	public void zlibTextAndStoredImageReadBack() throws Exception {
		QueStream que = open(pack());
		que.loadChunks();
		
		assertEquals("<metadata>č</metadata>", que.loadStringResource(que.getData("metadata", QueStream.TAG_Header, QueStream.TAG_Header, 0, "")));
		QueData image = que.getData("p1", m("pg"), m("img"), 0, "l");
		assertEquals(4, ((QueImageDataChunk)image.dataChunk).width);
		// Images are stored without compression, so the stream returns the exact PNG bytes.
		assertArrayEquals(PNG, XStreams.bytesLoadFromStream(que.loadStreamResource(image)));
	}
	
	@Test
	public void goodPackPassesIntegrityCheck() throws Exception {
		QueStream que = open(pack());
		que.loadChunks();
		assertTrue(que.verifyIntegrity());
	}
	
	@Test
	public void wrongMagicFailsOpen() throws Exception {
		byte[] bytes = pack();
		// Flipping the low bit of the first byte is enough for the magic check to reject the file.
		bytes[0] ^= 1;
		File file = tmp.newFile();
		Files.write(file.toPath(), bytes);
		assertFalse(new QueStream().openRead(new QueFileDescriptor(file)));
	}
	
	@Test
	public void damagedPayloadFailsItsCrc() throws Exception {
		byte[] bytes = pack();
		// The English header is stored uncompressed, so its text can be found in the raw bytes;
		// changing one letter breaks that chunk's CRC, and loadResource then returns null.
		bytes[indexOf(bytes, utf8("english"))] = 'E';
		QueStream que = open(bytes);
		que.loadChunks();
		assertNull(que.loadResource(que.getData("p1", m("pg"), m("hdr"), m("en"), "")));
	}
	
	@Test
	public void damagedNextChainFailsLoadChunks() throws Exception {
		byte[] bytes = pack();
		// the running CRC of the end marker
		bytes[bytes.length - 12] ^= 1;
		assertFalse(open(bytes).loadChunks());
	}
	
	@Test
	public void packWithNoSizeVerifiesAfterASecondLoad() throws Exception {
		byte[] bytes = pack();
		// Zeroes the total-size field that toBytes patched in, leaving the rest of the pack
		// intact.
		Arrays.fill(bytes, 8, 16, (byte)0);
		QueStream que = open(bytes);
		// Loading twice on the same stream must still succeed, and both checks must pass without a
		// recorded size.
		assertTrue(que.loadChunks());
		assertTrue(que.loadChunks());
		assertTrue(que.verifyEndMarker());
		assertTrue(que.verifyIntegrity());
	}
	
	@Test
	public void closeClosesEveryInputThoughOneThrows() throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), pack());
		int[] closes = {0};
		QueStream que = new QueStream();
		// Each input from this descriptor counts its close and then throws. The count of 2 expects
		// one input from openRead and one more for the new thread, and close must reach both
		// despite the first exception.
		assertTrue(que.openRead(() -> new XFileChannelDataInput(new RandomAccessFile(file, "r").getChannel()) {
			@Override
			public void close() throws IOException {
				super.close();
				closes[0]++;
				throw new IOException("close");
			}
		}));
		que.getForThread(new Thread());
		que.close();
		assertEquals(2, closes[0]);
		// close must also drop the main input reference even though closing threw.
		assertNull(que.inFile);
	}
}
