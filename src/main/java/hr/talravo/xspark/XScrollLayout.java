/*
 * A FrameLayout that scrolls its content in both directions by nesting a HorizontalScrollView
 * inside a ScrollView and driving both from its own touch handling. Children added to it are moved
 * into the inner horizontal scroller. The onTouchEvent of both scrollers returns false, so drags
 * are handled here. Movement between ACTION_DOWN and ACTION_UP is applied to both scrollers with
 * scrollBy. A GestureDetector fed the same events reports double taps to an optional listener.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public class XScrollLayout extends FrameLayout {
    /**
     * The outer scroller is the direct child of this layout and carries the vertical offset.
     */
    private ScrollView vScroll;
    private HorizontalScrollView hScroll;
    private float lastX;
    private float lastY;
    private XView.OnDoubleTapListener onDoubleTapListener;
    private GestureDetector gesture;

    public XScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public XScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public XScrollLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * attrs are not passed to the inner scrollers, so XML attributes apply only to this layout.
     */
    protected void init(Context context, AttributeSet attrs, int defStyle) {
        vScroll = new VScroll(context, null, defStyle);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        vScroll.setLayoutParams(layoutParams);
        // addView triggers onViewAdded, which leaves vScroll in place because it is one of the two
        // scrollers.
        addView(vScroll);

        hScroll = new HScroll(context, null, defStyle);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        hScroll.setLayoutParams(layoutParams);
        // hScroll is added to vScroll rather than to this layout, so this layout's onViewAdded
        // does not see it.
        vScroll.addView(hScroll);

        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // Returning true from onDown makes the detector keep tracking the gesture, which
                // it needs in order to report the double tap.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleTapListener != null) onDoubleTapListener.onDoubleTap(XScrollLayout.this);
                return true;
            }
        });
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Views added later, including those inflated from XML, are moved into hScroll. removeView
        // must run first because a view can have only one parent.
        if (child != hScroll && child != vScroll) {
            removeView(child);
            hScroll.addView(child);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // getAction is compared whole, so extra-finger pointer events match no case and reach only
        // the gesture detector.
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastX = event.getX();
                lastY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float nowX = event.getX();
                float nowY = event.getY();
                // Scrolling by last minus now moves the content with the finger: dragging 10
                // pixels left scrolls 10 pixels right.
                vScroll.scrollBy((int) (lastX - nowX), (int) (lastY - nowY));
                hScroll.scrollBy((int) (lastX - nowX), (int) (lastY - nowY));
                lastX = nowX;
                lastY = nowY;
                break;
            }
            // The final movement is applied but lastX and lastY are not updated, since the next
            // gesture starts over at ACTION_DOWN.
            case MotionEvent.ACTION_UP: {
                float nowX = event.getX();
                float nowY = event.getY();
                vScroll.scrollBy((int) (lastX - nowX), (int) (lastY - nowY));
                hScroll.scrollBy((int) (lastX - nowX), (int) (lastY - nowY));
                break;
            }
        }
        // The detector's result is returned; because onDown returns true, ACTION_DOWN is consumed
        // and the rest of the gesture keeps arriving here.
        return gesture.onTouchEvent(event);
    }

    /**
     * Sets an absolute position: vScroll holds the y offset and hScroll the x offset.
     */
    public void scroll(int x, int y) {
        vScroll.scrollTo(0, y);
        hScroll.scrollTo(x, 0);
    }

    public void setOnDoubleTapListener(XView.OnDoubleTapListener listener) {
        onDoubleTapListener = listener;
    }

    public static class VScroll extends ScrollView {
        public VScroll(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public VScroll(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VScroll(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Returning false leaves touch handling to XScrollLayout, which scrolls this view
            // through scrollBy.
            return false;
        }
    }

    public static class HScroll extends HorizontalScrollView {
        public HScroll(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public HScroll(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public HScroll(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }
    }
}
