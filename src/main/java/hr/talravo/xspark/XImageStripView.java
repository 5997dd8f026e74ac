/*
 * Shows a scrollable row or column of XImageView thumbnails, one of which can be marked active
 * with a border. A LinearLayout holds the images inside a scroll container that setOrientation
 * picks and replaces. A single shared LayoutParams object is applied to every image, and
 * updateLayout rewrites it along with each image's max size when the strip size changes. Images
 * come from resource ids, or from a DataResolver and a URL loaded asynchronously. Selection,
 * whether from a tap or from setActiveView, runs through onImageClick, which moves the border and
 * reports the new index to the position listener about one frame later.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hr.talravo.xlib.IXOnPositionListener;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xspark.provider.ImageViewDataLoader;

import java.util.Iterator;

public class XImageStripView extends FrameLayout {
	/**
	 * These match the horizontal and vertical values of android:orientation, so the attribute read
	 * in init maps straight onto them.
	 */
	public static int HORIZONTAL = 0;
	public static int VERTICAL = 1;

	private int orientation;
	private float density;
	private XImageView activeView = null;
	protected IXOnPositionListener onPositionListener = null;

	private LinearLayout layout;
	private FrameLayout scrollView;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Stored in px. The setters convert from dp, but these defaults are raw pixels.
	 */
	private int stripWidth = 100; // px
	private int stripHeight = 100; // px

	/**
	 * Border padding and colors are copied into an image only when it is added, so changing them
	 * later affects only images added afterwards. borderWidth is read each time an image becomes
	 * active.
	 */
	private float borderWidth = 6; // dp
	private float borderPadding = 0; // dp
	private int borderStartColor = 0xFFFFC700; // yellow
	private int borderEndColor = 0xFFFFC700; // yellow

	/**
	 * Holds each ImageViewDataLoader created for a URL image.
	 */
	public final DataResolver.CallbackCache loaderCache = new DataResolver.CallbackCache();

	public XImageStripView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public XImageStripView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public XImageStripView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	protected void init(Context context, AttributeSet attrs, int defStyle) {
		// Density is read first because setStripWidth and setStripHeight rely on it.
		density = context.getResources().getDisplayMetrics().density;

		// The layout must exist before setOrientation, which builds the scroll container and
		// layoutParams only when layout is non-null.
		layout = new LinearLayout(context);

		int orientation = HORIZONTAL;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(
					attrs, R.styleable.XImageStripView, defStyle, 0);
			try {
				orientation = a.getInt(R.styleable.XImageStripView_android_orientation, orientation);
			} finally {
				a.recycle();
			}
		}
		setOrientation(orientation);
	}

	public void setOrientation(int value) {
		if (value == VERTICAL) {
			orientation = VERTICAL;
			if (layout != null) {
				if (scrollView != null) {
					// The layout is detached from the old container before being added to the new
					// one, because a View can have only one parent. Any scroll thumb set on the
					// old container does not carry over.
					scrollView.removeView(layout);
					removeView(scrollView);
				}
				addView(scrollView = new XScrollView(layout.getContext()));
				layout.setOrientation(LinearLayout.VERTICAL);
				scrollView.addView(layout);
				// In vertical mode each image is stripWidth px wide and wraps its height.
				layoutParams = new LinearLayout.LayoutParams(stripWidth, LayoutParams.WRAP_CONTENT);
			}
		} else {
			orientation = HORIZONTAL;
			if (layout != null) {
				if (scrollView != null) {
					scrollView.removeView(layout);
					removeView(scrollView);
				}
				addView(scrollView = new XHorizontalScrollView(layout.getContext()));
				layout.setOrientation(LinearLayout.HORIZONTAL);
				scrollView.addView(layout);
				layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, stripHeight);
			}
		}
		updateLayout();
	}

	public void setBorderWidth(float value) {
		borderWidth = value;
	}

	public void setBorderPadding(float value) {
		borderPadding = value;
	}

	public void setBorderStartColor(int value) {
		borderStartColor = value;
	}

	public void setBorderEndColor(int value) {
		borderEndColor = value;
	}

	// value in dp; the layout is updated only in vertical orientation
	public void setStripWidth(int value) {
		// Example: 80 dp at density 2.0 gives 160 px, with the cast truncating any fraction.
		stripWidth = (int)(value * density);
		if (orientation == VERTICAL)
			updateLayout();
	}

	// value in dp; the layout is updated only in horizontal orientation
	public void setStripHeight(int value) {
		stripHeight = (int)(value * density);
		if (orientation == HORIZONTAL)
			updateLayout();
	}

	public void setOnPositionListener(IXOnPositionListener value) {
		onPositionListener = value;
	}

	public void setActiveView(int value) {
		// value is 1-based. getChildAt returns null for 0 or anything past the last child, which
		// removes the current border and leaves no image active. When both are null the else
		// branch is skipped, so onImageClick never receives null from here.
		View view = layout.getChildAt(value-1);
		if (view == null && activeView != null) {
			activeView.setBorderWidth(-1);
			activeView = null;
		}
		else if (view != activeView) {
			// Scrolls the chosen image into sight before selecting it. The container type follows
			// the current orientation.
			if (scrollView instanceof XScrollView)
				((XScrollView)scrollView).focusOnView(view);
			else if (scrollView instanceof XHorizontalScrollView)
				((XHorizontalScrollView)scrollView).focusOnView(view);

			onImageClick(view);
		}
	}

	public int getActive() {
		if (activeView == null) return 0;
		// indexOfChild is zero-based, so the first image also yields 0.
		return layout.indexOfChild(activeView);
	}

	protected void onImageClick(final View view) {
		// Tapping the already-active image does not reselect it. Instead it fires this view's own
		// click listener.
		if (activeView == view) {
			callOnClick();
			return;
		}
		if (activeView != null) {
			activeView.setBorderWidth(-1);
			activeView.invalidate();
		}
		// The index is captured now, so the delayed runnable reports the position at click time.
		final int position = layout.indexOfChild(view);

		// The cast holds because both addImage methods only ever add XImageView children.
		activeView = (XImageView)view;
		activeView.setBorderWidth(borderWidth);
		activeView.invalidate();

		// The listener call is posted to the main thread about 16 ms later, after the border
		// redraw is requested. onPositionListener is read when the runnable runs, so a listener
		// changed in between is the one called.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (onPositionListener != null)
					onPositionListener.onPositionChanged(position);
			}
		}, 16); // one screen update
	}

	protected void updateLayout() {
		if (layout == null) return;

		if (orientation == HORIZONTAL) {
			layout.setMinimumWidth(0);
			layout.setMinimumHeight(stripHeight);
			// The shared params object is mutated and then re-applied to each child.
			// setLayoutParams makes each child lay out again.
			layoutParams.width = LayoutParams.WRAP_CONTENT;
			layoutParams.height = stripHeight;
			for (int i=0; i<layout.getChildCount(); ++i) {
				final ImageView imageView = (ImageView)layout.getChildAt(i);
				// With adjustViewBounds, capping only the height lets the width follow the image's
				// aspect ratio.
				imageView.setMaxWidth(Integer.MAX_VALUE);
				imageView.setMaxHeight(stripHeight);
				imageView.setLayoutParams(layoutParams);
			}
		} else {
			layout.setMinimumHeight(0);
			layout.setMinimumWidth(stripWidth);
			layoutParams.width = stripWidth;
			layoutParams.height = LayoutParams.WRAP_CONTENT;
			for (int i=0; i<layout.getChildCount(); ++i) {
				final ImageView imageView = (ImageView)layout.getChildAt(i);
				imageView.setMaxWidth(stripWidth);
				imageView.setMaxHeight(Integer.MAX_VALUE);
				imageView.requestLayout();
				imageView.setLayoutParams(layoutParams);
			}
		}
		layout.requestLayout();
	}

	public void addImage(int id) {
		// adjustViewBounds plus a cap on the cross axis scales each image to the strip while
		// keeping its aspect ratio. FIT_START aligns the image to the top-left.
		XImageView imageView = new XImageView(layout.getContext());
		imageView.setVisibility(View.VISIBLE);
		imageView.setAdjustViewBounds(true);

		if (orientation == HORIZONTAL)
			imageView.setMaxHeight(stripHeight);
		else
			imageView.setMaxWidth(stripWidth);

		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		imageView.setLayoutParams(layoutParams);

		imageView.setImageResource(id);

		// -1 keeps the border hidden, because XImageView draws it only for widths of 0 or more.
		// onImageClick later applies borderWidth.
		imageView.setBorderWidth(-1);
		imageView.setBorderPadding(borderPadding);
		imageView.setBorderStartColor(borderStartColor);
		imageView.setBorderEndColor(borderEndColor);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onImageClick(v);
			}
		});
		// The image is appended, so its 1-based position for setActiveView equals the child count
		// after the add.
		layout.addView(imageView);
	}

	public void addImages(Iterator<Integer> ids) {
		// Consumes the iterator completely, adding images in iteration order.
		while (ids.hasNext())
			addImage(ids.next());
	}

	public void addImage(DataResolver dataResolver, String url) {
		XImageView imageView = new XImageView(layout.getContext());
		imageView.setVisibility(View.VISIBLE);
		imageView.setAdjustViewBounds(true);

		if (orientation == HORIZONTAL)
			imageView.setMaxHeight(stripHeight);
		else
			imageView.setMaxWidth(stripWidth);

		imageView.setScaleType(ImageView.ScaleType.FIT_START);
		imageView.setLayoutParams(layoutParams);

		imageView.setBorderWidth(-1);
		imageView.setBorderPadding(borderPadding);
		imageView.setBorderStartColor(borderStartColor);
		imageView.setBorderEndColor(borderEndColor);
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onImageClick(v);
			}
		});
		layout.addView(imageView);

		// The loader is registered in loaderCache before loading starts. Both strip dimensions in
		// px are passed to size, whatever the orientation.
		ImageViewDataLoader imageLoader = new ImageViewDataLoader(imageView, dataResolver);
		loaderCache.add(imageLoader);
		imageLoader
				.size(stripWidth, stripHeight)
				.loadAsync(url);
	}

	public void addImages(DataResolver dataResolver, Iterator<String> urls) {
		while (urls.hasNext())
			addImage(dataResolver, urls.next());
	}

	public void setScrollThumb(Drawable drawable) {
		// Both thumb setters are applied to the current container, whichever axis it scrolls. A
		// later setOrientation creates a new container without this thumb.
		XView.setHScrollThumb(scrollView, drawable);
		XView.setVScrollThumb(scrollView, drawable);
	}
}
