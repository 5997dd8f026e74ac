package hr.talravo.xspark.provider;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Resolves a key (e.g. que://, app://, http:// or a content uri) to the data it names. Callbacks
 * are held weakly: whoever waits for one must keep it reachable.
 */
public interface DataResolver {

	// ===================================================================================================

	interface FileCallback {
		/**
		 * A null file means the key failed or was not found.
		 */
		void updateFile(String key, File file);
	}

	interface BitmapCallback {
		void updateBitmap(String key, Bitmap bitmap);
	}

	interface StringCallback {
		void updateString(String key, String value);
	}

	interface StreamCallback {
		void updateStream(String key, InputStream stream);
	}

	interface BytesCallback {
		void updateBytes(String key, byte[] bytes);
	}

	interface Callbackable {
		void clearCallback();
	}

	// ---------------------------------------------------------------------------------------------------

	/**
	 * Keeps strong references to the loaders of a bound view, since the resolvers get only weak
	 * ones, until the view is rebound or recycled.
	 */
	class CallbackCache {
		public CallbackCache() {}

		public void add(Callbackable item) { items.add(item); }

		public void clear() {
			for(Callbackable item: items) item.clearCallback();
			items.clear();
		}

		protected ArrayList<Callbackable> items = new ArrayList<Callbackable>();
	}

	// ===================================================================================================

	boolean canResolve(String key);

	byte[] getBytes(String key, String lang, String locale, WeakReference<BytesCallback> callback);

	String getString(String key, String lang, String locale, WeakReference<StringCallback> callback);

	InputStream getStream(String key, String lang, String locale, WeakReference<StreamCallback> callback);

	void getFile(String key, String lang, String locale, WeakReference<FileCallback> callback);

	Bitmap getBitmap(String key, String lang, String locale, int width, int height, float quality,
			WeakReference<BitmapCallback> callback);

	Bitmap getBitmapAsync(String key, String lang, String locale, int width, int height, float quality,
			WeakReference<BitmapCallback> callback);

	// ===================================================================================================

}
