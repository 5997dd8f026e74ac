package hr.talravo.xspark.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class XCachedContentProvider extends ContentProvider {
	
	/**
	 * Empty until onCreate runs; code building content Uris must read it after the provider has
	 * been created.
	 */
	public static String AUTHORITY = "";

	// ---------------------------------------------------------------------------------------------------

	private static final String CLASS_NAME = "XCachedContentProvider";
	
	private static final int FILES = 1;

	// ---------------------------------------------------------------------------------------------------

	@Override
	public boolean onCreate() {
		// Built from the package name, so the manifest's provider authority must match this
		// string.
		AUTHORITY = getContext().getPackageName() + ".provider.cached";

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		
		// Add single uri for a single file, ensures we don't need any pregenerated resource ids
		// Usage: content://<AUTHORITY>/<key>
		// The key is what actually matters, everything else is ignored.
		uriMatcher.addURI(AUTHORITY, "*", FILES);

		return true;
	}

	// ---------------------------------------------------------------------------------------------------
	
	// NOTE: cached content provider does not do bulk inserts

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Uris with more or fewer than one path segment do not match "*" and are rejected.
		if(uriMatcher.match(uri) != FILES) throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		
		// The last segment is decoded, so an encoded "../" can turn into a path outside the cache
		// directory; the next check rejects those.
		String fileLocation = getContext().getCacheDir() + File.separator + uri.getLastPathSegment();
		if(!isInCacheDir(new File(fileLocation))) throw new FileNotFoundException("Unsupported uri: " + uri.toString());
		// Opened read-only whatever mode the caller asks for.
		return ParcelFileDescriptor.open(new File(fileLocation), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	// ---------------------------------------------------------------------------------------------------

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is deleted, and 0 rows are reported.
		return 0;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}
	
	@Override
	public String getType(Uri uri) {
		if(uriMatcher.match(uri) != FILES) return null;
		// Every matched Uri gets the same fixed type, whatever the file holds.
		return "multipart/mixed";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if(uriMatcher.match(uri) != FILES) return null;
		
		File file = new File(getContext().getCacheDir() + File.separator + uri.getLastPathSegment());
		if(!isInCacheDir(file)) return null;
		if(file.exists()){
			// Returns one row with the display name and size in bytes, the columns a receiving app
			// reads to name a shared file.
			MatrixCursor result = new MatrixCursor(new String[] { MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE });
			result.addRow(new Object[] { uri.getLastPathSegment(), file.length() });
			return result;
		}

		// A missing file gives null rather than an empty cursor.
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates are not supported, and 0 rows are reported.
		return 0;
	}

	// ---------------------------------------------------------------------------------------------------

	// Keeps decoded segments such as "../" from reaching files outside the cache directory
	private boolean isInCacheDir(File file) {
		try {
			// The trailing separator keeps a sibling such as ".../cache2/x" from matching the
			// prefix ".../cache"; canonical paths resolve "..". Any IOException counts as outside.
			String cacheDir = getContext().getCacheDir().getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(cacheDir);
		} catch(IOException ex) { return false; }
	}

	// ---------------------------------------------------------------------------------------------------

	private UriMatcher uriMatcher;
	
	// ===================================================================================================

}
