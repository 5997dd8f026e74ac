/*
 * Slide with an app bar over its content: it inflates its layout into itself, sends clicks from
 * both the image and the content overlay to one listener, and sends touches to the image only. It
 * also turns app bar offset changes into the XView offset callback.
 */
package hr.talravo.xsparkles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.appbar.AppBarLayout;

import hr.talravo.xspark.XBaseLayoutView;
import hr.talravo.xspark.XView;

public class SlideParallaxContentView extends XBaseLayoutView {

    public SlideParallaxContentView(Context context) {
        super(context);
    }

    public SlideParallaxContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideParallaxContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.spark_slide_parallax_content, this, true);
    }

    @Override
    public void setClickListener(final View.OnClickListener listener) {
        ImageView view = findViewById(hr.talravo.xspark.R.id.spark_image);
        view.setOnClickListener(listener);
        View overlay = findViewById(hr.talravo.xspark.R.id.spark_content);
        // The same listener goes on the overlay, so a tap on either the image or the content
        // reaches the caller.
        overlay.setOnClickListener(listener);
    }

    @Override
    public void setTouchListener(final View.OnTouchListener listener) {
        ImageView view = findViewById(hr.talravo.xspark.R.id.spark_image);
        view.setOnTouchListener(listener);
    }

    @Override
    public void setScrollListener(final XView.OnOffsetChangedListener listener) {
        AppBarLayout bar = findViewById(R.id.app_bar);
        // addOnOffsetChangedListener adds rather than replaces, so each call leaves earlier
        // adapters attached.
        bar.addOnOffsetChangedListener(
                new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout barLayout, int offset) {
                        // The null check runs on each event, so passing null registers an adapter
                        // that does nothing.
                        if (listener != null) {
                            // The middle argument is always 0, and the bar's offset goes in the
                            // last argument.
                            listener.onOffsetChanged(barLayout, 0, offset);
                        }
                    }
                });
    }

}
