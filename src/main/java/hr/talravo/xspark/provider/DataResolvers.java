/*
 * Routes each DataResolver request by key: findResolver walks the registered resolvers in
 * registration order and picks the first whose canResolve accepts the key. Each method forwards
 * its arguments and callback unchanged to that resolver. When none accepts, the returning methods
 * give null without calling back, while getFile reports the failure through its callback.
 */
package hr.talravo.xspark.provider;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A resolver made of resolvers: each request goes to the first registered one that can resolve
 * its key, so the order of registration matters.
 */
public class DataResolvers implements DataResolver {

	// ===================================================================================================

	public DataResolvers() {}

	// ---------------------------------------------------------------------------------------------------

	public void registerResolver(DataResolver resolver) { resolvers.add(resolver); }

	/**
	 * Removes the first entry equal to resolver, so a resolver registered twice stays registered
	 * once.
	 */
	public void unregisterResolver(DataResolver resolver) { resolvers.remove(resolver); }

	// ---------------------------------------------------------------------------------------------------

	/**
	 * Calls back on the calling thread; a missing or collected callback is skipped.
	 */
	public static void fileCallback(String key, File file, WeakReference<FileCallback> callback) {
		// A null reference means the caller wants no callback.
		if(callback == null) return;
		FileCallback target = callback.get();
		// get returns null once the target has been collected, and the result is then dropped.
		if(target != null) target.updateFile(key, file);
	}

	public static void nullFileCallback(String key, WeakReference<FileCallback> callback) {
		fileCallback(key, null, callback);
	}

	// ---------------------------------------------------------------------------------------------------

	protected DataResolver findResolver(String key) {
		for(DataResolver resolver: resolvers) if(resolver.canResolve(key)) return resolver;
		return null;
	}

	// ---------------------------------------------------------------------------------------------------

	// DataResolver

	@Override
	public boolean canResolve(String key) { return findResolver(key) != null; }

	@Override
	public byte[] getBytes(String key, String lang, String locale, WeakReference<BytesCallback> callback) {
		DataResolver resolver = findResolver(key);
		// No resolver gives null and the callback is never called, so a caller waiting on it hears
		// nothing.
		if(resolver == null) return null;
		return resolver.getBytes(key, lang, locale, callback);
	}

	@Override
	public String getString(String key, String lang, String locale, WeakReference<StringCallback> callback) {
		DataResolver resolver = findResolver(key);
		if(resolver == null) return null;
		return resolver.getString(key, lang, locale, callback);
	}

	@Override
	public InputStream getStream(String key, String lang, String locale, WeakReference<StreamCallback> callback) {
		DataResolver resolver = findResolver(key);
		if(resolver == null) return null;
		return resolver.getStream(key, lang, locale, callback);
	}

	@Override
	public void getFile(String key, String lang, String locale, WeakReference<FileCallback> callback) {
		DataResolver resolver = findResolver(key);
		// getFile returns nothing, so unlike the other methods it must report the missing resolver
		// through the callback with a null file.
		if(resolver == null) nullFileCallback(key, callback);
		else resolver.getFile(key, lang, locale, callback);
	}

	@Override
	public Bitmap getBitmap(String key, String lang, String locale, int width, int height, float quality,
			WeakReference<BitmapCallback> callback) {
		DataResolver resolver = findResolver(key);
		if(resolver == null) return null;
		return resolver.getBitmap(key, lang, locale, width, height, quality, callback);
	}

	@Override
	public Bitmap getBitmapAsync(String key, String lang, String locale, int width, int height, float quality,
			WeakReference<BitmapCallback> callback) {
		DataResolver resolver = findResolver(key);
		// Same null-when-unmatched rule as getBitmap; any asynchronous work is done by the chosen
		// resolver.
		if(resolver == null) return null;
		return resolver.getBitmapAsync(key, lang, locale, width, height, quality, callback);
	}

	// ===================================================================================================

	protected ArrayList<DataResolver> resolvers = new ArrayList<DataResolver>();

	// ===================================================================================================

}
