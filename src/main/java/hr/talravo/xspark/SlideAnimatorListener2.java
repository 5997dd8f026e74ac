package hr.talravo.xspark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * With GoneAfterHide, the view is visible at the start. At the end it is gone only when this
 * listener was built for a hide.
 */
class SlideAnimatorListener2 extends AnimatorListenerAdapter
{
    final XViewSlider owner;
    final boolean visible;

    SlideAnimatorListener2(final XViewSlider owner, final boolean visible) {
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
