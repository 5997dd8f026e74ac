/*
 * Shows each bitmap the loader delivers as a circular RoundedBitmapDrawable in the ImageView, with
 * the scale type kept by ImageViewDataLoader.
 */
package hr.talravo.xspark.provider;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Shows the loaded image cropped to a circle.
 */
public class RoundImageViewDataLoader extends ImageViewDataLoader {

	// ===================================================================================================

	public RoundImageViewDataLoader(ImageView image, DataResolver dataResolver) { super(image, dataResolver); }

	// ---------------------------------------------------------------------------------------------------

	@Override
	public void updateBitmap(String key, Bitmap bitmap) {
		// A null bitmap leaves the picture already shown in place.
		if(bitmap == null) return;
		// view.get() returns null once the ImageView is no longer held, and then there is nothing
		// to draw into.
		ImageView image = view.get();
		if(image == null) return;

		RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(image.getResources(), bitmap);
		// A circular drawable uses the bitmap's shorter side as its diameter, so a 400x300 bitmap
		// shows as a centred circle 300 pixels across.
		drawable.setCircular(true);
		image.setScaleType(scaleType);
		image.setImageDrawable(drawable);
		// The new drawable can differ in size from the previous one, so the view is laid out
		// again.
		image.requestLayout();
	}

	// ===================================================================================================

}
