package com.velradex.epix;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import hr.talravo.velradex.ReaderModule;
import hr.talravo.epixw.ePixModule;
import hr.talravo.fluxepix.EpixPack;
import hr.talravo.fluxepix.FluxStream;
import hr.talravo.fluxepix.Header;
import hr.talravo.fluxepix.Location;
import hr.talravo.fluxepix.Page;
import hr.talravo.fluxepix.PageHeader;
import hr.talravo.fluxepix.Pages;
import hr.talravo.xflux.Flux;
import hr.talravo.xfoto.FotoSlide;
import hr.talravo.xfoto.FotoSlides;
import hr.talravo.xspark.XApp;

import java.util.Arrays;
import java.util.List;

public class QueFotoSlides extends FotoSlides {

    protected EpixPack pack;
    protected Pages pages;

    /**
     * ARGB colours shared by every instance; the overlay background is 0, which has zero alpha.
     */
    protected static int overlay_bg_color = 0;
    protected static int overlay_text_color = 0xFFF6F7F2;
    protected static int single_bg_color = 0xFFF6F7F2;
    protected static int single_text_color = 0xFF747068;

    protected boolean gallery_overlay = false;

    public String lg;

    public QueFotoSlides(EpixPack pack, String lg) {
        super(pack.resolver);

        this.pack = pack;
        pages = pack.pages;
        this.lg = lg;

        // This is a substring test on the raw features string, whereas newSlide matches one whole
        // ;-separated entry.
        gallery_overlay = pack.meta.getFeatures().contains("gallery_overlay");

        Log.d("APP", "Initialized QueFotoSlides");

        // The list is built during construction, so an instance is already filled when the
        // constructor returns.
        initSlides(XApp.context(), lg);
    }

    /**
     * The description prefers content over description. One page id forms the image, thumbnail and
     * mth URIs.
     */
    public FotoSlide newSlide(PageHeader page, Page slide) {
        FotoSlide item = new FotoSlide();

        item.ImageDimension = 2560;
        item.addData("id", page.id);
        item.addData("image", "que://pg/img/" + page.id);
        item.addData("thn", "que://pg/thn/" + page.id);
        item.addData("mth", "que://pg/mth/" + page.id);
        if (slide.title != null) item.addData("title", slide.title);
        if (slide.content != null) item.addData("description", slide.content);
        else if (slide.description != null) item.addData("description", slide.description);

        if (slide.wiki != null) item.addData("wiki_b", slide.wiki);
        if( slide.link != null ) item.addData("web_b", slide.link);

        List<String> features = Arrays.asList(pack.meta.getFeatures().split(";"));
        // Title and description read back the values just added and wrap them in coloured markup
        // for overlay packs.
        if (features.contains("gallery_overlay")) {
            if (slide.title != null) item.addData("title", "<b color=\"#f7f6f2\">" + item.data("title") + "</b>");
            if (slide.content != null || slide.description != null) item.addData("description", "<span color=\"#f7f6f2\">" + item.data("description") + "</span>");
        }

        items.add(item);

        return item;
    }

    public void initSlides(Context context, String loc)  {
        // Rebuilding starts from an empty list, and a fresh location layer is put under this
        // pack's id.
        items.clear();

        Header header = pack.header;
        Flux.LocationLayer layer = new Flux.LocationLayer();
        ReaderModule.instance.mapInfoBg = R.drawable.yellow;
        ReaderModule.instance.locLayers.items.put(pack.meta.id, layer);
        if( header.center != null ) {
            layer.center.latlng = header.center.latlng;
            layer.center.zoom = header.center.zoom;
        }
        // pgi counts only slides actually added, so locked pages take no position; mli counts only
        // located slides. With unlocked pages A (located), B (none) and C (located), A gets index
        // 1 and map index 1, and C gets index 3 and map index 2.
        int pgi = 0;
        int mli = 0;
        for(PageHeader page : pages.pageHeaders) {
            if( !ePixModule.instance.data.unlocks.containsKey(page.key()) ) continue;
            // The header is fetched as a string for the requested locale, then parsed into a Page.
            String src = resolver.getString("que://pg/hdr/" + page.id, loc, "", null);
            Page slide = (Page) FluxStream.instance.load(src);
            Location location = slide.location;
            FotoSlide item = newSlide(page, slide);

            ++pgi;
            if( location != null && location.latlng != null && !location.latlng.equals("") ) {
                Flux.Location mi = new Flux.Location();
                mi.index = pgi;
                ++mli;
                mi.mapIndex = mli;
                mi.id = page.id;
                mi.bearing = location.bearing;
                mi.zoom = location.zoom;
                mi.tilt = 45;
                mi.latlng = location.latlng;
                mi.values.addValue("icon","location");
                mi.values.addValue("aicon","alocation");
                // The marker title falls back to the slide title when the location has none.
                if( location.title != null && !location.title.equals("") ) {
                    mi.values.addValue("title", location.title);
                } else {
                    mi.values.addValue("title", slide.title);
                }
                mi.values.addValue("image","que://pg/thn/"+page.id);
                // Slide and marker are linked through the page id stored as loc.
                item.addData("loc", mi.id);
                layer.items.put(mi.id, mi);
            }

            if( gallery_overlay ) {
                addPageOverlay(context, item, page);
            } else {
                addPageSingle(context, item, page);
            }
        }
    }

    /**
     * The single and overlay layouts build the same two text elements, a bold title and a
     * description, and differ only in their colours.
     */
    public void addPageSingle(Context context, FotoSlide item, PageHeader page) {
        Flux.Page data = new Flux.Page();

        data.background = single_bg_color;
        data.id = page.id;

        Flux.Element title_e = data.newParagraph().newText();
        title_e.weight = 80;
        title_e.text.setPadding(16);
        title_e.text.color = single_text_color;
        title_e.text.size = 24;
        title_e.text.shadow_offset = 0;
        title_e.text.shadow_radius = 0;
        title_e.text.shadow_color = Color.DKGRAY;
        title_e.text.text = "<b>"+item.data("title")+"</b>";

        Flux.Element description_e = data.newParagraph().newText();
        description_e.text.setPadding(16);
        description_e.weight = 100;
        description_e.text.color = single_text_color;
        description_e.text.size = 16;
        description_e.text.text = item.data("description");

        item.objData= data;
    }

    public void addPageOverlay(Context context, FotoSlide item, PageHeader page) {
        Flux.Page data = new Flux.Page();

        data.background = overlay_bg_color;
        data.id = page.id;

        Flux.Element title_e = data.newParagraph().newText();
        title_e.weight = 80;
        title_e.text.setPadding(16);
        title_e.text.color = overlay_text_color;
        title_e.text.size = 24;
        title_e.text.shadow_offset = 0;
        title_e.text.shadow_radius = 0;
        title_e.text.shadow_color = Color.DKGRAY;
        title_e.text.text = "<b>"+item.data("title")+"</b>";

        Flux.Element description_e = data.newParagraph().newText();
        description_e.text.setPadding(16);
        description_e.weight = 100;
        description_e.text.color = overlay_text_color;
        description_e.text.size = 16;
        description_e.text.text = item.data("description");

        item.objData= data;
    }

    public void reInitSlides(EpixPack pack, Context context, String loc) {
        // Resolver, pack and pages are replaced first, because initSlides reads them from the
        // fields rather than from its arguments.
        resolver = pack.resolver;
        this.pack = pack;
        pages  = pack.pages;
        this.lg = loc;

        gallery_overlay = pack.meta.getFeatures().contains("gallery_overlay");

        Log.d("APP", "Reinitialized QueFotoSlides");

        initSlides(context, loc);
    }
}
