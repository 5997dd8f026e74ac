package hr.talravo.xspark.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import hr.talravo.xlib.XStreams;
import hr.talravo.xspark.XApp;
import hr.talravo.xspark.XBitmap;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Resolves app://name[.ext] to the app's own resource of that name: a drawable, a raw resource or
 * a mipmap. Resources are read as stored, so bitmaps keep their pixel size.
 */
public class ResourceDataResolver implements DataResolver {

	/**
	 * Reads the context from XApp at each call, so one shared instance is enough.
	 */
	public static final ResourceDataResolver instance = new ResourceDataResolver();

	public String scheme = "app://";

	// ===================================================================================================

	/**
	 * 0 when the app has no resource of the key's name.
	 */
	protected int getResourceId(Context context, String key) {
		String name = key.substring(scheme.length());
		int dot = name.lastIndexOf('.');
		// Only the last extension is cut, so "logo.png" becomes "logo" and "a.b.png" becomes
		// "a.b".
		if(dot >= 0) name = name.substring(0, dot);
		// The order decides name clashes: a drawable wins over a raw or mipmap resource of the
		// same name.
		String[] types = { "drawable", "raw", "mipmap" };
		for(String type: types) {
			int id = context.getResources().getIdentifier(name, type, context.getPackageName());
			if(id != 0) return id;
		}
		return 0;
	}

	protected InputStream openResource(String key) {
		Context context = XApp.context();
		int id = getResourceId(context, key);
		if(id == 0) return null;
		// The caller owns this stream and must close it.
		return context.getResources().openRawResource(id);
	}

	// ---------------------------------------------------------------------------------------------------

	// DataResolver

	@Override
	public boolean canResolve(String key) { return key.startsWith(scheme); }

	@Override
	public byte[] getBytes(String key, String lang, String locale, WeakReference<BytesCallback> callback) {
		try {
			InputStream is = openResource(key);
			// An unknown name returns null without an exception or a log entry.
			if(is == null) return null;
			try { return XStreams.bytesLoadFromStream(is); }
			finally { is.close(); }
		} catch(Exception ex) { return null; }
	}

	@Override
	public String getString(String key, String lang, String locale, WeakReference<StringCallback> callback) {
		try {
			InputStream is = openResource(key);
			if(is == null) return null;
			try { return XStreams.stringLoadFromStream(is); }
			finally { is.close(); }
		} catch(Exception ex) { return null; }
	}

	@Override
	public InputStream getStream(String key, String lang, String locale, WeakReference<StreamCallback> callback) {
		// Null when no resource matches; otherwise the caller must close the stream.
		return openResource(key);
	}

	@Override
	public void getFile(String key, String lang, String locale, WeakReference<FileCallback> callback) {
		// Resources live inside the app's package and are not files.
		DataResolvers.nullFileCallback(key, callback);
	}

	@Override
	public Bitmap getBitmap(String key, String lang, String locale, int width, int height, float quality,
			WeakReference<BitmapCallback> callback) {
		try {
			InputStream is = openResource(key);
			if(is == null) return null;
			try { return XBitmap.resampleBitmapFromStream(is, 0, width, height, quality); }
			finally { is.close(); }
		} catch(Exception ex) {
			// Only bitmap failures are logged; the bytes and string reads fail silently.
			Log.w("APP", "ResourceDataResolver.getBitmap: " + key, ex);
			return null;
		}
	}

	@Override
	public Bitmap getBitmapAsync(String key, String lang, String locale, int width, int height, float quality,
			WeakReference<BitmapCallback> callback) {
		// Decodes on the caller's thread and returns the bitmap directly; the callback is never
		// called.
		return getBitmap(key, lang, locale, width, height, quality, callback);
	}

	// ===================================================================================================

}
