/*
 * Resolves paths that start with a scheme prefix to files fetched over HTTP with OkHttp and cached
 * under a directory, keyed by the path without the prefix. getFile delivers a cached file and
 * revalidates it with a HEAD request in checkFileChanged, or calls downloadFile when no cached
 * copy exists. checkFirst decides whether the cached copy is delivered before that check or only
 * after it. downloadFile writes to a temporary part file, renames it over the target and stamps it
 * with the server's Date header. Results reach callers only through DataResolvers callbacks; the
 * string, byte, stream and bitmap methods return fixed values without fetching.
 */
package hr.talravo.xsparkom;

import android.graphics.Bitmap;
import android.util.Log;

import hr.talravo.xlib.XDateTime;
import hr.talravo.xlib.XStreams;
import hr.talravo.xlib.XType;
import hr.talravo.xspark.XActivity;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xspark.provider.DataResolvers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class XCachedHttpDataResolver implements DataResolver
{
	protected final OkHttpClient client;
	protected File cachePath;
	/**
	 * When false, a cached file is delivered at once, and a changed remote file is delivered a
	 * second time after downloadFile fetches it; when true, delivery waits for the check.
	 */
	protected boolean checkFirst;
	public String scheme;
	
	public XCachedHttpDataResolver(OkHttpClient okHttpClient, File cachePath, String scheme)
	{
		this(okHttpClient, cachePath, scheme, false);
	}
	
	public XCachedHttpDataResolver(OkHttpClient okHttpClient, File cachePath, String scheme, boolean checkFirst)
	{
		this.client = okHttpClient;
		this.cachePath = cachePath;
		this.scheme = scheme;
		this.checkFirst = checkFirst;
	}

	@Override
	public boolean canResolve(String path)
	{
		return path.startsWith(scheme);
	}

	@Override
	public void getFile(final String path, String lang, String locale, final WeakReference<FileCallback> callback)
	{
		final String relativePath;

		try
		{
			relativePath = path.substring(scheme.length());
			if (cachePath != null)
			{
				File targetFile = new File(cachePath + File.separator + relativePath);
				if (targetFile.exists())
				{
					if (!checkFirst)
					{
						DataResolvers.fileCallback(path, targetFile, callback);
					}
					// Runs in both modes; with checkFirst it is the only step that delivers the
					// cached file.
					checkFileChanged(targetFile, path, callback);
				}
				else
				{
					downloadFile(false, targetFile, path, callback);
				}
			}
			else
			{
				// Without a cache directory nothing is fetched and the callback receives a null
				// file.
				DataResolvers.nullFileCallback(path, callback);
			}
		}
		catch (Exception e)
		{
			// Covers, for example, a path shorter than the scheme, where substring throws.
			Log.w("APP", "ResourceDataResolver.getFile: " + path, e);
			DataResolvers.nullFileCallback(path, callback);
		}
	}

	@Override
	public String getString(String path, String lang, String locale, WeakReference<StringCallback> callback)
	{
		return null;
	}

	@Override
	public byte[] getBytes(String path, String lang, String locale, WeakReference<BytesCallback> callback)
	{
		return new byte[0];
	}

	@Override
	public InputStream getStream(String path, String lang, String locale, WeakReference<StreamCallback> callback)
	{
		return null;
	}

	@Override
	public Bitmap getBitmapAsync(String path, String lang, String locale, int width, int height, float quality, WeakReference<BitmapCallback> callback)
	{
		// Delegates, so it also returns null.
		return getBitmap(path, lang, locale, width, height, quality, callback);
	}

	@Override
	public Bitmap getBitmap(String path, String lang, String locale, int width, int height, float quality, WeakReference<BitmapCallback> callback)
	{
		return null;
	}

	/**
	 * removeExisting is true when replacing a cached copy. Failures then send no null callback:
	 * without checkFirst the cached file was already reported, and with it the cached copy, left
	 * intact, is reported instead.
	 */
	protected void downloadFile(final boolean removeExisting, final File targetFile, final String path, final WeakReference<FileCallback> callback)
	{
		try
		{
			// The whole path, scheme included, is used as the URL, so the scheme must be a real
			// URL prefix.
			final Request request = new Request.Builder()
					.url(path)
					.build();
			XOkHttp.executeRequest(client, request, true, new Callback() {
				@Override
				public void onResponse(Call call, Response response) throws IOException
				{
					try
					{
						// A successful response with an HTML Content-Type is handled as a failure
						// and not cached; a missing Content-Type defaults to empty and passes.
						if (response.isSuccessful() &&
								!response.header("Content-Type", "")
										.contains("text/html"))
						{
							// When this returns false, nothing is written and the failure rule
							// from the method comment applies.
							if (XActivity.createFilePath(targetFile))
							{
								// The body goes to a file of its own beside the target, which replaces
								// the target only once complete, so a cut-off or concurrent download
								// never leaves a partial file cached.
								File partFile = File.createTempFile(targetFile.getName(), ".part", targetFile.getParentFile());
								OutputStream targetStream = new BufferedOutputStream(new FileOutputStream(partFile));
								try
								{
									XStreams.moveInToOut(response.body().byteStream(), targetStream);
									// Closed before the rename so buffered bytes reach the part
									// file; the close in finally covers the paths that throw.
									targetStream.close();
									if (!partFile.renameTo(targetFile))
										throw new IOException("Cannot replace " + targetFile);
								}
								finally
								{
									targetStream.close();
									// After a successful rename this finds no file; after a
									// failure it removes the leftover part file.
									partFile.delete();
								}
								// The file's modification time takes the server's Date header,
								// which checkFileChanged later compares against Last-Modified.
								targetFile.setLastModified(XDateTime.Concurrent.httpTimestamp(response.header("Date", "0")));
								DataResolvers.fileCallback(path, targetFile, callback);
							}
							else if (!removeExisting || checkFirst)
							{
								DataResolvers.fileCallback(path, removeExisting ? targetFile : null, callback);
							}
						}
						else
						{
							Log.w("APP", "CachedHttpDataResolver.downloadFile.onResponse not successful: " + path);
							if (!removeExisting || checkFirst)
							{
								DataResolvers.fileCallback(path, removeExisting ? targetFile : null, callback);
							}
						}
					}
					catch (Exception e)
					{
						Log.w("APP", "CachedHttpDataResolver.downloadFile.onResponse: " + path, e);
						if (!removeExisting || checkFirst)
						{
							DataResolvers.fileCallback(path, removeExisting ? targetFile : null, callback);
						}
					}
					finally
					{
						// The response is closed on every path, including after exceptions.
						XOkHttp.safeCloseResponse(response);
					}
				}
				@Override
				public void onFailure(Call call, IOException e)
				{
					Log.w("APP", "CachedHttpDataResolver.downloadFile.onFailure: " + path, e);
					if (!removeExisting || checkFirst)
					{
						DataResolvers.fileCallback(path, removeExisting ? targetFile : null, callback);
					}
				}
			});
		}
		catch (Exception e)
		{
			Log.w("APP", "CachedHttpDataResolver.downloadFile: " + path, e);
			if (!removeExisting || checkFirst)
			{
				DataResolvers.fileCallback(path, removeExisting ? targetFile : null, callback);
			}
		}
	}
	
	protected void checkFileChanged(final File targetFile, final String path, final WeakReference<FileCallback> callback)
	{
		try
		{
			Request request = new Request.Builder()
					.url(path)
					.head()
					.build();
			XOkHttp.executeRequest(client, request, true, new Callback() {
				@Override
				public void onResponse(Call call, Response response) throws IOException
				{
					// Tells the finally block whether downloadFile took over delivering the file, or
					// the catch block delivered it.
					boolean foundChanges = false;
					try
					{
						if (response.isSuccessful() &&
								!response.header("Content-Type", "")
										.contains("text/html"))
						{
							long remoteLastModified = XDateTime.Concurrent.httpTimestamp(response.header("Last-Modified", "0"));
							// A missing Content-Length defaults to the local length, so only the
							// timestamp can signal a change: a 1200-byte file with no header gives
							// remoteLength 1200.
							long remoteLength = XType.stringToLong(response.header("Content-Length", ""), targetFile.length());
							if (XStreams.isFileModified(targetFile, remoteLength, remoteLastModified))
							{
								Log.d("APP", "reload: " + path);
								foundChanges = true;
								// downloadFile now owns delivery; with removeExisting true, a
								// failed download under checkFirst delivers the cached copy.
								downloadFile(true, targetFile, path, callback);
							}
						}
					}
					catch (Exception e)
					{
						Log.w("APP", "CachedHttpDataResolver.checkFileChanged.onResponse: " + path, e);
						if (checkFirst)
						{
							DataResolvers.fileCallback(path, targetFile, callback);
							// Delivered here, so the finally block must not deliver it again.
							foundChanges = true;
						}
					}
					finally
					{
						// With checkFirst, this delivers the cached file when the response was
						// unsuccessful, was HTML or showed no change.
						if (checkFirst && !foundChanges)
						{
							Log.d("APP", "no changes found, or check failed: " + path);
							DataResolvers.fileCallback(path, targetFile, callback);
						}
						XOkHttp.safeCloseResponse(response);
					}
				}
				@Override
				public void onFailure(Call call, IOException e)
				{
					Log.w("APP", "CachedHttpDataResolver.checkFileChanged.onFailure: " + path, e);
					// Without checkFirst the cached file was already delivered, so nothing more is
					// sent.
					if (checkFirst)
					{
						DataResolvers.fileCallback(path, targetFile, callback);
					}
				}
			});
		}
		catch (Exception e)
		{
			// Only logged; no callback follows from this path.
			Log.w("APP", "CachedHttpDataResolver.checkFileChanged: " + path, e);
		}
	}
}
