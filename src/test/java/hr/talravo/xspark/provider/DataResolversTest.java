/*
 * Checks two rules of DataResolvers with a minimal resolver whose answers show which resolver was
 * asked. When two registered resolvers both claim a key, the one registered first answers. A file
 * request goes to the claiming resolver alone, so its null file reaches the caller's callback
 * instead of a later resolver's file.
 */
package hr.talravo.xspark.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class DataResolversTest {

    /** Claims keys with its prefix and answers every file request with its file (null = not found). */
    static class PrefixResolver implements DataResolver {
        final String prefix; final File file;
        PrefixResolver(String prefix, File file) { this.prefix = prefix; this.file = file; }
        /**
         * An empty prefix claims every key, because every string starts with the empty string.
         */
        public boolean canResolve(String key) { return key.startsWith(prefix); }
        public byte[] getBytes(String k, String l, String c, WeakReference<BytesCallback> cb) { return null; }
        public String getString(String k, String l, String c, WeakReference<StringCallback> cb) { return prefix; }
        public InputStream getStream(String k, String l, String c, WeakReference<StreamCallback> cb) { return null; }
        public void getFile(String k, String l, String c, WeakReference<FileCallback> cb) { DataResolvers.fileCallback(k, file, cb); }
        public Bitmap getBitmap(String k, String l, String c, int w, int h, float q, WeakReference<BitmapCallback> cb) { return null; }
        public Bitmap getBitmapAsync(String k, String l, String c, int w, int h, float q, WeakReference<BitmapCallback> cb) { return null; }
    }

    @Test
    public void firstResolverThatCanResolveTheKeyAnswers() {
        DataResolvers resolvers = new DataResolvers();
        resolvers.registerResolver(new PrefixResolver("app://", null));
        resolvers.registerResolver(new PrefixResolver("", null));
        assertEquals("app://", resolvers.getString("app://servers", "", "", null));
        assertEquals("", resolvers.getString("que://hdr/hdr/header", "", "", null));
    }

    @Test
    public void failedFileReachesTheCallbackAsNull() {
        DataResolvers resolvers = new DataResolvers();
        resolvers.registerResolver(new PrefixResolver("app://", null));
        resolvers.registerResolver(new PrefixResolver("", new File("found")));
        // Starts non-null so that assertNull fails if the callback is never called at all.
        File[] got = { new File("not called") };
        DataResolver.FileCallback callback = (key, file) -> got[0] = file;
        // This key is claimed by the first resolver, whose file is null; the test expects the
        // catch-all's "found" file not to be used in its place.
        resolvers.getFile("app://missing", "", "", new WeakReference<>(callback));
        assertNull(got[0]);
    }
}
