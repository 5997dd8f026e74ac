package hr.talravo.fluxepix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import hr.talravo.flux.base.FluxMenuItem;
import hr.talravo.xlib.XType;
import hr.talravo.xlib.que.QueAssetDescriptor;
import hr.talravo.xlib.que.QueStream;
import hr.talravo.xspark.provider.QueDataResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FluxStreamTest {

    @Test
    public void readsTheSamplePackAsTheAppDoes() {
        // opened, and its metadata and pages read, the way AppData.addQue does
        QueStream que = new QueStream();
        // openRead and loadChunks both report success as a boolean, asserted so a missing or
        // unreadable asset fails here and not later as a null XML string.
        assertTrue(que.openRead(new QueAssetDescriptor(RuntimeEnvironment.getApplication(), "que/bcroatia.que")));
        assertTrue(que.loadChunks());
        QueDataResolver resolver = new QueDataResolver(que);

        // The metadata chunk is found by name with TAG_Header as both tags, language marker 0 and
        // an empty qualifier; getLanguages joins the pack's languages with semicolons, here
        // "en;hr".
        Metadata meta = (Metadata) FluxStream.instance.load(que.loadStringResource(que.getData("metadata", QueStream.TAG_Header, QueStream.TAG_Header, 0, "")));
        assertEquals("bcroatia", meta.id);
        assertEquals("", meta.group_id);
        assertEquals("en;hr", meta.getLanguages());

        Header header = (Header) FluxStream.instance.load(resolver.getString("que://hdr/hdr/header", "hr", "", null));
        assertEquals("Croatia", header.title);
        assertEquals("45.1,15.2", header.center.latlng);

        // The pages chunk is fetched directly, with the language passed as the marker of "hr".
        // Four pages come back: the first has an empty key, and the fourth carries the sample's
        // key, the page GalleryTest finds hidden until that key is unlocked.
        Pages pages = (Pages) FluxStream.instance.load(que.loadStringResource(que.getData("pages", QueStream.TAG_Pages, QueStream.TAG_Pages, XType.stringToMarker("hr"), "")));
        assertEquals(4, pages.pageHeaders.size());
        assertEquals("", pages.pageHeaders.get(0).key());
        assertEquals(EpixPackGenerator.SAMPLE_KEY, pages.pageHeaders.get(3).key());

        // a page as QueFotoSlides reads it, with its location and its portrait image variant
        String pageId = pages.pageHeaders.get(0).id;
        Page page = (Page) FluxStream.instance.load(resolver.getString("que://pg/hdr/" + pageId, "hr", "", null));
        assertEquals("45.8144,15.9798", page.location.latlng);
        assertEquals("120", page.location.bearing);
        // The "p" qualifier selects the portrait variant, requested within 400 by 640 at scale
        // 1.0; only its orientation is checked.
        Bitmap portrait = resolver.getBitmap("que://pg/img/" + pageId, "", "p", 400, 640, 1.0f, null);
        assertTrue(portrait.getHeight() > portrait.getWidth());

        // the cover as CoverActivity reads it: every menu item's background names a shape
        String coverXml = resolver.getString("que://cvr/cvr/cover", "hr", "", null);
        Cover cover = (Cover) FluxStream.instance.load(coverXml);
        List<String> sections = new ArrayList<>();
        for (FluxMenuItem item : cover.menu) {
            sections.add(item.section);
            // An empty bg falls back to the "default" shape, so every menu item has to resolve to
            // a shape that generates something.
            assertNotNull(cover.shapes.get("".equals(item.bg) ? "default" : item.bg).generate());
        }
        assertEquals(Arrays.asList("gallery", "map", "locations", "game", "web"), sections);

        // the memory game's bucket: twelve faces and the two backs
        Map<?, ?> cards = (Map<?, ?>) que.groups.findGranary(XType.stringToMarker("crd"), XType.stringToMarker("img")).buckets.get(0);
        assertEquals(14, cards.size());
    }
}
