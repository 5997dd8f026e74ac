/*
 * Web slide: it inflates its layout into itself and forwards clicks, not touches, to the image
 * child, and scroll position changes to the scroll container child. Each setter finds its child by
 * id when called, so it relies on init having inflated the layout.
 */
package hr.talravo.xsparkles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import hr.talravo.xspark.XBaseLayoutView;
import hr.talravo.xspark.XScrollView;
import hr.talravo.xspark.XView;

public class SlideWebView extends XBaseLayoutView {

    public SlideWebView(Context context) {
        super(context);
    }

    public SlideWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);
        // attachToRoot is true, so the inflated views sit directly under this view, where
        // findViewById finds them.
        LayoutInflater.from(context).inflate(R.layout.spark_slide_web, this, true);
    }

    @Override
    public void setClickListener(final View.OnClickListener listener) {
        ImageView view = findViewById(hr.talravo.xspark.R.id.spark_image);
        view.setOnClickListener(listener);
    }

    @Override
    public void setScrollListener(final XView.OnOffsetChangedListener listener) {
        XScrollView view = findViewById(hr.talravo.xspark.R.id.spark_scroll);
        view.setOnScrollPositionListener(listener);
    }

}
