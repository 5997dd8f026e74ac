/*
 * Serves keys of the form <scheme>m1/m2/key or <scheme>m1/m2/m3/key from a QueStream. getData
 * strips the scheme, splits the rest on slashes and turns the first parts into markers, taking the
 * third marker from lang when only three parts are given. Bytes, strings, streams and bitmaps are
 * loaded from the found entry and returned directly; the callback arguments are not used, and
 * files are not served.
 */
package hr.talravo.xspark.provider;

import android.graphics.Bitmap;
import android.util.Log;

import hr.talravo.xlib.XType;
import hr.talravo.xlib.que.QueData;
import hr.talravo.xlib.que.QueStream;
import hr.talravo.xspark.XBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class QueDataResolver implements DataResolver {

	// ===================================================================================================

	public String scheme = "que://";

	// ===================================================================================================

	// <scheme>m1/m2/key (third marker taken from lang)
	// <scheme>m1/m2/m3/key

	// ---------------------------------------------------------------------------------------------------

	public QueDataResolver(QueStream que, String suffix) {
		stream = que;
		scheme += suffix;
	}
	
	public QueDataResolver(QueStream que) { this(que, ""); }

	// ---------------------------------------------------------------------------------------------------
	
	protected QueData getData(String key, String lang, String locale) {
		String id = key.substring(scheme.length());
		String[] parts = id.split("/");
		QueData data = null;
		// Any part count other than 3 or 4 leaves data null, and each loader then returns null.
		if(parts.length == 3) {
			data = stream.getData(parts[2],
					XType.stringToMarker(parts[0]), XType.stringToMarker(parts[1]),
					XType.stringToMarker(lang), locale );
		}
		else if(parts.length == 4) {
			data = stream.getData(parts[3],
					XType.stringToMarker(parts[0]), XType.stringToMarker(parts[1]),
					XType.stringToMarker(parts[2]), locale );
		}
		return data;
	}

	// ---------------------------------------------------------------------------------------------------
	
	// DataResolver
	
	@Override public boolean canResolve(String key) { return key.startsWith(scheme); }

	@Override
	public synchronized byte[] getBytes(String key, String lang, String locale, WeakReference<BytesCallback> callback) {
		QueData data = getData(key, lang, locale);
		if(data == null) return null;
		return stream.loadResource(data);
	}

	@Override
	public synchronized String getString(String key, String lang, String locale, WeakReference<StringCallback> callback) {
		QueData data = getData(key, lang, locale);
		if(data == null) return null;
		return stream.loadStringResource(data);
	}

	@Override
	public synchronized InputStream getStream(String key, String lang, String locale, WeakReference<StreamCallback> callback) {
		QueData data = getData(key, lang, locale);
		if(data == null) return null;
		return stream.loadStreamResource(data);
	}
	
	@Override
	public void getFile(String key, String lang, String locale, WeakReference<FileCallback> callback) {
		// Always answers through the null file callback; a FilesLoader asking for a que key
		// therefore ends in failure.
		DataResolvers.nullFileCallback(key, callback);
	}

	@Override
	public Bitmap getBitmap( String key, String lang, String locale,
							 int width, int height, float quality,
							 WeakReference<BitmapCallback> callback ) {
		QueData data = getData(key, lang, locale);
		if(data == null) return null;
		
		InputStream inputStream = stream.loadStreamResource(data);
		// No stream for an existing entry also gives null instead of an exception.
		if(inputStream == null) return null;

		Bitmap bitmap = null;
		try {
			// The decoding error is logged and null returned, so callers see the same result as a
			// missing entry.
			bitmap = XBitmap.resampleBitmapFromStream(inputStream, 0, width, height, quality);
		} catch(Exception ex) {
			Log.w("APP", "QueDataResolver.getBitmap: ", ex);
		}
		
		return bitmap;
	}
	
	@Override
	public Bitmap getBitmapAsync( String key, String lang, String locale,
								  int width, int height, float quality,
								  WeakReference<BitmapCallback> callback ) {
		Bitmap bitmap = getBitmap(key, lang, locale, width, height, quality, callback);
		
		// Called from the loader's background thread, so per-thread stream resources are closed
		// after each decode; a failed close is only logged and the bitmap is still returned.
		try { stream.closeForThread(Thread.currentThread()); }
		catch (IOException e) {
			Log.w("APP", "QueDataResolver.getBitmapAsync: Failed to close file: ", e);
		}
		
		return bitmap;
	}

	// ===================================================================================================
	
	protected QueStream stream;
	
	// ===================================================================================================

}
