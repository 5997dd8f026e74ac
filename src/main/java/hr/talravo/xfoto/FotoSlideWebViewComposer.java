/*
 * Binds a FotoSlide to a SlideWebView cell. The inner image view is sized and scaled to the screen
 * the same way as in the image composer, and shows a drawable resource chosen by orientation. The
 * web view loads the item's content_html value. One shared instance serves all cells.
 */
package hr.talravo.xfoto;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import hr.talravo.xspark.adapter.XViewCell;
import hr.talravo.xspark.horizon.Horizon;
import hr.talravo.xsparkles.SlideWebView;

public class FotoSlideWebViewComposer implements XViewCell.Composer<FotoSlide>  {

    /**
     * The class has no fields, so this one instance can serve every list that uses it.
     */
    public static final FotoSlideWebViewComposer instance = new FotoSlideWebViewComposer();

    @Override
    public View createView(ViewGroup viewGroup, int viewType) {
        return new SlideWebView(viewGroup.getContext());
    }

    @Override
    public void bindView(View view, FotoSlide item, Horizon.Performer<Horizon.Event> performer) {
        SlideWebView slideView = (SlideWebView)view;

        ImageView preview = slideView.findViewById(hr.talravo.xspark.R.id.spark_image);
        preview.getLayoutParams().height = slideView.device.height;
        if (slideView.device.width <= item.ImageDimension && slideView.device.height <= item.ImageDimension){
            preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            preview.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        preview.requestLayout();

        // Unlike the bitmap composer, the picture comes from the item's resource id for the key,
        // not from a DataResolver.
        if (slideView.device.isLandscape()) {
            preview.setImageResource(item.resource("l_image"));
        } else {
            preview.setImageResource(item.resource("p_image"));
        }

        WebView web = slideView.findViewById(hr.talravo.xspark.R.id.spark_web);
        // The content_html value goes to loadUrl as is, so it must be a loadable URL rather than
        // raw markup.
        web.loadUrl(item.data("content_html"));
    }

    @Override
    public void recycleView(View cellView) {
    }
}
