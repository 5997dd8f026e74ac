package hr.talravo.xspark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * With owner.GoneAfterHide set, the view shows as the animation begins. It ends VISIBLE or GONE
 * according to visible.
 */
class SlideAnimatorListener4 extends AnimatorListenerAdapter
{
    final XViewSlider owner;
    final boolean visible;

    SlideAnimatorListener4(final XViewSlider owner, final boolean visible) {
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
