/*
 * Checks that looking up a slide list by index also makes that list the active one in the holder.
 */
package hr.talravo.xfoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FotoSlidesHolderTest {

    @Test
    public void getSlidesMakesThatListActive() {
        // The holder's list is static and shared across tests, so it is cleared first to keep
        // leftover entries from shifting the expected indices.
        FotoSlidesHolder.list.clear();
        FotoSlides first = new FotoSlides(null);
        FotoSlides second = new FotoSlides(null);
        FotoSlidesHolder.addSlides(first);
        FotoSlidesHolder.setSlides(second);
        assertEquals(1, FotoSlidesHolder.activeIndex());

        // ReaderModule.openGallery calls it only for this effect
        FotoSlidesHolder.getSlides(0);
        assertSame(first, FotoSlidesHolder.slides());
        assertEquals(0, FotoSlidesHolder.activeIndex());
    }
}
