/*
 * Offers the same show and hide calls as the slider, but without animation: every show variant
 * sets the view VISIBLE and every hide variant sets it INVISIBLE, ignoring duration and side.
 * Visibility is read straight from the view, so changes made elsewhere are seen by isVisible and
 * toggle.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.view.View;

public class XViewVisibility implements IXVisibility
{
    private View contentView;
    public boolean VisibilityToggle = true;

    public XViewVisibility(View owner) {
        contentView = owner;
    }

    @Override
    public void updateDevice(Context context) {
    }

    @Override
    public boolean isVisible() {
        return contentView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void show(int duration) {
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show(XSide side) {
        contentView.setVisibility(View.VISIBLE);
    }


    @Override
    public void hide(int duration) {
        // INVISIBLE keeps the view's layout space, unlike gone().
        contentView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hide() {
        contentView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hide(XSide side) {
        contentView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void gone() {
        contentView.setVisibility(View.GONE);
    }

    @Override
    public void toggle() {
        // A GONE view counts as not visible, so toggle shows it.
        if (isVisible()) {
            hide();
        }
        else {
            show();
        }
    }

    @Override
    public void showOrToggle() {
        if (VisibilityToggle) {
            toggle();
        }
        else {
            show();
        }
    }
}
