/*
 * Slides a view in and out from one screen edge by animating its translation, and tracks whether
 * it counts as shown. show and hide cancel any queued auto-hide, animate only when fVisible
 * changes, and then set the flag. show re-arms a delayed hide when AutoHide is set, and
 * DelayHideTouchListener re-arms it on each touch. animate measures the slide distance unless
 * navigationSize has set it, and a layout listener keeps a hidden view off screen when its size
 * changes.
 */
package hr.talravo.xspark;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class XViewSlider implements IXVisibility
{
    /**
     * Slide distance in pixels, where 0 means measure the view on the next animate call. It is set
     * by navigationSize or the layout listener, and animate resets it to 0 afterwards when
     * ResetControlSize is true.
     */
    private int fControlSize;
    private boolean fVisible = true;
    private XSide fPosition;
    private XDevice device;
    private int fShortAnimTime;

    /**
     * Last measured extent along the slide axis, which the layout listener compares against to
     * detect a size change.
     */
    private int _size = 0;
    View contentView;

    /**
     * When true, the view is VISIBLE during the slide and GONE once a hide finishes, so it stops
     * taking layout space.
     */
    public boolean GoneAfterHide = false;
    public boolean ResetControlSize = false;
    public boolean VisibilityToggle = true;
    public boolean AutoHide = true;
    public int AutoHideDelay = 3000;
    public View.OnTouchListener DelayHideTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning false leaves the touch to the view's own handlers; each touch only pushes
            // the auto-hide further back.
            if (AutoHide) delayedHide(AutoHideDelay);
            return false;
        }
    };

    /**
     * Handler() binds to the looper of the constructing thread, so the timed hide() runs there,
     * and the slider must be built on a thread with a Looper, normally the UI thread.
     */
    Handler fHideHandler = new Handler();
    Runnable fHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public XViewSlider(Context context, View view, XSide side) {
        device = XDevice.deviceFromContext(context);

        contentView = view;
        fPosition = side;

        fShortAnimTime = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

        if (fPosition.IsVertical()) {
            // Width when IsVertical() is true, height otherwise; this reads 0 if the view has not
            // been laid out yet.
            _size = contentView.getWidth();
        }
        else {
            _size = contentView.getHeight();
        }

        contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (ResetControlSize) {
                    int s;
                    if (fPosition.IsVertical()) {
                        s = contentView.getWidth();
                    }
                    else {
                        s = contentView.getHeight();
                    }

                    if (s != _size) {
                        _size = s;
                        fControlSize = _size;

                        // size changed while hidden: keep the view off screen with the new size
                        if (!fVisible) {
                            view.setVisibility(View.INVISIBLE);
                            switch (fPosition) {
                                case Bottom:
                                    // top is the new top edge. For example, device.height 1920 and
                                    // _size 200 put the top at 1720.
                                    if (top != device.height) view.setTop(device.height - _size);
                                    break;
                                default:
                                    break;
                            }

                            // A 1 ms animation reapplies the hidden translation with the new size
                            // almost at once. For example, if the view grows from 200 to 300, a
                            // translation of 200 would leave 100 pixels showing, while 300 hides
                            // it fully.
                            animate(false, 1);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void updateDevice(Context context) {
        device.update(context);
    }

    @Override
    public boolean isVisible() {
        return fVisible;
    }

    @Override
    public void show(int duration) {
        // Cancelling first stops an auto-hide queued earlier from firing just after the show.
        fHideHandler.removeCallbacks(fHideRunnable);

        // Already visible means no animation, but the auto-hide timer below is still restarted.
        if (!fVisible) {
            animate(true, duration);
        }

        fVisible = true;

        if (AutoHide) delayedHide(AutoHideDelay);
    }

    @Override
    public void show() {
        show(fShortAnimTime);
    }

    @Override
    public void show(XSide side) {
        // If the view is already visible nothing moves, and the new side applies from the next
        // animation.
        fPosition = side;

        show(fShortAnimTime);
    }

    @Override
    public void hide(int duration) {
        fHideHandler.removeCallbacks(fHideRunnable);

        if (fVisible) {
            animate(false, duration);
        }

        fVisible = false;
    }

    @Override
    public void hide() {
        hide(fShortAnimTime);
    }

    @Override
    public void hide(XSide side) {
        fPosition = side;

        hide(fShortAnimTime);
    }

    @Override
    public void gone() {
        // Skips both the animation and the timer. A later show() sees fVisible false and animates,
        // which first makes the view VISIBLE again.
        fVisible = false;

        contentView.setVisibility(View.GONE);
    }

    @Override
    public void toggle() {
        if (fVisible) {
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

    /**
     * Fixes the slide distance instead of measuring the view; with ResetControlSize on, animate
     * clears it after one use.
     */
    public void navigationSize(int navigationSize) {
        fControlSize = navigationSize;
    }

    private void animate(final boolean visible, int duration) {
        // Measured lazily, because 0 means no distance was set or it was reset after the last
        // animation.
        if (fControlSize == 0) {
            if (fPosition.IsVertical()) {
                fControlSize = contentView.getWidth();
            }
            else {
                fControlSize = contentView.getHeight();
            }
        }

        // A view with no measured size cannot slide, so its visibility is switched directly, and
        // hiding makes it GONE.
        if (fControlSize == 0) {
            contentView.setVisibility(visible ? View.VISIBLE : View.GONE);

        }
        else {
            // The layout listener can leave the view INVISIBLE while hidden, and gone() leaves it
            // GONE, so it must be shown before sliding back in.
            if (visible && contentView.getVisibility() != View.VISIBLE) {
                contentView.setVisibility(View.VISIBLE);
            }

            // The hidden position pushes the view past its own edge: Right and Bottom translate by
            // +fControlSize, Left and Top by -fControlSize, and showing returns to 0. For example,
            // Bottom with fControlSize 150 hides at translationY 150. The view animator starts by
            // itself, so no start() call is needed.
            switch (fPosition) {
                case Right:
                    contentView.animate()
                            .withStartAction(new Runnable() {
                                @Override
                                public void run() {
                                    if (GoneAfterHide) contentView.setVisibility(View.VISIBLE);
                                }
                            })
                            .translationX(visible ? 0 : fControlSize)
                            .setDuration(duration)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    if (GoneAfterHide)
                                        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
                                }
                            });

                    break;

                case Bottom:
                    contentView.animate()
                            .withStartAction(new Runnable() {
                                @Override
                                public void run() {
                                    if (GoneAfterHide) contentView.setVisibility(View.VISIBLE);
                                }
                            })
                            .translationY(visible ? 0 : fControlSize)
                            .setDuration(duration)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    if (GoneAfterHide)
                                        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
                                }
                            });

                    break;

                case Left:
                    contentView.animate()
                            .withStartAction(new Runnable() {
                                @Override
                                public void run() {
                                    if (GoneAfterHide) contentView.setVisibility(View.VISIBLE);
                                }
                            })
                            .translationX(visible ? 0 : -fControlSize)
                            .setDuration(duration)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    if (GoneAfterHide)
                                        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
                                }
                            });

                    break;

                case Top:
                    contentView.animate()
                            .withStartAction(new Runnable() {
                                @Override
                                public void run() {
                                    if (GoneAfterHide) contentView.setVisibility(View.VISIBLE);
                                }
                            })
                            .translationY(visible ? 0 : -fControlSize)
                            .setDuration(duration)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    if (GoneAfterHide)
                                        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
                                }
                            });

                    break;
            }
        }

        // Forces a re-measure on the next animate, so a view that changed size slides by its
        // current extent.
        if (ResetControlSize) {
            fControlSize = 0;
        }
    }

    /**
     * Replaces any queued hide so only the latest delay counts. For example, touches at 0 ms and
     * 2000 ms with a 3000 ms delay hide the view at 5000 ms.
     */
    public void delayedHide(int delayMillis) {
        fHideHandler.removeCallbacks(fHideRunnable);
        fHideHandler.postDelayed(fHideRunnable, delayMillis);
    }
}
