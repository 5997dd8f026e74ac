package hr.talravo.xspark;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * GoneAfterHide is read when each callback fires, not when this listener is built; visible fixes
 * the end state.
 */
class SlideAnimatorListener3 extends AnimatorListenerAdapter
{
    final XViewSlider owner;
    final boolean visible;

    SlideAnimatorListener3(final XViewSlider owner, final boolean visible) {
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
