/*
 * Tests the QR codes screen (EpixQRActivity): listing the codes stored in the "unlock_codes"
 * preference, deleting them, and storing and opening a newly scanned code. Each test restarts the
 * app, then seeds or reads that preference as a JSON array of stored codes. The screen is reached
 * the way the app reaches it: from the editions list, through the navbar's Download button, to the
 * QR codes button. Cards are read after a forced layout, and dialogs are answered with their "yes"
 * button, after which the main looper is idled.
 */
package com.velradex.epix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import hr.talravo.deep.Deep;
import hr.talravo.velradex.ReaderModule;
import hr.talravo.xsparkqr.BarcodeCaptureActivity;
import hr.talravo.xsparkqr.QRSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The QR codes screen, reached as the app reaches it: editions list, navbar Download, then its QR codes button. */
@RunWith(RobolectricTestRunner.class)
public class EpixQRActivityTest {

    /**
     * Parcel JSON for the bundled pack; GOLD below names the same pack but adds version QR-1 and
     * key gold.
     */
    private static final String CROATIA = "{\"content\":\"bcroatia\",\"title\":{\"default\":\"Croatia\"}}";
    private static final String GOLD = "{\"content\":\"bcroatia\",\"version\":\"QR-1\",\"key\":\"gold\",\"title\":{\"default\":\"Gold key\"}}";

    @Before
    public void setUp() {
        Launcher.restart();
    }

    /**
     * Builds a stored code in the shape the screen saves: the raw link, its root, the parcel and
     * the title object.
     */
    private static String storedCode(String parcelJson) throws Exception {
        String parcel = Deep.buildParcel(new JSONObject(parcelJson));
        return "{\"raw\":\"https://velradex.app.link/editions?parcel=" + parcel + "\",\"root\":\"editions\",\"parcel\":\"" + parcel
                + "\",\"title\":" + new JSONObject(parcelJson).getJSONObject("title") + "}";
    }

    private static void storeCodes(String... codes) {
        // Saves the codes as one JSON array string; commit() makes sure they are stored before the
        // screen is opened.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("unlock_codes", "[" + String.join(",", codes) + "]").commit();
    }

    private static String savedCodes() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("unlock_codes", "");
    }

    /** The n-th Button under view, in layout order. */
    private static Button button(View view, int[] n) {
        // n is a one-element counter shared across the recursion and decremented at each Button,
        // so the Button met when it is 0 is returned; with {2} that is the third Button in
        // depth-first order.
        if (view instanceof Button && n[0]-- == 0) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), n);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EpixQRActivity openQRScreen() {
        Activity list = Launcher.launch(null);
        // The third Button in the navbar is Download.
        button(list.findViewById(R.id.navbar), new int[] {2}).performClick();
        Activity download = Launcher.follow(list, Duration.ZERO);
        assertEquals(DownloadActivity.class, download.getClass());
        download.findViewById(R.id.qrcodes_button).performClick();
        return (EpixQRActivity) Launcher.follow(download, Duration.ZERO);
    }

    private static List<View> cards(Activity screen) {
        RecyclerView view = screen.findViewById(R.id.cards_view);
        // A forced 1080 by 1920 layout makes the RecyclerView bind its cards, so its children can
        // be counted.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            cards.add(view.getChildAt(i));
        }
        return cards;
    }

    private static String title(View card) {
        return ((TextView) card.findViewById(hr.talravo.xspark.R.id.spark_title)).getText().toString();
    }

    /** Answers the dialog in front with its "yes" (the XDialog's negative button). */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void storedCodeIsListedAndOpensItsPack() throws Exception {
        storeCodes(storedCode(CROATIA));
        EpixQRActivity screen = openQRScreen();
        List<View> cards = cards(screen);
        assertEquals(1, cards.size());
        assertEquals("Croatia", title(cards.get(0)));

        cards.get(0).performClick();
        // Clicking the card asks to open the code, and "yes" leads to the pack's cover.
        yes();
        assertEquals(CoverActivity.class, Launcher.follow(screen, Duration.ZERO).getClass());
        assertEquals("bcroatia", ReaderModule.instance.activePack.meta.id);
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
        // The last dialog is the opening progress spinner, and it must be dismissed once the cover
        // is reached.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the "opening" spinner is gone
    }

    @Test
    public void deletesOneCodeThenAll() throws Exception {
        storeCodes(storedCode(CROATIA), storedCode(GOLD));
        EpixQRActivity screen = openQRScreen();
        assertEquals(2, cards(screen).size());

        // The titles are taken before the delete, because the card list is rebuilt afterwards.
        String deleted = title(cards(screen).get(0)), kept = title(cards(screen).get(1));
        cards(screen).get(0).findViewById(hr.talravo.xspark.R.id.spark_delete).performClick();
        yes();
        assertEquals(1, cards(screen).size());
        assertEquals(kept, title(cards(screen).get(0)));
        // The preference is rewritten after a single delete and keeps only the other code.
        assertTrue(savedCodes().contains(kept) && !savedCodes().contains(deleted));

        screen.findViewById(hr.talravo.xsparkqr.R.id.delete_all_button).performClick();
        yes();
        assertEquals(0, cards(screen).size());
        // Delete all leaves an empty JSON array stored, not a missing key.
        assertEquals("[]", savedCodes());
    }

    @Test
    public void scannedCodeIsStoredAndOpened() throws Exception {
        EpixQRActivity screen = openQRScreen();
        screen.findViewById(hr.talravo.xsparkqr.R.id.capture_button).performClick();
        // Robolectric records the start of BarcodeCaptureActivity without running it, so the scan
        // result is fed back by hand below.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the camera is a device: not started
        assertEquals(BarcodeCaptureActivity.class.getName(), scan.getComponent().getClassName());

        Barcode barcode = new Barcode();
        String parcel = Deep.buildParcel(new JSONObject(GOLD));
        barcode.rawValue = "https://velradex.app.link/editions?parcel=" + parcel;
        // The result carries a Barcode under the "Barcode" extra, with the link as its raw value,
        // in the form the capture screen returns it.
        shadowOf(screen).receiveResult(scan, CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcode));
        assertEquals("Gold key", title(cards(screen).get(0)));
        // The scanned code is saved together with its parcel and is listed under its parcel title.
        assertTrue(savedCodes().contains(parcel));

        // Answering the open prompt with "yes" applies the QR-1 key, so bcroatia ends with no
        // locked images.
        yes();
        assertEquals(CoverActivity.class, Launcher.follow(screen, Duration.ZERO).getClass());
        assertEquals(0, AppData.instance.packs.get("bcroatia").pages.lockedImages);
    }
}
