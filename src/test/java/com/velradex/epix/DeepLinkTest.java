/*
 * Drives deep links through the app's launch path under Robolectric and checks where each one
 * lands: the front activity, the active pack in ReaderModule, the unlock counts in AppData and the
 * editions list. Each test starts from Launcher.restart(), builds a link whose parcel comes from
 * Deep.buildParcel over a small JSON object, and passes it to Launcher.launch. Tests that need a
 * pack the app does not bundle write a generated .que file into a temporary folder, serve it with
 * a local PackServer and point the "servers" preference at it. Every server made through server()
 * is stopped after the test.
 */
package com.velradex.epix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import hr.talravo.deep.Deep;
import hr.talravo.fluxepix.EpixPackGenerator;
import hr.talravo.velradex.ReaderModule;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import packserver.PackServer;

/** Deep links (QR links) started on the splash: QRHandler.openEditions and QRHandler.downloadPack. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Holds the edition folders that PackServer serves; JUnit removes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every PackServer made through server(), so tearDown can stop them even when an assertion
     * fails partway through a test.
     */
    private final List<PackServer> servers = new ArrayList<>();

    @Before
    public void setUp() {
        // Starts each test from fresh app state; the unlock tests call it again partway through,
        // so only what was persisted can carry over.
        Launcher.restart();
    }

    @After
    public void tearDown() {
        for (PackServer server : servers) {
            server.stop();
        }
    }

    /**
     * Builds the link a QR code carries: Deep.buildParcel packs the parcel JSON (content id,
     * optional version and key, title), and the result becomes the parcel query parameter.
     */
    static String link(String parcelJson) throws Exception {
        return "https://velradex.app.link/editions?parcel=" + Deep.buildParcel(new JSONObject(parcelJson));
    }

    private PackServer server(File editions) throws Exception {
        PackServer server = new PackServer(0, editions);
        // Registered before it is returned, so tearDown stops it whatever the test does next.
        servers.add(server);
        return server;
    }

    private static void serverSetting(String json) {
        // commit() writes synchronously, so the server list is stored before the link is launched.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("servers", json).commit();
    }

    @Test
    public void parcelLinkOpensThePacksCover() throws Exception {
        // A link that names the bundled pack "bcroatia" and gives only a title should land on its
        // cover, with that pack active.
        Activity front = Launcher.launch(link("{\"content\":\"bcroatia\",\"title\":{\"default\":\"Croatia\"}}"));
        assertEquals(CoverActivity.class, front.getClass());
        assertEquals("bcroatia", ReaderModule.instance.activePack.meta.id);
    }

    @Test
    public void qr1KeyUnlocksTheLockedPageAndKeepsItAfterARestart() throws Exception {
        // Version QR-1 with key "gold" unlocks bcroatia, so page bcroatia_p04 must be in the slide
        // list and no images may be counted as locked.
        Launcher.launch(link("{\"content\":\"bcroatia\",\"version\":\"QR-1\",\"key\":\"gold\",\"title\":{\"default\":\"Gold\"}}"));
        assertTrue(ReaderModule.instance.activePack.slides.getImageIndex("bcroatia_p04") >= 0);
        assertEquals(0, AppData.instance.packs.get("bcroatia").pages.lockedImages);

        Launcher.restart();
        // AppData.init rebuilds the pack table after the restart, so a locked count of zero here
        // shows the unlock was persisted and not only kept in memory.
        AppData.init(RuntimeEnvironment.getApplication());
        assertEquals(0, AppData.instance.packs.get("bcroatia").pages.lockedImages);
    }

    @Test
    public void unlockOfAPackOpenedBeforeInTheSameRunIsKeptToo() throws Exception {
        // Opening the pack first loads it before the unlocking link arrives; the unlock must still
        // reach storage.
        Launcher.launch(link("{\"content\":\"bcroatia\",\"title\":{\"default\":\"Croatia\"}}"));
        Launcher.launch(link("{\"content\":\"bcroatia\",\"version\":\"QR-1\",\"key\":\"gold\",\"title\":{\"default\":\"Gold\"}}"));

        Launcher.restart();
        AppData.init(RuntimeEnvironment.getApplication());
        assertEquals(0, AppData.instance.packs.get("bcroatia").pages.lockedImages);
    }

    @Test
    public void unknownPackIsDownloadedFromTheServerListAndListed() throws Exception {
        File editions = folder.newFolder();
        // This pack exists only on the local server, so the link can only be satisfied by
        // downloading it.
        Files.write(new File(editions, "bistria.que").toPath(), EpixPackGenerator.pack("bistria", "Istria", 3));
        serverSetting(server(editions).serversJson());

        Activity front = Launcher.launch(link("{\"content\":\"bistria\",\"title\":{\"default\":\"Istria\"}}"));
        assertEquals(CoverActivity.class, front.getClass());
        assertEquals("bistria", ReaderModule.instance.activePack.meta.id);

        // The editions list opened afterwards must show the downloaded pack beside the bundled
        // one.
        ContentActivity list = (ContentActivity) Launcher.start(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class));
        List<String> listed = new ArrayList<>();
        // Pack ids come from the cards' data objects rather than from views, so no layout pass is
        // needed.
        for (int i = 0; i < list.cards.count(); i++) {
            listed.add(((EpixContent.Item) list.cards.get(i).data).packId);
        }
        assertTrue(listed.toString(), listed.contains("bistria") && listed.contains("bcroatia"));
    }

    @Test
    public void packDownloadedAgainIsDeletedWithItsGroup() throws Exception {
        File editions = folder.newFolder();
        Files.write(new File(editions, "bistria.que").toPath(), EpixPackGenerator.pack("bistria", "Istria", 3));
        serverSetting(server(editions).serversJson());
        Launcher.launch(link("{\"content\":\"bistria\",\"title\":{\"default\":\"Istria\"}}"));
        // The same link is launched twice, so the pack is downloaded again; the delete below
        // checks that no group is left behind.
        Launcher.launch(link("{\"content\":\"bistria\",\"title\":{\"default\":\"Istria\"}}"));

        ContentActivity list = (ContentActivity) Launcher.start(new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class));
        // Deletes through the list's menu action, then confirms, because the dialog's "yes" is its
        // negative button.
        ContentActivity.menuAction(list, (EpixContent.Item) list.news.articles.get("bistria"), "delete");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick(); // "yes"
        // Runs the posted work, so the delete has updated ePixModule's groups before they are
        // read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // No remaining group may still carry the deleted pack's title.
        for (hr.talravo.epixw.ePixCard.Group group : hr.talravo.epixw.ePixModule.instance.data.groups.groups)
            assertTrue(group.title, !"Istria".equals(group.title));
    }

    @Test
    public void downloadFailingOnEveryServerEndsInTheFailureDialog() throws Exception {
        PackServer empty = server(folder.newFolder());
        PackServer gone = new PackServer(0, folder.getRoot());
        // Stopped at once, so its address refuses connections and every request to it fails.
        gone.stop();
        // the list's own address is gone too, so its one refresh keeps both servers
        serverSetting("{\"items\":[{\"servers\":\"" + gone.home() + "servers.json\",\"home\":\"" + empty.home() + "editions/\"},"
                + "{\"servers\":\"" + gone.home() + "servers.json\",\"home\":\"" + gone.home() + "editions/\"}]}");

        // bnowhere is on neither server, so the launch stays on the splash and shows a failure
        // dialog that uses the parcel's title.
        Activity front = Launcher.launch(link("{\"content\":\"bnowhere\",\"title\":{\"default\":\"Nowhere\"}}"));
        assertEquals(SplashActivity.class, front.getClass());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Failed to download Nowhere", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A failed download must leave no partial .que file in the editions folder.
        assertTrue(!new File(AppData.instance.editionsPath, "bnowhere.que").exists());
    }
}
