/*
 * Drives the gallery through the real app flow under Robolectric with native graphics. Launcher
 * starts the app, find locates list cards by their tag data, and menuCard opens a cover section.
 * settle then idles the main looper so each screen's delayed content is present. FotoSlidesHolder
 * holds the slide list shared by the cover, the gallery and the deep-link path, so assertions
 * check it as well as the views. Which page is shown is judged by the colour at the centre of its
 * bitmap, compared with PAGE_RGB.
 */
package hr.talravo.velradex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velradex.epix.Launcher;

import hr.talravo.deep.Deep;
import hr.talravo.flux.base.FluxMenuItem;
import hr.talravo.fluxepix.EpixPackGenerator;
import hr.talravo.xfoto.FotoSlides;
import hr.talravo.xfoto.FotoSlidesHolder;
import hr.talravo.xspark.adapter.XViewData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** The gallery, opened as the app opens it: from the cover's gallery card or ReaderModule.openGallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    /** The sample pack's page colours (EpixPackGenerator's palette, pages 1..4). */
    private static final int[] PAGE_RGB = { 0xC62828, 0xAD1457, 0x6A1B9A, 0x283593 };

    /**
     * Each test begins from a restarted app, and cover() then launches it afresh at the editions
     * list.
     */
    @Before
    public void restart() {
        Launcher.restart();
    }

    @Test
    public void galleryOpensAtTheRequestedPageAndTheLockedPageJoinsOnlyOnceItsKeyIsUnlocked() throws Exception {
        Activity cover = cover("bcroatia");
        // The requested 3 lands on bcroatia_p03, the slide at 0-based position 2, so this page
        // number counts from 1, as in MapsActivityTest where active slide 2 gives page_index 3.
        ReaderModule.instance.openGallery(cover, FotoSlidesHolder.activeIndex(), 3);
        PagesPagerActivity gallery = (PagesPagerActivity) settle(Launcher.follow(cover, Duration.ZERO));

        FotoSlides slides = FotoSlidesHolder.slides();
        assertEquals(3, slides.count());
        // getImageIndex gives -1 for the keyed fourth page: it is not among the slides while its
        // key is locked, leaving 3.
        assertEquals(-1, slides.getImageIndex("bcroatia_p04"));
        assertEquals("bcroatia_p03", slides.activeItem().data("id"));
        // The view tagged pager_view2 is the one for 0-based slide 2, the third page, so its image
        // centre must show the third palette colour.
        View page = gallery.findViewById(R.id.content_container).findViewWithTag("pager_view2");
        assertEquals(PAGE_RGB[2], rgb(((ImageView) page.findViewById(hr.talravo.xspark.R.id.spark_image)).getDrawable()));
        String text = texts(page);
        assertTrue(text, text.contains("Diocletian's Palace") && text.contains("A Roman emperor's palace, now the heart of Split."));

        // later the QR code of the locked page reopens the app: it unlocks the key and opens the gallery at that page
        JSONObject parcel = new JSONObject().put("content", "bcroatia").put("version", "QR-1").put("key", "gold")
                .put("image", "bcroatia_p04");
        // Restarting first means the gallery is reached only through the link, not through screens
        // already open.
        Launcher.restart();
        Activity unlocked = settle(Launcher.launch("https://epix.example/editions?parcel=" + Deep.buildParcel(parcel)));
        assertTrue(String.valueOf(unlocked), unlocked instanceof PagesPagerActivity);
        // With the gold key unlocked the fourth page joins, so the count rises from 3 to 4 and the
        // linked page is the active one.
        assertEquals(4, FotoSlidesHolder.slides().count());
        assertEquals("bcroatia_p04", FotoSlidesHolder.slides().activeItem().data("id"));
    }

    @Test
    public void swipingMovesToTheNextPageAndPastTheLastWrapsToTheFirst() throws Exception {
        PagesPagerActivity gallery = (PagesPagerActivity) galleryFromCover("bcroatia");
        FotoSlides slides = FotoSlidesHolder.slides();
        // The pager is the first child of the content container.
        ViewPager pager = (ViewPager) ((ViewGroup) gallery.findViewById(R.id.content_container)).getChildAt(0);
        assertEquals(0, slides.getActive());

        // Each swipe advances one slide: 0 to 1, then 2, then past the last of the three unlocked
        // pages back to 0.
        swipeLeft(pager);
        assertEquals(1, slides.getActive());
        swipeLeft(pager);
        swipeLeft(pager);
        assertEquals(0, slides.getActive());
        // After the wrap the slide index is 0 while the pager's current item is 1, so pager
        // positions are not slide indices.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void zoomOpensThePagePhotoFullScreen() throws Exception {
        Activity gallery = galleryFromCover("bcroatia");
        // Zoom starts FotoActivity with the active page's image URI in the id extra, here the
        // first page.
        gallery.findViewById(R.id.zoom_navigation).performClick();
        Activity foto = settle(Launcher.follow(gallery, Duration.ZERO));

        assertTrue(String.valueOf(foto), foto instanceof FotoActivity);
        assertEquals("que://pg/img/bcroatia_p01", foto.getIntent().getStringExtra("id"));
        assertEquals(PAGE_RGB[0], rgb(((ImageView) foto.findViewById(R.id.image)).getDrawable()));
    }

    @Test
    public void shareSendsTheActiveCardThroughTheCachedContentProvider() throws Exception {
        Activity cover = cover("bcroatia");
        // the first page holds a card image (QueFotoSlides gives none)
        int card = com.velradex.epix.R.drawable.bg_epix;
        // QueFotoSlides gives pages no card image, so the bg_epix drawable is attached to slide 0
        // under "card" before the gallery opens.
        FotoSlidesHolder.slides().get(0).addResource("card", card);
        menuCard(cover, "gallery");
        PagesActivity gallery = (PagesActivity) settle(Launcher.follow(cover, Duration.ZERO));

        View mail = ((hr.talravo.xspark.XButtonBar) gallery.findViewById(R.id.bottom_navigation)).getButton(gallery._indexMail);
        assertEquals(View.VISIBLE, mail.getVisibility());
        mail.performClick();
        // Sharing starts a chooser; the ACTION_SEND intent travels inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream points at the cached content provider under the fixed name vcard.jpg; reading
        // it must give exactly the raw resource's bytes.
        assertEquals("content://com.velradex.epix.provider.cached/vcard.jpg", stream.toString());
        try (InputStream served = gallery.getContentResolver().openInputStream(stream);
             InputStream image = gallery.getResources().openRawResource(card)) {
            assertArrayEquals(image.readAllBytes(), served.readAllBytes());
        }
    }

    @Test
    public void aPackWithGalleryOverlayOpensTheSwitcherGallery() throws Exception {
        // The extra pack is written into the app's files/editions directory before the app is
        // launched, so the editions list can offer it.
        File editions = new File(RuntimeEnvironment.getApplication().getFilesDir(), "editions");
        editions.mkdirs();
        // The generator's last argument gives the pack the gallery_overlay option, which makes its
        // gallery card open PagesSwitcherActivity instead of the pager.
        Files.write(new File(editions, "overlay.que").toPath(), EpixPackGenerator.pack("overlay", "Overlay", 2, "gallery_overlay"));

        Activity gallery = galleryFromCover("overlay");

        assertTrue(String.valueOf(gallery), gallery instanceof PagesSwitcherActivity);
        ImageSwitcher switcher = (ImageSwitcher) ((ViewGroup) gallery.findViewById(R.id.content_container)).getChildAt(0);
        // The switcher's current image is checked by its centre colour, as rgb checks pager pages.
        assertEquals(0x0277BD, rgb(((ImageView) switcher.getCurrentView()).getDrawable()));
        assertTrue(texts(gallery.findViewById(R.id.bottom_content)).contains("Overlay 1"));
    }

    // ---------------------------------------------------------------------------------------------

    /** Launches the app, opens the pack from the editions list and lands on its cover. */
    private static Activity cover(String packId) {
        // launch(null) starts the app with no link, landing on the editions list.
        Activity content = Launcher.launch(null);
        // List cards are tagged with nodes whose data is an EpixContent.Item; the predicate picks
        // the one with this packId.
        View card = find(content.getWindow().getDecorView(), tag -> tag instanceof com.velradex.epix.EpixContent.Item
                && packId.equals(((com.velradex.epix.EpixContent.Item) tag).packId));
        card.findViewById(com.velradex.epix.R.id.action_open).performClick();
        // follow returns the activity the click started, here the pack's cover.
        return Launcher.follow(content, Duration.ZERO);
    }

    private static Activity galleryFromCover(String packId) {
        Activity cover = cover(packId);
        menuCard(cover, "gallery");
        return settle(Launcher.follow(cover, Duration.ZERO));
    }

    /** Shows the cover's menu and taps the card of the section. */
    private static void menuCard(Activity cover, String section) {
        // Tapping the cover image shows the menu, and the looper is idled so its cards exist
        // before the search.
        cover.findViewById(com.velradex.epix.R.id.background_image).performClick();
        ShadowLooper.idleMainLooper();
        find(cover.getWindow().getDecorView(), tag -> tag instanceof FluxMenuItem && section.equals(((FluxMenuItem) tag).section))
                .performClick();
    }

    /** Runs the screen's delayed start-up (its content comes 100 ms after onCreate). */
    private static Activity settle(Activity activity) {
        // Half a second is well past the 100 ms delay.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static void swipeLeft(ViewPager pager) {
        // The drag runs from 90% to 10% of the width at mid-height: ten moves 10 ms apart, each 8%
        // further left, so move 10 sits at 0.9 - 0.08 × 10 = 0.1, and the up comes at 110 ms.
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.08f * i), y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // the frames that settle the page: Robolectric draws none, so computeScroll is called as a draw would
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
    }

    private static int rgb(android.graphics.drawable.Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The centre pixel with alpha masked off gives a 0xRRGGBB value comparable to PAGE_RGB.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    /**
     * Concatenates the text of every TextView under the view, depth first, one per line; other
     * leaves add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** The first view whose tag is a card node holding data that matches. */
    private static View find(View view, Predicate<Object> data) {
        // The search is depth first in child order, so the first match in layout order wins; null
        // means nothing in the tree matched.
        Object tag = view.getTag();
        if (tag instanceof XViewData.Node && data.test(((XViewData.Node<?>) tag).data))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), data);
                if (found != null)
                    return found;
            }
        return null;
    }
}
