/*
 * Drives the custom code generator: a photo is picked and cropped, the composed logo is uploaded
 * and the answered page is opened, a refused upload is reported, and a pack that is not loaded
 * sends the user back to the cover. Uploads reach a local pack server or a plain HttpServer
 * through HostProxy, and await polls the main looper while the upload runs on other threads.
 */
package com.velradex.epix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import hr.talravo.xluna.crop.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import packserver.PackServer;

/**
 * The upload goes to the fixed https://www.upload-host.example: the test JVM's https proxy setting points at a
 * local CONNECT proxy that ends TLS with a certificate for that host (trusted by the test JVM) and hands the
 * request to the stand-in pack server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CodeGeneratorActivityTest {
    /**
     * Created before each test and stopped after it.
     */
    private PackServer server;
    /**
     * Set only by tests that upload; tearDown closes it when present.
     */
    private HostProxy proxy;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Launcher.restart();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take a free port, read back through home().
        server = new PackServer(0, new File("target"));
    }

    @After
    public void tearDown() throws Exception {
        if (proxy != null) proxy.close();
        server.stop();
    }

    @Test
    public void logoPickedAndCroppedIsComposedUploadedAndTheAnsweredPageOpened() throws Exception {
        // Forwards the upload host's traffic to the pack server's port.
        proxy = new HostProxy("/upload-host.p12", java.net.URI.create(server.home()).getPort());
        // A browser that accepts http VIEW intents is registered so that opening the answered page
        // has an activity to go to.
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        CodeGeneratorActivity generator = cropALogo();
        generator.findViewById(R.id.save).performClick();
        // The upload runs off the main thread, so the test waits until the page intent is started.
        await(() -> shadowOf(generator).peekNextStartedActivity() != null);

        Intent page = shadowOf(generator).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page is the one the server answered for the first upload.
        assertEquals(server.home() + "uploads/1.png", page.getDataString());
        Bitmap sent = BitmapFactory.decodeByteArray(server.uploads().get(0), 0, server.uploads().get(0).length);
        // The composed logo is 420 pixels square whatever the size of the picked photo.
        assertEquals(420, sent.getWidth());
        assertEquals(420, sent.getHeight());
        // The centre pixel keeps the colour the photo was filled with.
        assertEquals(0xFF2E7D32, sent.getPixel(210, 210));    // the photo, cropped round, at (30, 30)
        assertEquals(0xFF555555, sent.getPixel(210, 12));     // the shadow around it
        // Corners outside the circle and its shadow stay see-through.
        assertEquals(Color.TRANSPARENT, sent.getPixel(5, 5));
    }

    @Test
    public void refusedUploadSaysSoAndStays() throws Exception {
        // Answers every request with 413 and no body, which counts as a refused upload.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicInteger asked = new AtomicInteger();
        refusing.createContext("/", ex -> {
            asked.incrementAndGet();
            ex.sendResponseHeaders(413, -1);
            ex.close();
        });
        refusing.start();
        try {
            proxy = new HostProxy("/upload-host.p12", refusing.getAddress().getPort());
            CodeGeneratorActivity generator = cropALogo();
            generator.findViewById(R.id.save).performClick();
            await(() -> ShadowToast.getLatestToast() != null);

            // Exactly one request was made, so a refusal is not retried.
            assertEquals(1, asked.get());
            assertEquals(app.getString(R.string.qr_upload_failed), ShadowToast.getTextOfLatestToast());
            // Nothing is opened and the generator stays for another try.
            assertNull(shadowOf(generator).getNextStartedActivity());
            assertFalse(generator.isFinishing());
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void packThatIsNotLoadedGoesBackToTheCover() {
        // Launching first puts the app in its started state before the generator is asked for a
        // pack id that is not loaded.
        Launcher.launch(null);
        Intent intent = new Intent(app, CodeGeneratorActivity.class).putExtra("id", "bdeleted");
        // Only create runs; the missing pack already finishes the activity there.
        CodeGeneratorActivity generator = Robolectric.buildActivity(CodeGeneratorActivity.class, intent).create().get();
        assertTrue(generator.isFinishing());
        assertEquals(CoverActivity.class.getName(), shadowOf(generator).getNextStartedActivity().getComponent().getClassName());
    }

    /** Settings, "create your own code", the sample pack; a photo picked from the gallery and cropped. */
    private CodeGeneratorActivity cropALogo() throws Exception {
        // Reaches the generator through settings and the pack dialog, picking the first pack.
        Activity settings = AppSettingsActivityTest.openSettings();
        find(settings.getWindow().getDecorView(), app.getString(R.string.create_custom_ad)).performClick();
        ListView packs = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        packs.performItemClick(packs.getAdapter().getView(0, null, packs), 0, 0);
        CodeGeneratorActivity generator = (CodeGeneratorActivity) Launcher.follow(settings, Duration.ZERO);
        // Save stays off until a logo has been cropped.
        assertFalse(generator.findViewById(R.id.save).isEnabled());

        // Granted up front so the picker is not held up by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        generator.findViewById(R.id.logo_ref).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the dialog's click work so the chooser intent is started.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(generator).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        // An 800x600 single-colour PNG is served for the picked content Uri, so the generator
        // reads real image bytes.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        // Hands the picked Uri back as the chooser's result, which starts the cropper.
        shadowOf(generator).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(generator).getNextStartedActivityForResult();
        // The cropper runs as a real activity and its own result is fed back to the generator.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        cropper.findViewById(hr.talravo.xluna.R.id.save).performClick();
        shadowOf(generator).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(generator.findViewById(R.id.save).isEnabled());
        // Drains the intents already checked above, so later reads of started activities see only
        // new ones.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the chooser and the cropper, taken care of above
        }
        return generator;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; null when none
     * matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about ten seconds, idling the main looper so posted
     * callbacks run; it returns quietly on timeout and leaves the failure to the asserts that
     * follow.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
