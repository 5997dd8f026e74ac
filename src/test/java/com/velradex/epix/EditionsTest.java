/*
 * Exercises the editions list (ContentActivity) and the cover it opens through real views under
 * Robolectric: launching with no link, deleting a pack, starring a favourite, filtering with the
 * navbar, and opening a cover and tapping its menu items. Each test starts from
 * Launcher.restart(). The helpers lay out the cards RecyclerView at a fixed size so that its
 * children exist, read titles from each card's spark_title view, answer the latest AlertDialog,
 * and idle the main looper so that posted work settles before the assertions run.
 */
package com.velradex.epix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import hr.talravo.epixw.ePixModule;
import hr.talravo.fluxepix.EpixPackGenerator;
import hr.talravo.xspark.XButtonBar;
import hr.talravo.xspark.XToggleImageView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditionsTest {

    @Before
    public void freshProcess() {
        Launcher.restart();
    }

    @Test
    public void launchEndsInTheEditionsListWithTheSamplePack() {
        // With no link and only the bundled pack, the launch ends on the editions list, which
        // shows just Croatia.
        Activity front = Launcher.launch(null);
        assertTrue(front instanceof ContentActivity);
        assertEquals(List.of("Croatia"), titles(front));
    }

    @Test
    public void downloadedPackIsListedAfterRestartAndDeleteRemovesItAndItsFile() throws Exception {
        File editions = new File(RuntimeEnvironment.getApplication().getFilesDir(), "editions");
        editions.mkdirs();
        File que = new File(editions, "bsecond.que");
        // Writes a second pack straight into files/editions, the folder the launch below picks it
        // up from.
        Files.write(que.toPath(), EpixPackGenerator.pack("bsecond", "Second", 2));

        Activity list = Launcher.launch(null);
        assertTrue(titles(list).contains("Second"));

        // Loading the pack also registers its location layer in ReaderModule, and the delete must
        // remove that too.
        assertTrue(hr.talravo.velradex.ReaderModule.instance.locLayers.items.containsKey("bsecond"));
        View card = card(list, "Second");
        card.findViewById(R.id.action_delete).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE); // "yes"
        // Confirming the delete removes the .que file itself.
        assertFalse(que.exists());
        assertFalse(hr.talravo.velradex.ReaderModule.instance.locLayers.items.containsKey("bsecond")); // its map markers too
        assertFalse(titles(list).contains("Second"));

        Launcher.restart();
        // After a restart only the bundled pack is listed, so the delete reached storage.
        assertEquals(List.of("Croatia"), titles(Launcher.launch(null)));
    }

    @Test
    public void packWhoseHeaderAndPagesFailToLoadIsLeftOutAndUnlocksStillWork() throws Exception {
        File editions = new File(RuntimeEnvironment.getApplication().getFilesDir(), "editions");
        editions.mkdirs();
        // Writes a .que with only a header group, whose metadata has an empty group_id, and no
        // pages; loading it fails, and the list must still show the other pack.
        Files.write(new File(editions, "bcut.que").toPath(), new hr.talravo.xlib.que.QuePackWriter().group("hdr")
                .data("hdr", "hdr", "metadata", "", "", "<metadata><id>bcut</id><group_id></group_id><languages>en</languages></metadata>"
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8), false).toBytes());
        Activity list = Launcher.launch(null);
        assertEquals(List.of("Croatia"), titles(list));
        // An unlock that runs after the failed load must not bring the broken pack into AppData's
        // pack table.
        AppData.processUnlock("gold", "QR");
        assertFalse(AppData.instance.packs.containsKey("bcut"));
    }

    @Test
    public void favouriteStarSurvivesRestartAndFavoritesViewFiltersByIt() {
        Activity list = Launcher.launch(null);
        XToggleImageView star = card(list, "Croatia").findViewById(R.id.favorite_button);
        // The bundled pack starts starred; clicking the star asks for confirmation, and "yes"
        // unstars it.
        assertTrue(star.isChecked());
        star.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE); // "yes"

        Launcher.restart();
        list = Launcher.launch(null);
        star = card(list, "Croatia").findViewById(R.id.favorite_button);
        // The star stays off after a restart, so the change was persisted.
        assertFalse(star.isChecked());

        XButtonBar navbar = list.findViewById(R.id.navbar);
        navbar.getChildAt(3).performClick(); // Favorites, after a spacer and Editions
        // With the only pack unstarred, the Favorites view shows no cards.
        assertEquals(List.of(), titles(list));
        navbar.getChildAt(1).performClick(); // Editions
        // Going back to Editions lists every pack again, starred or not.
        assertEquals(List.of("Croatia"), titles(list));
    }

    @Test
    public void openShowsTheCoverMenuAndTheLockedItemAsksForItsKey() {
        Activity list = Launcher.launch(null);
        card(list, "Croatia").findViewById(R.id.action_open).performClick();
        Activity cover = Launcher.follow(list, Duration.ofMillis(100));
        assertTrue(cover instanceof CoverActivity);
        ((CoverActivity) cover).showMenu(null);
        assertEquals(List.of("Gallery", "Map", "My locations", "Memory game", "Web"), titles(cover));

        tap(cover, "Web");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Before any unlock the Web item is locked, and tapping it opens a dialog whose negative
        // button offers to scan QR codes.
        assertEquals(cover.getString(hr.talravo.xsparkqr.R.string.scan_qr_codes),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertNotNull(dialog);
        dialog.dismiss();

        Intent browser = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.example.com/"));
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        // Registers a handler for the browser intent so that it resolves under Robolectric.
        shadowOf(cover.getPackageManager()).addResolveInfoForIntent(browser, info);
        // Unlocking "gold" unlocks the Web item, so the second tap starts the view intent for its
        // page.
        AppData.processUnlock("gold", "QR");
        assertTrue(ePixModule.instance.data.unlocks.containsKey("gold"));
        tap(cover, "Web");
        Intent web = shadowOf(cover).getNextStartedActivity();
        assertEquals("https://www.example.com/", web.getDataString());
    }

    @Test
    public void coverWithNoPackToShowFallsBackToTheEditionsList() {
        Launcher.launch(null);
        // as the code generator's back opens it when it was reached from settings, before any pack was opened
        hr.talravo.velradex.ReaderModule.instance.activePack = null;
        // A cover created with no active pack must finish at once and start ContentActivity in its
        // place.
        CoverActivity cover = org.robolectric.Robolectric.buildActivity(CoverActivity.class).create().get();
        assertTrue(cover.isFinishing());
        assertEquals(ContentActivity.class.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the button's handler and anything it posts run before the caller checks the
        // result.
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView recycler(Activity activity) {
        RecyclerView recycler = activity.findViewById(R.id.cards_view);
        // Measuring and laying out at 1080 by 4000 makes the RecyclerView create a child for each
        // card that fits, and those children are all that titles() and card() can see.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler;
    }

    private static List<String> titles(Activity activity) {
        // A fixed 100 ms of looper time covers that 10 ms delay without waiting on a real clock.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // the list is rebuilt 10 ms after a load
        RecyclerView recycler = recycler(activity);
        List<String> titles = new ArrayList<>();
        // Children are read in layout order, so the titles come out in display order.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView title = recycler.getChildAt(i).findViewById(R.id.spark_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    private static View card(Activity activity, String title) {
        RecyclerView recycler = recycler(activity);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View card = recycler.getChildAt(i);
            if (title.equals(((TextView) card.findViewById(R.id.spark_title)).getText().toString())) {
                return card;
            }
        }
        // The failure lists the titles that were found, which tells a missing card apart from a
        // list that is wrong.
        throw new AssertionError("no card " + title + " in " + titles(activity));
    }

    /** A tap as the cards' gesture listener sees it. */
    private static void tap(Activity activity, String title) {
        View card = card(activity, title);
        long now = android.os.SystemClock.uptimeMillis();
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A down and an up at the same point, 50 ms apart, form a single tap; idling a second lets
        // any delayed tap handling run.
        card.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
