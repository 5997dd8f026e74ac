/*
 * Image-only slide: it inflates its image layout into itself and forwards a touch listener to the
 * inner image child, which the setter finds by id each time it is called.
 */
package hr.talravo.xsparkles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import hr.talravo.xspark.XBaseLayoutView;

public class SlideImageView extends XBaseLayoutView {

    public SlideImageView(Context context) {
        super(context);
    }

    public SlideImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);
        // The base init runs first, then the inflated views are attached directly under this view.
        LayoutInflater.from(context).inflate(R.layout.spark_slide_image, this, true);
    }

    @Override
    public void setTouchListener(final View.OnTouchListener listener) {
        ImageView view = findViewById(hr.talravo.xspark.R.id.spark_image);
        view.setOnTouchListener(listener);
    }

}
