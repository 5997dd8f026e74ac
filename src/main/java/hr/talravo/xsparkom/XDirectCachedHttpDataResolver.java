/*
 * Caches files by the last segment of the path alone instead of the whole path after the scheme,
 * and otherwise relies on the inherited checkFileChanged and downloadFile for revalidation,
 * download and delivery.
 */
package hr.talravo.xsparkom;

import android.util.Log;

import hr.talravo.xspark.provider.DataResolvers;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;

public class XDirectCachedHttpDataResolver extends XCachedHttpDataResolver
{
	public XDirectCachedHttpDataResolver(OkHttpClient okHttpClient, File cachePath, String scheme)
	{
		super(okHttpClient, cachePath, scheme);
	}
	
	public XDirectCachedHttpDataResolver(OkHttpClient okHttpClient, File cachePath, String scheme, boolean checkFirst)
	{
		super(okHttpClient, cachePath, scheme, checkFirst);
	}

	@Override
	public void getFile(final String path, String lang, String locale, final WeakReference<FileCallback> callback)
	{
		try
		{
			// Cache by the last path segment only
			final String[] parts= path.split("/");
			final String filename = parts[parts.length - 1];
			if (cachePath != null)
			{
				// The scheme is not stripped here, so the full path serves only as the request
				// URL.
				File targetFile = new File(cachePath + File.separator + filename);
				if (targetFile.exists())
				{
					if (!checkFirst)
					{
						DataResolvers.fileCallback(path, targetFile, callback);
					}
					checkFileChanged(targetFile, path, callback);
				}
				else
				{
					downloadFile(false, targetFile, path, callback);
				}
			}
			else
			{
				DataResolvers.nullFileCallback(path, callback);
			}
		}
		catch (Exception e)
		{
			Log.w("APP", "ResourceDataResolver.getFile: " + path, e);
			DataResolvers.nullFileCallback(path, callback);
		}
	}
}
