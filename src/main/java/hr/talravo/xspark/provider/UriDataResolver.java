/*
 * Resolves any key by reading it as a Uri and opening it through the application's
 * ContentResolver, or as a local path for files. Failures are caught and turned into null, "" or a
 * null file callback, and the callbacks passed in are not used for results.
 */
package hr.talravo.xspark.provider;

import android.graphics.Bitmap;
import android.net.Uri;

import hr.talravo.xlib.XStreams;
import hr.talravo.xspark.XApp;
import hr.talravo.xspark.XBitmap;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class UriDataResolver implements DataResolver {

	/**
	 * One shared instance; the class holds no state of its own.
	 */
	public static final UriDataResolver instance = new UriDataResolver();

	// ===================================================================================================

	// DataResolver

	@Override
	public boolean canResolve(String key) { return true; }
	
	// ---------------------------------------------------------------------------------------------------

	@Override
	public byte[] getBytes(String key, String lang, String locale, WeakReference<BytesCallback> callback) {
		try {
			Uri uri = Uri.parse(key);
			InputStream is = XApp.instance.context.getContentResolver().openInputStream(uri);
			// The stream is closed even if reading fails; the outer catch then turns the error
			// into null.
			try { return XStreams.bytesLoadFromStream(is); }
			finally { is.close(); }
		} catch(Exception ex) { return null; }
	}

	@Override
	public String getString(String key, String lang, String locale, WeakReference<StringCallback> callback) {
		try {
			Uri uri = Uri.parse(key);
			InputStream is = XApp.instance.context.getContentResolver().openInputStream(uri);
			try { return XStreams.stringLoadFromStream(is); }
			finally { is.close(); }
		} catch(Exception ex) { return ""; }
	}

	@Override
	public InputStream getStream(String key, String lang, String locale, WeakReference<StreamCallback> callback) {
		try {
			Uri uri = Uri.parse(key);
			// The returned stream is open, and the caller must close it.
			return XApp.instance.context.getContentResolver().openInputStream(uri);
		} catch(Exception ex) { return null; }
	}

	@Override
	public void getFile(String key, String lang, String locale, WeakReference<FileCallback> callback) {
		try {
			Uri uri = Uri.parse(key);
			// Only the Uri's path is used, so the scheme and authority are ignored; a Uri without
			// a path fails the File constructor and is reported as null.
			File file = new File(uri.getPath());
			if(file.exists()) DataResolvers.fileCallback(key, file, callback);
			else DataResolvers.nullFileCallback(key, callback);
		} catch(Exception ex) { DataResolvers.nullFileCallback(key, callback); }
	}

	@Override
	public Bitmap getBitmap(String key, String lang, String locale, int width, int height, float quality, WeakReference<BitmapCallback> callback) {
		try {
			Uri uri = Uri.parse(key);
			// Only the width goes to the decoder; height and quality are not used.
			return XBitmap.decodeSampledBitmapFromUri(XApp.instance.context, uri, width);
		} catch(Exception ex) { return null; }
	}

	@Override
	public Bitmap getBitmapAsync(String key, String lang, String locale, int width, int height, float quality,
			WeakReference<BitmapCallback> callback) {
		// Decodes in the calling thread, so the async form works like the synchronous one.
		return getBitmap(key, lang, locale, width, height, quality, callback);
	}

	// ===================================================================================================

}
