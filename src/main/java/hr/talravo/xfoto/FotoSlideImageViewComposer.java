/*
 * Binds a FotoSlide to a SlideImageView cell. createView builds the view. bindView sizes and
 * scales the inner image view to the device screen, then loads the bitmap for the current
 * orientation through the DataResolver taken from the FotoSlides given at construction.
 * recycleView releases nothing.
 */
package hr.talravo.xfoto;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hr.talravo.xspark.adapter.XViewCell;
import hr.talravo.xspark.horizon.Horizon;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xsparkles.SlideImageView;

public class FotoSlideImageViewComposer implements XViewCell.Composer<FotoSlide> {

    /**
     * Shared with the FotoSlides passed to the constructor, and every bindView decodes its bitmap
     * through it.
     */
    protected DataResolver resolver;

    public FotoSlideImageViewComposer(FotoSlides slides) {
        this.resolver = slides.resolver;
    }

    @Override
    public View createView(ViewGroup viewGroup, int viewType) {
        return new SlideImageView(viewGroup.getContext());
    }

    @Override
    public void bindView(View view, FotoSlide item, Horizon.Performer<Horizon.Event> performer) {

        SlideImageView slideView = (SlideImageView)view;

        ImageView preview = slideView.findViewById(hr.talravo.xspark.R.id.spark_image);
        preview.getLayoutParams().height = slideView.device.height;
        // Crop only when both screen sides fit within the item's ImageDimension, else stretch. On
        // a 1080x1920 screen, 2048 gives CENTER_CROP, while 1500 gives FIT_XY because 1920 exceeds
        // it.
        if (slideView.device.width <= item.ImageDimension && slideView.device.height <= item.ImageDimension){
            preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            preview.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // The height was changed directly on the existing layout params, so a new layout pass is
        // needed before it takes effect.
        preview.requestLayout();

        String image_resource = slideView.device.isLandscape()
                ? item.data("l_image")
                : item.data("p_image");

        // The screen width and height are passed so the requested bitmap follows the current
        // orientation's size.
        Bitmap bitmap = resolver.getBitmap(image_resource,"", "", slideView.device.width, slideView.device.height, 0.8f, null);
        preview.setImageBitmap(bitmap);

    }

    @Override
    public void recycleView(View cellView) {

    }
}
