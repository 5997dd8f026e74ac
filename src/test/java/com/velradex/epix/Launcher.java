package com.velradex.epix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import hr.talravo.epixw.ePixData;
import hr.talravo.epixw.ePixModule;
import hr.talravo.velradex.ReaderModule;
import hr.talravo.xfoto.FotoSlidesHolder;
import hr.talravo.xmg.MgModule;
import hr.talravo.xspark.XApp;
import hr.talravo.xspark.XAppPreferences;
import hr.talravo.xspark.horizon.Horizon;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Does the host's part for the tests and the start example: starts activities the way Android would. */
public class Launcher {

    /**
     * Forgets what the app process held in memory (its singletons), as a new process would; the stored settings
     * and files stay. Each test starts with it, and it stands for a restart within a test.
     */
    public static void restart() {
        AppData.instance = null;
        XApp.instance = null;
        ReaderModule.instance = null;
        MgModule.instance = null;
        FotoSlidesHolder.list.clear();
        setStatic(FotoSlidesHolder.class, "active", null);
        ((Map<?, ?>) getStatic(XAppPreferences.class, "groups")).clear();
        ((Map<?, ?>) getStatic(Horizon.class, "events")).clear();
        ePixModule.instance.data = new ePixData(hr.talravo.epixw.R.layout.spark_layout_01_checked_header,
                hr.talravo.epixw.R.layout.spark_card_01_checked_item_p, hr.talravo.epixw.R.layout.spark_card_01_checked_item_del_p);
    }

    static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The launcher's intent for the app, or a deep link when uri is given. */
    public static Intent launchIntent(String uri) {
        Intent intent = uri == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Starts the launcher activity, lets the splash run out, and follows the activities it starts. */
    public static Activity launch(String uri) {
        startProviders();
        Activity front = follow(start(launchIntent(uri)), Duration.ofSeconds(6));
        // A link to a pack not shipped waits for its download (other threads) until a screen or a dialog follows
        for (long end = System.currentTimeMillis() + 20000; front instanceof SplashActivity && !front.isFinishing()
                && ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end; ) {
            java.util.concurrent.locks.LockSupport.parkNanos(50_000_000L);
            front = follow(front, Duration.ZERO);
        }
        return front;
    }

    /** Creates the manifest's content providers, as Android does when the process starts (Robolectric: on first use). */
    static void startProviders() {
        Context app = RuntimeEnvironment.getApplication();
        try {
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given time, then starts each activity started meanwhile; the last one is in front. */
    public static Activity follow(Activity front, Duration wait) {
        ShadowLooper.idleMainLooper(wait.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) {
                continue;
            }
            front = start(next);
            ShadowLooper.idleMainLooper();
        }
        return front;
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = 1080, h = 1920;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
