/*
 * Static helpers that lock or release an Activity's requested screen orientation and report
 * whether the default display is landscape or portrait. lockOrientation combines the display
 * rotation with whether the display is wider than tall to choose one of the four fixed
 * orientations, so devices whose natural orientation is landscape also lock correctly. isLandscape
 * and isPortrait measure the display and store the result in the shared static fLandscape.
 * landscape and portrait reuse that stored value, measuring only while it is still 0.
 */
package hr.talravo.xspark;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

public class XOrientationUtils {
	/**
	 * Starts at 0, then holds LANDSCAPE or PORTRAIT after the first isLandscape or isPortrait
	 * call. It is shared by every activity and is not refreshed by landscape() or portrait().
	 */
	private static int fLandscape;
	public static final int LANDSCAPE = 1;
	public static final int PORTRAIT = 2;

	/**
	 * Locks the screen to the orientation derived from the current display rotation and size,
	 * including the reversed orientations.
	 */
	public static void lockOrientation(Activity rotationActivity) {
		Display display = rotationActivity.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();

		Point size = new Point();
		display.getSize(size);

		int quirkyHeight = size.y;
		int quirkyWidth = size.x;

		// Example: at ROTATION_90 with a 1920x1080 size, width exceeds height, so the lock is
		// LANDSCAPE. If the same rotation reports a taller-than-wide size, the lock is
		// REVERSE_PORTRAIT.
		switch (rotation) {
			case Surface.ROTATION_90:
				if (quirkyWidth > quirkyHeight)
					rotationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else
					rotationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
			case Surface.ROTATION_180:
				if (quirkyHeight > quirkyWidth)
					rotationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				else
					rotationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
			case Surface.ROTATION_270:
				if (quirkyWidth > quirkyHeight)
					rotationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				else
					rotationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			default:
				// ROTATION_0 and any other value are judged by aspect alone, and a square display
				// locks to landscape.
				if (quirkyHeight > quirkyWidth)
					rotationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
					rotationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}
	}

	public static void unlockOrientation(Activity rotationActivity) {
		// UNSPECIFIED lets the system choose the orientation again.
		rotationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * Locks screen orientation to portrait regardless of actual physical orientation
	 */
	public static void lockPortrait(Activity rotationActivity) {
		rotationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void lockLandscape(Activity rotationActivity) {
		rotationActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public static boolean isLandscape(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;
		// A square display counts as landscape here but as portrait in isPortrait.
		if (width >= height)
			fLandscape = LANDSCAPE;
		else fLandscape = PORTRAIT;

		return fLandscape == LANDSCAPE;
	}

	public static boolean isPortrait(Activity activity) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;
		if (width <= height)
			fLandscape = PORTRAIT;
		else fLandscape = LANDSCAPE;

		return fLandscape == PORTRAIT;
	}

	public static boolean landscape(Activity activity) {
		// Returns the result of the last isLandscape or isPortrait call, which may be from an
		// earlier orientation.
		if (fLandscape == 0) return isLandscape(activity);
		return (fLandscape == LANDSCAPE);
	}

	public static boolean portrait(Activity activity) {
		if (fLandscape == 0) return isPortrait(activity);
		return (fLandscape == PORTRAIT);
	}
}
