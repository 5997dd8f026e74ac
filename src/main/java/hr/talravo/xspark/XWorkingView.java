/*
 * Layout that centres one indeterminate progress ring and is shown by startWorking and taken out
 * of layout by stopWorking. Every constructor runs init, which adds the ring as the only child, so
 * the view behaves the same whether built in code or inflated from XML.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

public class XWorkingView extends RelativeLayout
{
    public XWorkingView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public XWorkingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public XWorkingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setGravity(Gravity.CENTER);

        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        // Uses the module's own ring drawable in place of the platform's default spinner.
        progress.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.progress_ring));

        addView(progress);
    }

    public void startWorking() {
        setVisibility(View.VISIBLE);
    }

    public void stopWorking() {
        // GONE also frees the space the layout took.
        setVisibility(View.GONE);
    }
}
