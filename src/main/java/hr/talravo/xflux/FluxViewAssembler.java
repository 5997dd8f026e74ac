/*
 * Builds Android views for a Flux page. assemblePage clears the target layout, colors it and its
 * parent, and creates one LinearLayout per paragraph; assembleParagraph turns each element into a
 * text view or an image view, and the image path wraps any caption text in a vertical container.
 * The apply helpers turn element margins and custom-element padding and background into layout
 * params through device.dpix. loadImage fetches the bitmap from the DataResolver at a width chosen
 * by the caller.
 */
package hr.talravo.xflux;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hr.talravo.xspark.XDevice;
import hr.talravo.xspark.horizon.Horizon;
import hr.talravo.xspark.provider.DataResolver;

public class FluxViewAssembler {

    public static void assemblePage(final Context context, final XDevice device, final DataResolver dataResolver, int rootWidth, final FluxLayout layout, Flux.Page page) {

        // Clearing first lets the same layout be assembled again for another page without keeping
        // the previous page's views.
        layout.removeAllViews();
        layout.setBackgroundColor(page.background);
        // The parent gets the same color only when it is a View; any other parent is left as it
        // is.
        if (layout.getParent() instanceof View) {
            ((View) layout.getParent()).setBackgroundColor(page.background);
        }

        // Paragraph rows are LinearLayouts with the default horizontal orientation, so elements
        // given weighted params by applyElementParamsWeight share the row width.
        for (Flux.Paragraph paragraph : page.paragraphs) {
            LinearLayout paragraphLayout = new LinearLayout(context);
            assembleParagraph(context, device, dataResolver, rootWidth, layout, paragraphLayout, paragraph);
            layout.addView(paragraphLayout);
            layout.addClickable(paragraphLayout);
        }
    }

    public static void assembleParagraph(final Context context, final XDevice device, final DataResolver dataResolver, int rootWidth, final FluxLayout layout, LinearLayout paragraphLayout, Flux.Paragraph paragraph) {

        for (final Flux.Element element : paragraph.elements) {
            View viewItem = null;

            // *** IMAGE
            if (element.image != null) {
                // Image wins when an element has both image and text, and assembleImageView then
                // stacks the text below the image; an element with neither adds no view.
                viewItem = assembleImageView(context, device, dataResolver, rootWidth, layout, element);
            }

            // *** TEXT
            else if (element.text != null) {
                viewItem = assembleTextView(context, device, rootWidth, layout, element);
            }

            if (viewItem != null) {
                paragraphLayout.addView(viewItem);
                // Only views of elements without an action go to layout.addClickable; image
                // elements with an action get their own click listener in assembleImageView.
                if (element.action == null) {
                    layout.addClickable(viewItem);
                }
            }
        }
    }

    /**
     * Uses MATCH_PARENT width and the element's margins converted by device.dpix, replacing any
     * layout params the view already had.
     */
    public static void applyElementParams(XDevice device, View view, Flux.Element element) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = device.dpix(element.mt);
        params.leftMargin = device.dpix(element.ml);
        params.rightMargin = device.dpix(element.mr);
        params.bottomMargin = device.dpix(element.mb);
        view.setLayoutParams(params);
    }

    /**
     * Same margins as applyElementParams, but width 0 and element.baseWeight() as weight, so in a
     * horizontal LinearLayout the view's width comes from its weight share of the row.
     */
    public static void applyElementParamsWeight(XDevice device, View view, Flux.Element element) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = device.dpix(element.mt);
        params.leftMargin = device.dpix(element.ml);
        params.rightMargin = device.dpix(element.mr);
        params.bottomMargin = device.dpix(element.mb);
        params.width = 0;
        params.weight = element.baseWeight();
        view.setLayoutParams(params);
    }

    /**
     * Margins and weight come from the enclosing element, while padding and background come from
     * the custom part (image or text) passed in.
     */
    public static void applyElementWeight(XDevice device, View view, Flux.Element element, Flux.CustomElement customElement) {
        applyElementParamsWeight(device, view, element);
        view.setBackgroundColor(customElement.background);
        view.setPadding(device.dpix(customElement.pl), device.dpix(customElement.pt), device.dpix(customElement.pr), device.dpix(customElement.pb));
    }

    /**
     * Non-weighted variant, used for views inside the vertical image-and-caption container or
     * views given a fixed size.
     */
    public static void applyElement(XDevice device, View view, Flux.Element element, Flux.CustomElement customElement) {
        applyElementParams(device, view, element);
        view.setBackgroundColor(customElement.background);
        view.setPadding(device.dpix(customElement.pl), device.dpix(customElement.pt), device.dpix(customElement.pr), device.dpix(customElement.pb));
    }

    public static void applyShadow(XDevice device, TextView textView, Flux.Text textElement) {
        // No shadow is set unless the offset is positive; the same offset is used for x and y, so
        // an offset of 2 moves the shadow dpix(2) right and dpix(2) down.
        if (textElement.shadow_offset > 0) {
            textView.setShadowLayer(device.dpix(textElement.shadow_radius), device.dpix(textElement.shadow_offset), device.dpix(textElement.shadow_offset), textElement.shadow_color);
        }
    }

    public static View assembleTextView(final Context context, final XDevice device, int rootWidth, final FluxLayout layout, final Flux.Element element) {

        TextView textView = new TextView(context);
        applyElementWeight(device, textView, element, element.text);
        applyShadow(device, textView, element.text);
        textView.setTextColor(element.text.color);
        // The size is in scaled pixels, so the user's font-size setting applies on top of
        // element.text.size.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, element.text.size);
        // Text is parsed as HTML with no image getter and no tag handler; LinkMovementMethod makes
        // its links respond to taps.
        textView.setText(Html.fromHtml(element.text.text, null, null));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return textView;
    }

    public static View assembleImageView(final Context context, final XDevice device, final DataResolver dataResolver, int rootWidth, final FluxLayout layout, final Flux.Element element) {
        View viewItem;
        final ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);

        // Taps on an image with an action go to Horizon.dispatch with the action's command, the
        // tapped view and the action itself.
        if (element.action != null) {
            imageView.setClickable(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Horizon.dispatch(v.getContext(), element.action.command, v, element.action);
                }
            });
        }

        // With a caption, the weighted params go on the wrapping container built below, so the
        // image itself gets plain params.
        if (element.text == null) {
            applyElementWeight(device, imageView, element, element.image);
        } else {
            applyElement(device, imageView, element, element.image);
        }

        // Without a fixed size the image is top-aligned and requested at the width from
        // element.applyWeight(rootWidth). With a size, the view spans padding plus content: width
        // 100 with pl 8 and pr 8 gives dpix(116), while the bitmap is requested at dpix(100).
        if (element.image.width == 0 || element.image.height == 0) {
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            loadImage(context, device, dataResolver, element.image.image, element.applyWeight(rootWidth), imageView);

        } else {
            // This replaces any weighted params set above, so the fixed width and height written
            // next are not paired with a weight.
            applyElement(device, imageView, element, element.image);
            imageView.getLayoutParams().width = device.dpix(element.image.pl + element.image.pr + element.image.width);
            imageView.getLayoutParams().height = device.dpix(element.image.pt + element.image.pb + element.image.height);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.requestLayout();
            loadImage(context, device, dataResolver, element.image.image, device.dpix(element.image.width), imageView);
        }

        // Image and caption stack vertically in one container that takes the element's weighted
        // params; only the caption is passed to addClickable here, and assembleParagraph handles
        // the container.
        if (element.text != null) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            applyElementParamsWeight(device, linearLayout, element);

            TextView textView = new TextView(context);
            applyElement(device, textView, element, element.text);
            applyShadow(device, textView, element.text);
            textView.setTextColor(element.text.color);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, element.text.size);
            textView.setText(Html.fromHtml(element.text.text, null, null));
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            linearLayout.addView(imageView);
            linearLayout.addView(textView);

            layout.addClickable(textView);

            viewItem = linearLayout;
        } else {
            viewItem = imageView;
        }
        return viewItem;
    }

    public static void loadImage(Context context, XDevice device, final DataResolver dataResolver, String uri, int preferredWidth, final ImageView imageView) {
        // The width picks the float passed to getBitmap: above 1024 gives 0.7F, 301 to 1024 gives
        // 0.8F, and 300 or less gives 1.0F, so a width of 500 uses 0.8F.
        Bitmap bitmap = preferredWidth > 1024 ? dataResolver.getBitmap(uri, "", "", preferredWidth, 0, 0.7F, null) :
                preferredWidth > 300 ? dataResolver.getBitmap(uri, "", "", preferredWidth, 0, 0.8F, null) :
                        dataResolver.getBitmap(uri, "", "", preferredWidth, 0, 1.0F, null);
        // If getBitmap returns null, the image view is left with no image.
        imageView.setImageBitmap(bitmap);
    }

}
