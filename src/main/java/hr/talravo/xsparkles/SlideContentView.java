/*
 * Slide view that inflates its content layout into itself and routes listeners to two inner
 * children: touches go to the image child and scroll position changes go to the scroll container
 * child. Each setter looks its child up by id when called, so it relies on init having inflated
 * the layout.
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

public class SlideContentView extends XBaseLayoutView {

    public SlideContentView(Context context) {
        super(context);
    }

    public SlideContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void init(Context context, AttributeSet attrs, int defStyle) {
        super.init(context, attrs, defStyle);
        // The base init runs first; attachToRoot is true, so the inflated views become children of
        // this view where the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.spark_slide_content, this, true);
    }

    @Override
    public void setTouchListener(final View.OnTouchListener listener) {
        ImageView view = findViewById(hr.talravo.xspark.R.id.spark_image);
        view.setOnTouchListener(listener);
    }

    @Override
    public void setScrollListener(final XView.OnOffsetChangedListener listener) {
        XScrollView view = findViewById(hr.talravo.xspark.R.id.spark_scroll);
        view.setOnScrollPositionListener(listener);
    }

}
