package hr.talravo.deep;

import android.net.Uri;
import android.util.Base64;

import java.util.Set;

import hr.talravo.xlib.XType;

import org.json.JSONObject;

/**
 * Deep link / URI processing directives
 */
public class Deep {

	/**
	 * Parse URI's LastPathSegment into JSON object with 'root' attribute
	 * Only works for single fragment URI
	 * @param uri Router input
	 * @return JSON object params with root fragment attribute
	 */
	public static JSONObject parseUri( Uri uri ) {
		JSONObject params = new JSONObject();
		try {
			// root comes from the last path segment; a query key named "root" replaces it, because
			// the query parameters are put after it.
			params.put( "root", uri.getLastPathSegment() );
			Set<String> keys = uri.getQueryParameterNames();
			for ( String key : keys ) {
				params.put( key, uri.getQueryParameter( key ) );
			}
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		return params;
	}

	/**
	 * Decodes a parcel built by buildParcel back into JSON params
	 * @param parcel reversed URL-safe Base64 parcel
	 * @return decoded params, empty object on missing or invalid parcel
	 */
	public static JSONObject parseParcel( String parcel ) {
		// Null and empty input both give an empty object, as does any decode or JSON failure
		// below.
		if ( parcel == null ) return new JSONObject();
		if ( "".equals( parcel ) ) return new JSONObject();
		try {
			// Reverses the string first, undoing the last step of buildParcel. The Base64 flags
			// must match the ones used there.
			String base64 = new StringBuilder( parcel ).reverse().toString();
			byte[] json = Base64.decode( base64, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE );
			String params = new String( json, "UTF-8" );
			return new JSONObject( params );
		} catch ( Exception ex ) {
			ex.printStackTrace();
		}
		return new JSONObject();
	}

	/**
	 * Encodes params as URL-safe Base64 without padding or line breaks, then reverses it.
	 * parseParcel undoes these steps in the opposite order.
	 */
	public static String buildParcel( JSONObject params ) {
		String json = params.toString();
		String base64 = Base64.encodeToString( json.getBytes( XType.UTF8Charset ), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE );
		return new StringBuilder( base64 ).reverse().toString();
	}
}
