/*
 * Checks that an extension pack merges into a parent pack. Each pack's bytes go to a temporary
 * file, which is opened as a QueStream with its chunks loaded. Its metadata and pages are then
 * parsed by FluxStream from strings returned by the pack's QueDataResolver. The parent is opened
 * top-level, so its resolver is a CompositeDataResolver wrapping its own; the extension keeps the
 * plain resolver. After the merge, the parent's page list and its composite resolver reach pages
 * of both packs.
 */
package hr.talravo.fluxepix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hr.talravo.xlib.que.QueFileDescriptor;
import hr.talravo.xlib.que.QueStream;
import hr.talravo.xspark.provider.QueDataResolver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EpixPackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void extendWithMergesAnExtensionIntoItsParent() throws Exception {
        EpixPack parent = open(EpixPackGenerator.sample(), true);
        EpixPack ext = open(EpixPackGenerator.extension("bcroatia", "bcroatia_x", 2), false);

        // The first merge returns true and repeating it with the same extension returns false.
        assertTrue(parent.extendWith(ext));
        assertFalse(parent.extendWith(ext));

        // the extension's pages follow the parent's and resolve through the parent's resolver
        assertEquals(6, parent.pages.pageHeaders.size());
        // The sample's 4 pages plus the extension's 2 give 6, which also shows the refused second
        // call added no pages; index 5 is the extension's second page.
        assertEquals("bcroatia_x_p02", parent.pages.pageHeaders.get(5).id);
        assertNotNull(parent.resolver.getString("que://pg/hdr/bcroatia_x_p02", "en", "", null));
        assertNotNull(parent.resolver.getString("que://pg/hdr/bcroatia_p01", "en", "", null));
    }

    /** Loads a pack as AppData.addQue does; a top-level pack resolves through a composite. */
    private EpixPack open(byte[] bytes, boolean topLevel) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        EpixPack pack = new EpixPack();
        pack.que = new QueStream();
        pack.que.openRead(new QueFileDescriptor(file.getPath()));
        pack.que.loadChunks();
        QueDataResolver resolver = new QueDataResolver(pack.que);
        pack.resolver = resolver;
        if (topLevel) {
            pack.resolver = new CompositeDataResolver();
            ((CompositeDataResolver) pack.resolver).registerResolver(resolver);
        }
        // Metadata is read through the pack's own resolver even for a top-level pack, with an
        // empty language, while pages are asked for in English.
        pack.meta = (Metadata) FluxStream.instance.load(resolver.getString("que://hdr/hdr/metadata", "", "", null));
        pack.pages = (Pages) FluxStream.instance.load(resolver.getString("que://pgs/pgs/pages", "en", "", null));
        return pack;
    }
}
