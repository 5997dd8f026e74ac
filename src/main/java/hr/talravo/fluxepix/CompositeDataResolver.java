/*
 * Answers each kind of data request by asking the registered resolvers in turn and returning the
 * first non-null result. All five methods run the same loop: a resolver whose canResolve rejects
 * the key is skipped, a null answer moves on to the next one, and null comes back only when none
 * has the key. The inherited resolvers list grows through registerResolver, as EpixPack.extendWith
 * uses it.
 */
package hr.talravo.fluxepix;

import android.graphics.Bitmap;

import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xspark.provider.DataResolvers;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * The resolvers of a pack and its extensions. They share the que:// scheme, so a key one of them
 * does not hold is asked of the next one that can resolve it, until one finds it.
 */
public class CompositeDataResolver extends DataResolvers {

	// ===================================================================================================

	public CompositeDataResolver() {}

	// ---------------------------------------------------------------------------------------------------

	// DataResolver

	@Override
	public byte[] getBytes(String key, String lang, String locale, WeakReference<BytesCallback> callback) {
		// Resolvers are tried in list order, so when two of them hold the same key the earlier one
		// wins.
		for(DataResolver resolver: resolvers) {
			if(!resolver.canResolve(key)) continue;
			// The same callback is passed to every resolver that is tried, so more than one may
			// receive it.
			byte[] result = resolver.getBytes(key, lang, locale, callback);
			if(result != null) return result;
		}
		return null;
	}

	@Override
	public String getString(String key, String lang, String locale, WeakReference<StringCallback> callback) {
		for(DataResolver resolver: resolvers) {
			if(!resolver.canResolve(key)) continue;
			String result = resolver.getString(key, lang, locale, callback);
			if(result != null) return result;
		}
		return null;
	}

	@Override
	public InputStream getStream(String key, String lang, String locale, WeakReference<StreamCallback> callback) {
		for(DataResolver resolver: resolvers) {
			if(!resolver.canResolve(key)) continue;
			InputStream result = resolver.getStream(key, lang, locale, callback);
			if(result != null) return result;
		}
		return null;
	}

	@Override
	public Bitmap getBitmap(String key, String lang, String locale, int width, int height, float quality,
			WeakReference<BitmapCallback> callback) {
		for(DataResolver resolver: resolvers) {
			if(!resolver.canResolve(key)) continue;
			Bitmap result = resolver.getBitmap(key, lang, locale, width, height, quality, callback);
			if(result != null) return result;
		}
		return null;
	}

	@Override
	public Bitmap getBitmapAsync(String key, String lang, String locale, int width, int height, float quality,
			WeakReference<BitmapCallback> callback) {
		for(DataResolver resolver: resolvers) {
			if(!resolver.canResolve(key)) continue;
			// For example, with three resolvers where only the third holds the key, the first two
			// return null and the third's bitmap is returned.
			Bitmap result = resolver.getBitmapAsync(key, lang, locale, width, height, quality, callback);
			if(result != null) return result;
		}
		return null;
	}

	// ===================================================================================================

}
