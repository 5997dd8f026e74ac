package hr.talravo.xflux;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Root of an assembled Flux page: paragraphs stack vertically.
 */
public class FluxLayout extends LinearLayout {
    public FluxLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FluxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * A tap on a child without its own action counts as a tap on the page, so the page's click
     * listener still runs.
     */
    public void addClickable(View view) {
        view.setOnClickListener(v -> performClick());
    }
}
