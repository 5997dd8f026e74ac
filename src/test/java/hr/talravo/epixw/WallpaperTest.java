/*
 * Drives the wallpaper selection screen and the live wallpaper engine under Robolectric. Each test
 * begins from a fresh in-memory state via Launcher.restart(). Screen tests reach the screen by
 * clicking the wallpaper button on the launched editions screen, then building the activity from
 * the intent that click started; they read the cards through imageCards. Engine tests build the
 * wallpaper service and keep it in a field so that tearDown can destroy it. They compare the
 * colour drawn at the frame's centre with a pixel of the expected page's own image.
 */
package hr.talravo.epixw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.velradex.epix.Launcher;
import com.velradex.epix.velraDexWallpaperService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The wallpaper selection screen (from the editions list) and the live wallpaper's engine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /** The wallpaper service started by a test; destroyed after it, which ends the service's background thread. */
    private ServiceController<velraDexWallpaperService> wallpaper;

    @Before
    public void setUp() {
        // Clears the singletons and module data left by the previous test, so each test sees the
        // app as a new process would.
        Launcher.restart();
    }

    @After
    public void tearDown() {
        // Only tests that built the service set the field, so the other tests skip this.
        if (wallpaper != null)
            wallpaper.destroy();
    }

    /** The editions list's wallpaper button on the sample pack's card opens the screen for that pack. */
    private static ActivityController<WallpaperSelectActivity> openFromEditions() {
        // With no uri this is a plain launcher start, which ends on the editions screen that holds
        // the action_wallpaper button.
        Activity editions = Launcher.launch(null);
        editions.findViewById(com.velradex.epix.R.id.action_wallpaper).performClick();
        // Robolectric only records the started intent, so the test builds the wallpaper screen
        // from it itself.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WallpaperSelectActivity> screen = Robolectric.buildActivity(WallpaperSelectActivity.class, started).setup();
        // Idles the main looper so that work posted during setup, such as filling the card list,
        // has run before the screen is returned.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The check boxes of the listed image cards (those with a picture) by their titles, in order. */
    private static Map<String, CheckBox> imageCards(Activity screen) {
        ViewGroup list = screen.findViewById(R.id.cards_view);
        Map<String, CheckBox> cards = new LinkedHashMap<>();
        // Only children that contain a spark_image view are kept, so non-image cards are skipped.
        // A LinkedHashMap keeps the list's order for the order assertion.
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (card.findViewById(hr.talravo.xspark.R.id.spark_image) != null) {
                CheckBox title = card.findViewById(hr.talravo.xspark.R.id.spark_title);
                // The title view is a CheckBox, and its text is the map key, so a custom image is
                // found under its uri string.
                cards.put(title.getText().toString(), title);
            }
        }
        return cards;
    }

    /** The ids the wallpaper shows in turn. */
    private static List<String> rotation() {
        List<String> ids = new ArrayList<>();
        // Starts from getActive("") and follows nextActive, stopping at the first empty id.
        for (String id = ePixModule.instance.data.getActive("").id; !id.isEmpty(); id = ePixModule.instance.data.nextActive(id))
            ids.add(id);
        return ids;
    }

    @Test
    public void listsUnlockedPagesAndAnUncheckedOneLeavesTheRotationAfterRestart() {
        ActivityController<WallpaperSelectActivity> screen = openFromEditions();
        Map<String, CheckBox> cards = imageCards(screen.get());
        // the fourth page is locked by the key gold
        assertEquals(Arrays.asList("Zagreb Cathedral", "Plitvice Lakes", "Diocletian's Palace"), new ArrayList<>(cards.keySet()));

        // Clicking the title check box unchecks Plitvice Lakes, the second page. The screen is
        // paused before the restart, as leaving it would.
        cards.get("Plitvice Lakes").performClick();
        screen.pause();

        // Simulates a new process, so the rotation below can only come from what was stored.
        Launcher.restart();
        // The expected rotation skips p02, which was unchecked, and p04, the fourth page locked by
        // the key.
        wallpaper = Robolectric.buildService(velraDexWallpaperService.class).create();
        assertEquals(Arrays.asList("bcroatia_p01", "bcroatia_p03"), rotation());
    }

    @Test
    public void customImageFromThePickerIsListedAndCanBeDeleted() throws Exception {
        ActivityController<WallpaperSelectActivity> screen = openFromEditions();
        // The fab is expected to open the system document picker, filtered to images.
        screen.get().findViewById(R.id.fab).performClick();
        Intent picker = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        // The picked image is a 60x90 PNG written to the app's cache dir and handed back as a file
        // uri.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String uri = Uri.fromFile(picked).toString();
        // Delivers the picker's result to the screen as if the user had chosen this file.
        shadowOf(screen.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        ShadowLooper.idleMainLooper();
        // the read grant outlives the process, so the image is still readable after a restart
        assertEquals(Uri.parse(uri), screen.get().getContentResolver().getPersistedUriPermissions().get(0).getUri());
        // The custom card's title is its uri. Two getParent calls climb from the title check box
        // to the card view that holds the delete button.
        View card = (View) imageCards(screen.get()).get(uri).getParent().getParent();

        card.findViewById(hr.talravo.xspark.R.id.spark_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the dialog's negative button and an idle, the test expects the card to be gone
        // from the list.
        ShadowLooper.idleMainLooper();
        assertFalse(imageCards(screen.get()).containsKey(uri));
        // A second idle lets further queued main-thread work run before the stored custom list is
        // checked for the uri.
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen.get()).getString(ePixSettings.APP_WALLPAPER_CUSTOM, "").contains(uri));
    }

    @Test
    public void wallpaperSwitchAsksTheSystemForTheAppsLiveWallpaper() {
        ActivityController<WallpaperSelectActivity> screen = openFromEditions();
        // The set button should ask the system to change the live wallpaper to this app's service,
        // and should finish the screen.
        screen.get().findViewById(R.id.wallpaper_set).performClick();

        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, asked.getAction());
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), velraDexWallpaperService.class),
                asked.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(screen.get().isFinishing());
    }

    /** The system attaches an engine before using it; here it is not attached, so it answers as the home screen's. */
    @Implements(className = "android.service.wallpaper.WallpaperService$Engine", isInAndroidSdk = false)
    public static class ShadowUnattachedEngine {
        @Implementation
        public boolean isPreview() {
            return false;
        }
    }

    @Test
    @Config(shadows = ShadowUnattachedEngine.class)
    public void engineDrawsTheFirstSelectedImageThenTheNextOneAfterBeingHidden() {
        // The engine is driven by hand through the calls the system would make: create, surface
        // created, a 480x800 surface, then visible.
        wallpaper = Robolectric.buildService(velraDexWallpaperService.class).create();
        ePixWallpaperService service = wallpaper.get();
        ePixWallpaperService.EpixEngine engine = (ePixWallpaperService.EpixEngine) service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        engine.onVisibilityChanged(true);
        // The first image shown should be the first page, p01.
        int first = drawnColour(engine);
        assertEquals(pageColour("bcroatia_p01"), first);

        // Hiding the engine, letting 600 ms of main-looper time pass, and showing it again should
        // advance it to the next page, p02.
        engine.onVisibilityChanged(false);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        engine.onVisibilityChanged(true);
        int next = drawnColour(engine);
        assertEquals(pageColour("bcroatia_p02"), next);
        assertNotEquals(first, next);
        // The shown id is also expected in the temporal settings, so that the next start can
        // resume from p02.
        assertEquals("bcroatia_p02", PreferenceManager.getDefaultSharedPreferences(service)
                .getString(ePixTemporalSettings.APP_WALLPAPER_ID, ""));
    }

    /** The centre of the frame the engine draws on a 480x800 surface. */
    private static int drawnColour(ePixWallpaperService.EpixEngine engine) {
        // Draws one frame into an offscreen bitmap of the surface's size and samples its centre,
        // (240, 400).
        Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        engine.drawScene(new Canvas(frame));
        return frame.getPixel(240, 400);
    }

    private static int pageColour(String pageId) {
        ePixCard.Base card = ePixModule.instance.data.getActive(pageId);
        assertEquals(pageId, card.id);
        // Loads the page's own "p" image at 480x800 through the card's resolver. Generated page
        // images are one solid colour, so a pixel near the corner must match the centre the engine
        // drew.
        return card.resolver.getBitmap(card.imgId, "", "p", 480, 800, 0.8f, null).getPixel(10, 10);
    }
}
