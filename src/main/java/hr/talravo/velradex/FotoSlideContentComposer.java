package hr.talravo.velradex;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import hr.talravo.xflux.Flux;
import hr.talravo.xflux.FluxLayout;
import hr.talravo.xflux.FluxViewAssembler;
import hr.talravo.xfoto.FotoSlide;
import hr.talravo.xfoto.FotoSlides;
import hr.talravo.xspark.adapter.XViewCell;
import hr.talravo.xspark.horizon.Horizon;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xsparkles.SlideParallaxContentView;

/**
 * Gallery slide content composer
 * Sets up image(scaled) and xflux page
 * Uses the image resolver of the given slides
 */
public class FotoSlideContentComposer implements XViewCell.Composer<FotoSlide> {

    // image resolver used by parallax image and xflux page assembler
    protected DataResolver resolver;

    /**
     * @param slides slides whose resolver is used for images
     */
    public FotoSlideContentComposer(FotoSlides slides) {
        // The resolver reference is taken once. Reassigning slides.resolver later does not affect
        // this composer.
        this.resolver = slides.resolver;
    }

    /**
     * Creates landed view with params
     *
     * @param parent   View container to attach to
     * @param viewType Integer signifier on view type
     * @return new SlideParallaxContentView
     */
    @Override
    public View createView(ViewGroup parent, int viewType) {
        return new SlideParallaxContentView(parent.getContext());
    }

    @Override
    public void bindView(View cellView, FotoSlide slide, Horizon.Performer<Horizon.Event> performer) {
        SlideParallaxContentView view = (SlideParallaxContentView) cellView;
        // - - - - - paralax image - - - - -
        ImageView parallax = view.findViewById(hr.talravo.xspark.R.id.spark_image);
        // The image is always as tall as the device, whatever its source height.
        parallax.getLayoutParams().height = view.device.height;
        // stretch when device exceeds image dimension, otherwise crop
        if (view.device.width > slide.ImageDimension || view.device.height > slide.ImageDimension) {
            parallax.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            parallax.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        parallax.requestLayout();

        // image setup
        String url = slide.data("image");
        // With a generic "image" url, the orientation trait "l" or "p" is passed to the resolver.
        // Without one, the orientation-specific url is used with an empty trait.
        String trait = "";
        if (view.device.isLandscape()) {
            if ("".equals(url)) {
                url = slide.data("l_image");
            } else {
                trait = "l";
            }
        } else {
            if ("".equals(url)) {
                url = slide.data("p_image");
            } else {
                trait = "p";
            }
        }
        parallax.setImageBitmap(resolver.getBitmap(url, "", trait, view.device.width, view.device.height, 0.8f, null));
        // - - - - - page - - - - -
        View content = view.findViewById(hr.talravo.xspark.R.id.spark_content);
        // On the first bind the stub is replaced by the flux page layout, which takes its id; a view
        // bound again already holds that layout. It receives the assembled page below.
        FluxLayout xflux;
        if (content instanceof ViewStub) {
            ViewStub stub = (ViewStub) content;
            stub.setLayoutResource(hr.talravo.xflux.R.layout.flux_page_layout);
            xflux = (FluxLayout) stub.inflate();
        } else
            xflux = (FluxLayout) content;
        xflux.setVisibility(View.VISIBLE);
        // Only a Flux.Page payload is assembled; any other objData leaves the page layout empty.
        if (slide.objData instanceof Flux.Page) {
            Flux.Page page = (Flux.Page) slide.objData;
            // page creation requires xflux view, page object, device for scaling, layout width and slide image bitmap resolver
            FluxViewAssembler.assemblePage(xflux.getContext(), view.device, resolver, view.device.width, xflux, page);
        } else
            xflux.removeAllViews();
    }

    @Override
    public void recycleView(View view) {
    }
}
