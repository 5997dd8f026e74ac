package hr.talravo.xlib;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class XDateTime {
	
	/**
	 * ISO 8601 date and time in UTC, e.g. "2020-05-17T08:30:00". Text after the seconds (a "Z",
	 * fractions) is ignored by parse. Not thread-safe; Concurrent has the thread-safe forms.
	 */
	public static final DateFormat fmtISODateTime = createISODateTime();
	
	private static DateFormat createISODateTime() {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		return fmt;
	}
	
	/**
	 * The same conversions with one formatter per thread.
	 */
	public static class Concurrent {
		
		private static final ThreadLocal<DateFormat> fmtHttp = new ThreadLocal<DateFormat>() {
			@Override
			protected DateFormat initialValue() {
				// RFC 1123, e.g. "Sun, 06 Nov 1994 08:49:37 GMT".
				SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
				fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
				return fmt;
			}
		};
		
		/**
		 * Milliseconds since the epoch of an HTTP date header, or 0 when it cannot be read.
		 */
		public static long httpTimestamp(String value) {
			try {
				return fmtHttp.get().parse(value).getTime();
			} catch (Exception e) {
				return 0;
			}
		}
	}
}
