/*
 * Static view helpers, plus listener and capability interfaces used across the package;
 * XScrollLayout, for instance, reports double taps through OnDoubleTapListener. The two
 * scroll-thumb helpers reach into View's private scroll bar cache by reflection to swap the
 * horizontal or vertical thumb drawable. When that internal structure is missing or cannot be
 * accessed, they do nothing.
 */
package hr.talravo.xspark;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class XView {
    public interface OnOffsetChangedListener {
        void onOffsetChanged(View view, int x, int y);
    }

    public interface OnSelectionChangedListener {
        void onViewSelected(View view);

        void onViewDeselected(View view);
    }

    public interface OnSingleTapListener {
        void onSingleTap(View view);
    }

    public interface OnDoubleTapListener {
        void onDoubleTap(View view);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged(View view, int w, int h, int oldw, int oldh);
    }

    public interface Recyclable {
        void recycle();
    }

    public interface Respondable {
        void setScrollListener(OnOffsetChangedListener listener);

        void setTouchListener(View.OnTouchListener listener);

        void setClickListener(View.OnClickListener listener);
    }

    public static void updateVisibility(View v, boolean show) {
        // Null is ignored. Hiding uses GONE, so the view also gives up its layout space.
        if (v == null) return;
        if (show) v.setVisibility(View.VISIBLE);
        else v.setVisibility(View.GONE);
    }

    public static void setHScrollThumb(View v, Drawable d) {
        try {
            // mScrollCache is a non-public platform field. If reflection cannot reach it, the
            // exception is swallowed and the call does nothing.
            Field scrollCache = View.class.getDeclaredField("mScrollCache");
            scrollCache.setAccessible(true);
            // If the view has no scroll cache, this value is null, the next line throws into the
            // empty catch, and the call does nothing.
            Object scrollCacheValue = scrollCache.get(v);

            Field scrollBar = scrollCacheValue.getClass().getDeclaredField("scrollBar");
            scrollBar.setAccessible(true);
            Object scrollBarValue = scrollBar.get(scrollCacheValue);

            // getDeclaredMethod searches only the exact runtime class, not its superclasses.
            Method method = scrollBarValue.getClass().getDeclaredMethod("setHorizontalThumbDrawable", Drawable.class);
            method.setAccessible(true);
            method.invoke(scrollBarValue, d);
        } catch (Exception e) {
        }
    }

    public static void setVScrollThumb(View v, Drawable d) {
        try {
            Field scrollCache = View.class.getDeclaredField("mScrollCache");
            scrollCache.setAccessible(true);
            Object scrollCacheValue = scrollCache.get(v);

            Field scrollBar = scrollCacheValue.getClass().getDeclaredField("scrollBar");
            scrollBar.setAccessible(true);
            Object scrollBarValue = scrollBar.get(scrollCacheValue);

            Method method = scrollBarValue.getClass().getDeclaredMethod("setVerticalThumbDrawable", Drawable.class);
            method.setAccessible(true);
            // Wrapping d in an array passes the same single argument as the varargs call in
            // setHScrollThumb.
            method.invoke(scrollBarValue, new Object[]{d});
        } catch (Exception e) {
        }
    }

}
