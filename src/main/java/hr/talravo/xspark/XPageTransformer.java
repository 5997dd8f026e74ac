/*
 * Animates ViewPager pages by setting alpha, rotation, translation and scale from each page's
 * position, where 0 is the centered page and -1 and 1 are one page width to the left and right.
 * The pager calls transformPage for every attached page while scrolling, and it dispatches on the
 * Effect field to one per-effect method. Effect is set in the constructor but is public, so it can
 * be changed later. The tuning fields are read on every call, so a change shows on the next frame.
 * EFFECT_NONE and unknown values leave the page untouched, including any properties an earlier
 * effect set.
 */
package hr.talravo.xspark;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class XPageTransformer implements ViewPager.PageTransformer {
    public static final int EFFECT_NONE = 0;
    public static final int EFFECT_FLOW = 1;
    public static final int EFFECT_ALPHA = 2;
    public static final int EFFECT_SLIDE_OVER = 3;
    public static final int EFFECT_ZOOM = 4;
    public static final int EFFECT_ZOOM_SLIDE_OVER = 5;
    public static final int EFFECT_DEPTH = 6;

    /**
     * Read on every transformPage call; a value other than the seven constants falls to the
     * default branch and changes nothing.
     */
    public int Effect = EFFECT_NONE;
    public float MinAlpha = 0.5f;
    public float RotationFlow = 30;
    public float MinScaleDepth = 0.75f;
    private float MinScaleZoom = 0.85f;
    private float MinAlphaZoom = 0.5f;
    public float MinScaleSlide = 0.85f;
    public float MinAlphaSlide = 0.35f;

    public XPageTransformer(int effect) {
        super();
        Effect = effect;
    }

    public void transformPage(View view, float position) {
        switch (Effect) {
            case EFFECT_ALPHA:
                transformPageAlpha(view, position);
                break;
            case EFFECT_SLIDE_OVER:
                transformPageSlideOver(view, position);
                break;
            case EFFECT_ZOOM:
                transformPageZoom(view, position);
                break;
            case EFFECT_ZOOM_SLIDE_OVER:
                transformPageZoomSlideOver(view, position);
                break;
            case EFFECT_FLOW:
                transformPageFlow(view, position);
                break;
            case EFFECT_DEPTH:
                transformPageDepth(view, position);
                break;
            case EFFECT_NONE:
            default:
                break;
        }
    }

    public void transformPageAlpha(View view, float position) {
        float a = MinAlpha;
        // b is 1 for the centered page and falls linearly to 0 one page away, e.g. position -0.3
        // gives 0.7. Past ±1 it grows again (position 1.5 gives 0.5), so MinAlpha only bounds the
        // low end near ±1.
        float b = Math.abs(Math.abs(position) - 1);
        view.setAlpha(Math.max(a, b));
    }

    public void transformPageFlow(View view, float position) {
        // The sign flip turns a left page (negative position) one way and a right page the other;
        // with RotationFlow 30, position 0.5 gives -15 degrees.
        view.setRotationY(position * -1 * RotationFlow);
    }

    public void transformPageDepth(View view, float position) {
        float alpha;
        float scale;
        float translateX;
        int pageWidth = view.getWidth();
        // Outside [-1,1] the page is offscreen, so alpha 0 hides it and scale and translation are
        // reset rather than left mid-animation.
        if (position < -1) { // [-Infinity,-1)
            alpha = 0;
            scale = 1;
            translateX = 0;
        } else if (position <= 0) { // [-1,0]
            alpha = 1;
            scale = 1;
            translateX = 0;
        } else if (position <= 1) { // (0,1]
            // The page coming in from the right is held in place by translating against its
            // default offset, and it fades and shrinks the farther it is from center; position 0.5
            // with MinScaleDepth 0.75 gives alpha 0.5, translateX -0.5 × width and scale 0.875.
            alpha = 1 - position;
            translateX = pageWidth * -position;
            scale = MinScaleDepth + (1 - MinScaleDepth) * (1 - Math.abs(position));
        } else { // (1,+Infinity]
            alpha = 0;
            scale = 1;
            translateX = 0;
        }
        view.setAlpha(alpha);
        view.setTranslationX(translateX);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public void transformPageZoom(View view, float position) {
        float alpha;
        float scale;
        float translateX;
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        if (position < -1) { // [-Infinity,-1)
            alpha = 0;
            scale = 1;
            translateX = 0;
        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            scale = Math.max(MinScaleZoom, 1 - Math.abs(position));
            // The margins are the gaps that shrinking leaves around the page. Translating by the
            // horizontal gap minus half the vertical one pulls each side page back toward the
            // center, so neighbours stay close together.
            float vMargin = pageHeight * (1 - scale) / 2;
            float hMargin = pageWidth * (1 - scale) / 2;
            if (position < 0) {
                translateX = (hMargin - vMargin / 2);
            } else {
                translateX = (-hMargin + vMargin / 2);
            }
            // Scale the page down (between MinScaleZoom and 1)
            // Fade the page relative to its size.
            alpha = MinAlphaZoom + (scale - MinScaleZoom) / (1 - MinScaleZoom) * (1 - MinAlphaZoom);
        } else { // (1,+Infinity]
            alpha = 0;
            scale = 1;
            translateX = 0;
        }
        view.setAlpha(alpha);
        view.setTranslationX(translateX);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public void transformPageZoomSlideOver(View view, float position) {
        int pageWidth = view.getWidth();
        float alpha = 1;
        float scale = 1;
        float translateX = 0;
        // Only the page leaving to the left, strictly between -1 and 0, is changed. Every other
        // page gets alpha 1, scale 1 and no translation, which resets values left by earlier
        // frames.
        if (position < 0 && position > -1) {
            // The scale shrinks from 1 at center toward MinScaleSlide at -1; with 0.85, position
            // -0.4 gives 0.85 + 0.15 × 0.6 = 0.94.
            scale = MinScaleSlide + (1 - MinScaleSlide) * Math.abs(Math.abs(position) - 1);
            float a = MinAlphaSlide;
            float b = Math.abs(Math.abs(position) - 1);
            alpha = Math.max(a, b);
            // d2 = -position × width is positive and cancels the default leftward slide, so the
            // outgoing page stays put while the next page slides over it. The d2 > d1 test holds
            // whenever the width is positive.
            float d1 = -1 * pageWidth;
            float d2 = position * d1;
            if (d2 > d1) translateX = d2;
        }
        view.setAlpha(alpha);
        view.setTranslationX(translateX);
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public void transformPageSlideOver(View view, float position) {
        int pageWidth = view.getWidth();
        float alpha = 1;
        float translateX = 0;
        // This pins and fades the outgoing page the same way as the zoom variant but never touches
        // scale, so a scale set by another effect remains.
        if (position < 0 && position > -1) {
            float a = MinAlphaSlide;
            float b = Math.abs(Math.abs(position) - 1);
            alpha = Math.max(a, b);
            float d1 = -1 * pageWidth;
            float d2 = position * d1;
            if (d2 > d1) translateX = d2;
        }
        view.setAlpha(alpha);
        view.setTranslationX(translateX);
    }
}
