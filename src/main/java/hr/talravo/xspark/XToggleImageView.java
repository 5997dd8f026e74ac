/*
 * An image view that shows one of two drawables according to a checked flag. setChecked switches
 * the image, and setDrawables replaces both drawables and reapplies the current state. The data
 * string is not read anywhere in this class.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class XToggleImageView extends AppCompatImageView {
    public Drawable offDrawable;
    public Drawable onDrawable;
    /**
     * Starts unchecked, so the off drawable is shown once setDrawables runs.
     */
    boolean checked = false;
    public String data = "";

    public XToggleImageView(Context context) {
        super(context);
    }

    public XToggleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XToggleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawables(Drawable off, Drawable on) {
        offDrawable = off;
        onDrawable = on;
        // Reapplies the current state so the new drawables show at once; a null drawable for that
        // state clears the image.
        setChecked(checked);
    }

    public void setChecked(boolean b) {
        checked = b;
        if (checked) {
            setImageDrawable(onDrawable);
        } else {
            setImageDrawable(offDrawable);
        }
    }

    public boolean isChecked() { return checked; }
}
