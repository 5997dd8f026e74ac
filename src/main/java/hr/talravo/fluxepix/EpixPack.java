package hr.talravo.fluxepix;

import hr.talravo.xfoto.FotoSlides;
import hr.talravo.xlib.que.QueStream;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xspark.provider.QueDataResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * One loaded .que pack: its stream, where it came from ("assets://que/x.que" or
 * "editions://<path>"), its resolvers and the model read from it.
 */
public class EpixPack {
    public QueStream que;
    public String path = "";

    /**
     * A top-level pack resolves through a CompositeDataResolver holding its own QueDataResolver
     * and those of its extensions; an extension keeps its plain QueDataResolver.
     */
    public DataResolver resolver;

    /**
     * Resolves "que://<meta.id>..." keys, registered with the app's pack resolvers.
     */
    public QueDataResolver extResolver;

    public Metadata meta;
    public Header header;
    public Pages pages;
    public Cover cover;
    public FotoSlides slides;

    public List<EpixPack> extensions = new ArrayList<>();

    /**
     * Attaches an extension pack: its pages are appended to this pack's pages, its data resolves
     * through this pack's resolver and it shares this pack's slides. Returns false when ext is
     * already attached, so nothing is added twice.
     */
    public boolean extendWith(EpixPack ext) {
        if( extensions.contains( ext ) )
            return false;

        extensions.add( ext );
        ((CompositeDataResolver) resolver).registerResolver( ext.resolver );
        pages.pageHeaders.addAll( ext.pages.pageHeaders );
        ext.slides = slides;

        return true;
    }
}
