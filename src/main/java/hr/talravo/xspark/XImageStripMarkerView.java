/*
 * Combines two page-marker dot rows and an image strip, inflated from one layout, behind one set
 * of setters. Marker appearance and page count are applied to both markers. setActivePage moves
 * both markers and the strip together. Border, size, scroll-thumb, listener and image calls go
 * only to the strip. Taps on the strip are re-sent as clicks on this view, so one click listener
 * set here receives them.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import hr.talravo.xlib.IXOnPositionListener;
import hr.talravo.xspark.provider.DataResolver;

import java.util.Iterator;

public class XImageStripMarkerView extends RelativeLayout {

	XPageMarkerView pm;
	XPageMarkerView pmTop;
	XImageStripView strip;

	public XImageStripMarkerView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public XImageStripMarkerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public XImageStripMarkerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Inflation must come before the lookups. Every setter assumes the layout defines the ids
		// pm, pm_top and strip, and that the lookups therefore returned non-null.
		inflate(getContext(), R.layout.spark_image_strip_marker_view, this);

		pm = findViewById(R.id.pm);
		pmTop = findViewById(R.id.pm_top);
		strip = findViewById(R.id.strip);
		strip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// callOnClick runs this view's own OnClickListener. XImageStripView also calls its
				// own callOnClick when the already-active image is tapped, and that also ends up
				// here.
				XImageStripMarkerView.this.callOnClick();
			}
		});
	}

	public void setDotSize(float value) {
		pm.setDotSize(value);
		pmTop.setDotSize(value);
	}

	public void setDotColor(int value) {
		pm.setDotColor(value);
		pmTop.setDotColor(value);
	}

	public void setActiveDotColor(int value) {
		pm.setActiveDotColor(value);
		pmTop.setActiveDotColor(value);
	}

	public void setPages(int value) {
		pm.setPages(value);
		pmTop.setPages(value);
	}

	public void setActivePage(int value) {
		pm.setActivePage(value);
		pmTop.setActivePage(value);
		// The value is 1-based for both the markers and the strip. A marker resets to page 1 when
		// the value exceeds its page count, while the strip clears its selection when there is no
		// image at that position.
		strip.setActiveView(value);
	}

	public int getActive() {
		// Returns the strip's zero-based child index, or 0 when nothing is active, whereas
		// setActivePage takes a one-based value.
		return strip.getActive();
	}

	public int getActiveWidth() {
		return pm.getActiveWidth();
	}

	// height of the strip in dp (used in horizontal orientation)
	public void setStripHeight(int value) {
		strip.setStripHeight(value);
	}

	public void setBorderWidth(float value) {
		strip.setBorderWidth(value);
	}

	public void setBorderPadding(float value) {
		strip.setBorderPadding(value);
	}

	public void setBorderStartColor(int value) {
		strip.setBorderStartColor(value);
	}

	public void setBorderEndColor(int value) {
		strip.setBorderEndColor(value);
	}

	public void setScrollThumb(Drawable drawable) {
		strip.setScrollThumb(drawable);
	}

	public void setOnPositionListener(IXOnPositionListener value) {
		strip.setOnPositionListener(value);
	}

	public void addImage(int id) {
		strip.addImage(id);
	}

	public void addImages(Iterator<Integer> ids) {
		strip.addImages(ids);
	}

	public void addImage(DataResolver dataResolver, String url) {
		strip.addImage(dataResolver, url);
	}

	public void addImages(DataResolver dataResolver, Iterator<String> urls) {
		strip.addImages(dataResolver, urls);
	}

	public View getContainer() {
		// Looked up again on every call inside the inflated layout.
		return findViewById(R.id.content_top);
	}
}
