/*
 * Puts a bitmap from a DataResolver into an ImageView, either at once or on an AsyncTask. The view
 * is held weakly and checked before each use. A placeholder can be shown while loading, and the
 * view's own scale type is saved and put back when the bitmap arrives. The width and height passed
 * to the resolver come from fullSize, autoSize or size.
 */
package hr.talravo.xspark.provider;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import hr.talravo.xspark.R;

import java.lang.ref.WeakReference;

public class ImageViewDataLoader implements DataResolver.Callbackable, DataResolver.BitmapCallback {

	// ===================================================================================================

	protected DataResolver resolver;
	/**
	 * Held weakly, so the loader does not keep a discarded view alive; every method returns early
	 * once it is gone.
	 */
	protected WeakReference<ImageView> view;
	protected WeakReference<DataResolver.BitmapCallback> callback;
	protected LoadTask request;

	protected boolean placeholder = false;
	protected ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_START;
	
	/**
	 * 0 means no size limit; the resolver gets these values for every following load.
	 */
	protected int width = 0, height = 0; // these are requested image dimensions
	
	// ---------------------------------------------------------------------------------------------------

	public ImageViewDataLoader(ImageView image, DataResolver dataResolver) { rebind(image, dataResolver); }
	
	// ---------------------------------------------------------------------------------------------------
	
	public ImageViewDataLoader usePlaceholder() { placeholder = true; return this; }

	// ---------------------------------------------------------------------------------------------------

	public void rebind(ImageView image, DataResolver dataResolver) {
		view = new WeakReference<ImageView>(image);
		resolver = dataResolver;
		// A running task is cancelled so a bitmap for the old view or key does not land after
		// rebinding.
		if(request != null) request.cancel(true);
	}
	
	public ImageViewDataLoader fullSize() {
		width = 0;
		height = 0;
		return this;
	}

	public ImageViewDataLoader autoSize() {
		ImageView image = view.get();
		if(image == null) {
			width = 0;
			height = 0;
		}
		else {
			ViewGroup.LayoutParams params = image.getLayoutParams();
			// MATCH_PARENT (-1) and WRAP_CONTENT (-2) carry no pixel size, so both become 0. For
			// example width -1, height 200 becomes 0 by 200.
			width = params.width; height = params.height;
			if(width < 0) width = 0;
			if(height < 0) height = 0;
		}
		return this;
	}

	public ImageViewDataLoader size(int w, int h) {
		width = w;
		height = h;
		return this;
	}

	public ImageViewDataLoader load(String url) {
		ImageView image = view.get();
		if(url.equals("") || image == null) return this;
		
		// Saved before the placeholder changes it, so updateBitmap restores the view's own scale
		// type. As in loadAsync, a later request may find the placeholder's, so only the first reads it.
		if(callback == null) scaleType = image.getScaleType();
		callback = new WeakReference<DataResolver.BitmapCallback>(this);
		// Synchronous lookup: a non-null bitmap is shown now, and null leads to the placeholder if
		// one was requested.
		Bitmap resolvedBitmap = resolver.getBitmap(url, "", "", width, height, 1.0f, callback);
		
		if(resolvedBitmap != null) updateBitmap(url, resolvedBitmap);
		else if(placeholder) { 
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setImageResource(R.drawable.loading_stars);
		}
		
		return this;
	}
	
	public ImageViewDataLoader loadAsync(String url) {
		ImageView image = view.get();
		if(url.equals("") || image == null) return this; 
		
		// The scale type is read only for the first request; later requests would read the
		// placeholder's CENTER_INSIDE instead.
		if(request != null) request.cancel(true);
		else scaleType = image.getScaleType();
		
		if(placeholder) {
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setImageResource(R.drawable.loading_stars);
		}
		
		callback = new WeakReference<DataResolver.BitmapCallback>(this);
		// The task stores only the key, size and callback; it calls the resolver with empty lang
		// and locale and a quality of 1.0f.
		request = new LoadTask(url, "", "", width, height, 1.0f, callback); 
		request.execute();
		
		return this;
	}

	// ---------------------------------------------------------------------------------------------------
	
	// Callbackable
	
	@Override
	public void clearCallback() { if(callback != null) callback.clear(); }

	@Override
	public void updateBitmap(String key, Bitmap bitmap) {
		if(bitmap == null) return;
		ImageView image = view.get();
		if(image == null) return;
		
		// Puts back the scale type saved before the placeholder replaced it.
		image.setScaleType(scaleType);
		image.setImageBitmap(bitmap);
		
		// A new bitmap can have other dimensions than the old drawable, so a layout pass is
		// requested.
		image.requestLayout();
	}

	// ---------------------------------------------------------------------------------------------------

	// Async task for asynchronous loading
	private class LoadTask extends AsyncTask<String, Integer, Boolean> {
		public LoadTask(final String key, String lang, String locale, final int width, final int height,
		                final float quality, final WeakReference<DataResolver.BitmapCallback> callback) {
			this.key = key;
			this.width = width;
			this.height = height;
			this.callback = callback;
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				// Runs off the main thread; an exception is logged and the bitmap stays null.
				bmp = resolver.getBitmapAsync(key, "", "", width, height, 1.0f, callback);
				return true;
			} catch (Exception e) { Log.w("APP", "ImageViewDataLoader.LoadTask: ", e); }
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) { if(bmp != null) updateBitmap(key, bmp); }

		Bitmap bmp;
		String key;
		int width, height;

		WeakReference<DataResolver.BitmapCallback> callback;
	}

	// ===================================================================================================

}
