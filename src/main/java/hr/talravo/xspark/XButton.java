/*
 * Button that tints its compound drawables and reports size changes to a listener. The tint colour
 * comes from the tintColor attribute of the XView styleable at construction, and updateTint
 * applies it to whatever drawables are set then. updateDrawable swaps the icon while keeping it on
 * the same side.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.core.graphics.drawable.DrawableCompat;

public class XButton extends Button {

    XView.OnSizeChangedListener _onSizeChangedListener;

    int tintColor = 0;

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XView);
            try {
                // The default 0 means no tint, which updateTint treats as nothing to do.
                tintColor = a.getInteger(R.styleable.XView_tintColor, 0);
                updateTint(tintColor);

            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener is called after super, so the view's own size handling is done before the
        // listener sees the new size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (_onSizeChangedListener != null) {
            _onSizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(XView.OnSizeChangedListener onSizeChangedListener) {
        _onSizeChangedListener = onSizeChangedListener;
    }

    /**
     * Only the left drawable is measured, so a button whose icon sits on another side gives 0.
     */
    public int getDrawableWidth() {
        Drawable drawable = getCompoundDrawables()[0];
        if (drawable != null) {
            return drawable.getIntrinsicWidth();
        }
        return 0;
    }

    public void updateTint(int tintColor) {

        this.tintColor = tintColor;

        // The colour is stored even when it is 0, and in that case the current drawables are left
        // as they are.
        if (tintColor == 0)
            return;

        Drawable[] drawables = getCompoundDrawables();

        Drawable drawable;
        for (int i = 0; i < 4; i++) {
            drawable = drawables[i];

            if (drawable != null) {

                // Wrap the drawable and tint it
                drawable = DrawableCompat.wrap(drawable);
                // mutate gives the wrapped drawable its own state, so tinting it does not change
                // other drawables loaded from the same resource.
                drawable = drawable.mutate();

                // tint the wrapped drawable
                DrawableCompat.setTint(drawable, this.tintColor);
                DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);

                drawables[i] = drawable;
            }
        }

        // put drawables back on their spots
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Puts the resource in the first occupied slot, checked in the order left, top, right, bottom;
     * an icon-only bar button with its icon on top gets the new one on top. With no drawable at
     * all, every slot gets 0 and the button ends up with none. The new drawable comes straight
     * from the resource, so it carries no earlier tint.
     */
    public void updateDrawable(int drawableRes) {

        Drawable[] drawables = getCompoundDrawables();

        int d0 = 0, d1 = 0, d2 = 0, d3 = 0;

        if (drawables[0] == null) {
            if (drawables[1] != null)
                d1 = drawableRes;
            else if (drawables[2] != null)
                d2 = drawableRes;
            else if (drawables[3] != null)
                d3 = drawableRes;
        } else
            d0 = drawableRes;

        // put the new drawable on the spot of the existing one
        setCompoundDrawablesWithIntrinsicBounds(d0, d1, d2, d3);

    }

    public XButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public XButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public XButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }
}
