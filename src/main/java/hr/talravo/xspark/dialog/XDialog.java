/*
 * Wraps AlertDialog.Builder in a fluent builder and adds optional custom content and button
 * callbacks through small listener interfaces. Choosing a layout does not inflate it: layout only
 * installs an empty frame as the dialog's view, and build or show later inflate the layout into
 * that frame and then run the init listener. A positive button that takes an OnLayoutListener
 * receives the same frame when clicked, so it can read what the user entered. Both build and show
 * set the dialog so that back and outside touches do not dismiss it.
 */
package hr.talravo.xspark.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import java.util.List;

public class XDialog {
    /**
     * Receives the frame holding the inflated custom layout, either right after inflation or when
     * a button is pressed.
     */
    public interface OnLayoutListener {
        void onLayoutAction(FrameLayout frame);
    }

    public interface OnActionListener {
        void onAction();
    }

    /**
     * XSelectionDialog passes a negative position when no row was checked.
     */
    public interface OnSelectListener<T> {
        void onSelect(int position, T selection);
    }

    public interface OnMultiSelectListener<T> {
        void onSelect(List<T> selection);
    }

    public static class Builder {
        private AlertDialog.Builder builder;
        /**
         * Null until layout is called; only when it is set does configureDlg inflate, and only
         * then does the layout-aware positive button call its listener.
         */
        private FrameLayout frameView;
        private int layoutId;
        private OnLayoutListener initLayoutListener;

        public Builder(Context context) {
            if (context == null)
                throw new IllegalArgumentException("Context must not be null.");

            builder = new AlertDialog.Builder(context);
        }

        public Builder icon(@DrawableRes int drawableId) {
            builder.setIcon(drawableId);

            return this;
        }

        /**
         * mutate gives this drawable its own state, so the color filter does not tint other
         * drawables loaded from the same resource; SRC_ATOP paints the color over the icon's
         * opaque pixels and keeps its transparency.
         */
        public Builder iconTinted(@DrawableRes int drawableId, @ColorInt int color) {
            Drawable drawable = builder.getContext().getResources().getDrawable(drawableId);
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            builder.setIcon(drawable);

            return this;
        }

        public Builder title(String title) {
            builder.setTitle(title);

            return this;
        }

        public Builder message(String message) {
            builder.setMessage(message);

            return this;
        }

        /**
         * Only records the id and installs an empty frame; calling it again replaces both, and
         * inflation waits until configureDlg.
         */
        public Builder layout(@LayoutRes int layoutId) {

            this.layoutId = layoutId;
            frameView = new FrameLayout(builder.getContext());

            builder.setView(frameView);

            return this;
        }

        public Builder layout(@LayoutRes int layoutId, @NonNull OnLayoutListener initListener) {

            this.layout(layoutId);
            initLayoutListener = initListener;

            return this;
        }

        public Builder positiveButton(String text, @Nullable final OnActionListener listener) {
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onAction();
                }
            });

            return this;
        }

        /**
         * frameView is read at click time, so the frame installed by layout is used; without a
         * layout the listener is not called.
         */
        public Builder positiveButton(String text, @Nullable final OnLayoutListener listener) {
            builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null && frameView != null)
                        listener.onLayoutAction(frameView);
                }
            });

            return this;
        }

        public Builder negativeButton(String text, @Nullable final OnActionListener listener) {
            builder.setNegativeButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null)
                        listener.onAction();
                }
            });

            return this;
        }

        /**
         * With a null listener, AlertDialog just dismisses the dialog when this button is pressed.
         */
        public Builder negativeButton(String text) {
            builder.setNegativeButton(text, null);

            return this;
        }

        /**
         * Must run after create, because it inflates with the created dialog's inflater; the init
         * listener runs after inflation so it sees the finished views.
         */
        protected void configureDlg(@NonNull AlertDialog dialog) {
            if (frameView != null) {
                dialog.getLayoutInflater().inflate(layoutId, frameView);
                if (initLayoutListener != null)
                    initLayoutListener.onLayoutAction(frameView);
            }
        }

        /**
         * Returns the configured dialog without showing it.
         */
        public AlertDialog build() {
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            configureDlg(dialog);

            return dialog;
        }

        /**
         * Applies the same configuration as build, then displays the dialog.
         */
        public AlertDialog show() {
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            configureDlg(dialog);

            dialog.show();

            return dialog;
        }
    }
}
