package hr.talravo.xspark.adapter;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hr.talravo.xspark.XView;
import hr.talravo.xspark.horizon.Horizon;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xspark.provider.ImageViewDataLoader;
import hr.talravo.xspark.provider.RoundImageViewDataLoader;

/**
 * Static helpers that fill a child found by id. A missing id or a child of the wrong view type is
 * silently skipped.
 */
public class XViewCell {

    public interface Composer<T> {
        void bindView(View cellView, T data, Horizon.Performer<Horizon.Event> performer);
        View createView(ViewGroup parent, int viewType);
        void recycleView(View cellView);
    }

    /**
     * Package-private hooks around a Composer's init, bind, child bind and recycle steps. Each
     * hook receives the composer it wraps.
     */
    interface ComposerDecorator<T> {
        void initView(Composer<T> composer, View cellView, ViewGroup parent, int viewType);
        void bindView(Composer<T> composer, View cellView, T data, Horizon.Performer<Horizon.Event> performer);
        void bindViewChildren(Composer<T> composer, View child, T data, Horizon.Performer<Horizon.Event> performer);
        void recycleView(Composer<T> composer, View cellView);
    }

    /**
     * Sets the text only. Visibility is left as it was.
     */
    public static void loadVisibleText(View parent, int textID, String text) {
        View child = parent.findViewById(textID);
        if(child instanceof TextView) {
            ((TextView)child).setText(text);
        }
    }

    /**
     * Sets the text and hides the view when the text is empty.
     */
    public static void loadText(View parent, int textID, String text) {
        View child = parent.findViewById(textID);
        if(child instanceof TextView) {
            // Only the empty string hides the view; null text counts as non-empty and shows it.
            // Visibility is updated before the text is set.
            XView.updateVisibility(child, !"".equals(text));
            ((TextView)child).setText(text);
        }
    }

    public static void loadVisibleAttributedText(View parent, int textID, String attributedText) {
        View child = parent.findViewById(textID);
        if(child instanceof TextView) {
            // Empty text is set as is, without HTML parsing, and the previous movement method
            // stays on the view.
            if("".equals(attributedText)) {
                ((TextView)child).setText(attributedText);
            } else {
                TextView textChild = (TextView) child;
                textChild.setText(Html.fromHtml(attributedText, null, null));
                // Makes links in the parsed HTML respond to taps.
                textChild.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * This function is same as 'loadVisibleAttributedText'
     * only that here, the text view is hidden when the text is empty.
     */
    public static void loadAttributedText(View parent, int textID, String attributedText) {
        View child = parent.findViewById(textID);
        if(child instanceof TextView) {
            // An empty string hides the view; any other value, null included, takes the HTML
            // branch and is shown.
            if("".equals(attributedText)) {
                ((TextView)child).setText(attributedText);
                child.setVisibility(View.GONE);
            } else {
                TextView textChild = (TextView) child;
                textChild.setText(Html.fromHtml(attributedText, null, null));
                textChild.setMovementMethod(LinkMovementMethod.getInstance());
                child.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the image from the source through the resolver,
     * or clears the image view when the source is empty.
     */
    public static void loadVisibleImage(DataResolver resolver, View parent, int imageID, String src, int size) {
        View child = parent.findViewById(imageID);
        if(child instanceof ImageView) {
            if(!"".equals(src)) {
                // No tag is stored here, so recycleImageView clears only the bitmap for this view.
                ImageViewDataLoader dlImg = new ImageViewDataLoader((ImageView)child, resolver);
                // A positive size requests a fixed size of (size, 0); zero or negative lets the
                // loader size itself.
                if(size > 0) {
                    dlImg.usePlaceholder().size(size,0).load(src);
                } else {
                    dlImg.usePlaceholder().autoSize().load(src);
                }
            } else {
                // for every empty value, must be reset to avoid recycler list problems
                ((ImageView)child).setImageBitmap(null);
            }
        }
    }

    /**
     * This function is the same as 'loadVisibleImage'
     * But here, if the source is empty the imageview is hidden.
     */
    public static void loadImage(DataResolver resolver, View parent, int imageID, String src, int size) {
        View child = parent.findViewById(imageID);
        if(child instanceof ImageView) {
            if(!"".equals(src)) {
                // The loader is kept as the view tag below so recycleImageView can clear its
                // callback.
                ImageViewDataLoader dlImg = new ImageViewDataLoader((ImageView)child, resolver);
                // A positive size requests a fixed size of (size, 0); zero or negative lets the
                // loader size itself.
                if(size > 0) {
                    dlImg.usePlaceholder().size(size,0).load(src);
                } else {
                    dlImg.usePlaceholder().autoSize().load(src);
                }
                // show the image
                child.setVisibility(View.VISIBLE);
                // set the tag, for later cleaning of the view
                child.setTag(dlImg);
            } else {
                // hide, for every empty value
                child.setVisibility(View.GONE);
                // for every empty value, must be reset to avoid recycler list problems
                ((ImageView)child).setImageBitmap(null);
            }
        }
    }

    /**
     * Same as 'loadVisibleImage', with a round image loader.
     */
    public static void loadVisibleRoundImage(DataResolver resolver, View parent, int imageID, String src, int size) {
        View child = parent.findViewById(imageID);
        if(child instanceof ImageView) {
            if(!"".equals(src)) {
                RoundImageViewDataLoader dlImg = new RoundImageViewDataLoader((ImageView)child, resolver);
                // A positive size requests a fixed size of (size, 0); zero or negative lets the
                // loader size itself.
                if(size > 0) {
                    dlImg.usePlaceholder().size(size,0).load(src);
                } else {
                    dlImg.usePlaceholder().autoSize().load(src);
                }
            } else {
                // for every empty value, must be reset to avoid recycler list problems
                ((ImageView)child).setImageBitmap(null);
            }
        }
    }

    /**
     * Same as 'loadImage', with a round image loader.
     */
    public static void loadRoundImage(DataResolver resolver, View parent, int imageID, String src, int size) {
        View child = parent.findViewById(imageID);
        if(child instanceof ImageView) {
            if(!"".equals(src)) {
                RoundImageViewDataLoader dlImg = new RoundImageViewDataLoader((ImageView)child, resolver);
                if(size > 0) {
                    // A positive size requests a fixed size of (size, 0); zero or negative lets
                    // the loader size itself.
                    dlImg.usePlaceholder().size(size,0).load(src);
                } else {
                    dlImg.usePlaceholder().autoSize().load(src);
                }
                // show the image
                child.setVisibility(View.VISIBLE);
                // set the tag, for later cleaning of the view
                child.setTag(dlImg);
            } else {
                // hide, for every empty value
                child.setVisibility(View.GONE);
                // for every empty value, must be reset to avoid recycler list problems
                ((ImageView)child).setImageBitmap(null);
            }
        }
    }

    /**
     * Clears the pending loader callback and the image of a recycled image view.
     *
     * @param imageView: the view to be set for cleaning process.
     */
    public static void recycleImageView(ImageView imageView) {
        // Only an ImageViewDataLoader tag has a callback to clear; other tags are ignored. The
        // bitmap is cleared in every case.
        Object tag = imageView.getTag();
        if(tag instanceof ImageViewDataLoader) {
            ((ImageViewDataLoader)tag).clearCallback();
        }
        imageView.setImageBitmap(null);
    }
}
