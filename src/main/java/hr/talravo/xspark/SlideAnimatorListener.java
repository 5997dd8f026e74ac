/*
 * Animator listener that, only when the owner's GoneAfterHide flag is set, makes the owner's
 * content view VISIBLE as a slide starts and, when it ends, leaves it VISIBLE or GONE according to
 * the visible flag fixed at construction.
 */
package hr.talravo.xspark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class SlideAnimatorListener extends AnimatorListenerAdapter
{
    final XViewSlider owner;
    final boolean visible;

    SlideAnimatorListener(final XViewSlider owner, final boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (owner.GoneAfterHide) owner.contentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (owner.GoneAfterHide) owner.contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
