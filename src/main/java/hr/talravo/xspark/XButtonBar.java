/*
 * Public face of XCustomButtonBar: it exposes the protected add and lookup methods and adds show,
 * hide, enable and disable by the index those add methods return. Lookups go through getButton, so
 * an index with no child leaves the bar unchanged.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.util.AttributeSet;

public class XButtonBar extends XCustomButtonBar {

    public void addSpacer() {
        super.addSpacer();
    }

    public int addButton(String text, int drawableId) {
        return super.addButton(text, drawableId);
    }

    public int addButtonLeft(String text, int drawableId) {
        return super.addButtonLeft(text, drawableId);
    }

    public int addButtonRight(String text, int drawableId) {
        return super.addButtonRight(text, drawableId);
    }

    public int addContentButton(String text, int drawableId) {
        return super.addContentButton(text, drawableId);
    }

    public void setButtonVisibility(int index, boolean visible) {
        XButton button = getButton(index);
        if (button != null) {
            // Hidden buttons use GONE, so they give up their space and the other buttons close the
            // gap.
            if (visible)
                button.setVisibility(VISIBLE);
            else
                button.setVisibility(GONE);
        }
    }

    public void enableButton(int index) {
        XButton button = getButton(index);
        if (button != null) {
            button.setEnabled(true);
            // Enabled buttons get the bar's childAlpha, 0.7 unless set by attribute, and disabled
            // ones get childAlphaDisabled, 0.2 by default.
            button.setAlpha(childAlpha);
        }
    }

    public void disableButton(int index) {
        XButton button = getButton(index);
        if (button != null) {
            button.setEnabled(false);
            button.setAlpha(childAlphaDisabled);
        }
    }

    public XButton getButton(int index) {
        return super.getButton(index);
    }

    public XButtonBar(Context context) {
        super(context);
    }

    public XButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XButtonBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
