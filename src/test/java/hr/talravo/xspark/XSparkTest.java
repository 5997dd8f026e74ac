package hr.talravo.xspark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.MotionEvent;
import android.view.View;

import com.velradex.epix.DeepSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class XSparkTest {

    @Test
    public void groupSavedByItselfLoadsBackThroughXAppPreferences() {
        XApp.setIfNull(new XApp(RuntimeEnvironment.getApplication()));
        DeepSettings.instance.parcel = "p-42";
        DeepSettings.instance.saveApp();
        DeepSettings.instance.parcel = "";

        XAppPreferences.add("appdeep", DeepSettings.instance);
        XAppPreferences.load("appdeep");
        assertEquals("p-42", DeepSettings.instance.parcel);
    }

    @Test
    public void findFirstLocaleTakesFirstPreferredLanguageOfTheListElseDeviceLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocales(new LocaleList(Locale.GERMAN, Locale.FRENCH, Locale.ITALIAN));
        app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());

        XDevice device = new XDevice(app);
        assertEquals("fr", device.findFirstLocale(Arrays.asList("en;it;fr".split(";"))));
        assertEquals("de", device.findFirstLocale(Arrays.asList("en;hr".split(";"))));
    }

    @Test
    public void openActivityStartsTheClassWithTheExtras() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putString("packId", "sample");
        XActivity.openActivity(app, XActivity.class, extras);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(XActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("sample", started.getStringExtra("packId"));
    }

    private static Bitmap expander(XSide first, XSide side) {
        XExpanderView view = new XExpanderView(RuntimeEnvironment.getApplication());
        view.setSide(first);
        view.layout(0, 0, 200, 200);
        view.setSide(side);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widgetsFollowEachCall() {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(com.velradex.epix.R.style.AppTheme);
        assertTrue(expander(XSide.Top, XSide.Bottom).sameAs(expander(XSide.Bottom, XSide.Bottom)));

        XButtonBar bar = new XButtonBar(app);
        bar.addContentButton("", R.drawable.ic_action_menu_sh);
        bar.addContentButton("", R.drawable.ic_action_edit_sh);
        bar.setButtonVisibility(bar.addButton("", R.drawable.ic_action_new_sh), false);
        assertEquals(View.GONE, bar.getChildAt(1).getVisibility());

        XImageStripView strip = new XImageStripView(app);
        strip.addImage(R.drawable.ic_action_menu_sh);
        strip.addImage(R.drawable.ic_action_edit_sh);
        strip.setActiveView(2);
        strip.setActiveView(0);
        assertEquals(0, strip.getActive());

        XPageMarkerView marker = new XPageMarkerView(app);
        marker.measure(0, 0);
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        marker.setPages(10);
        assertTrue(marker.isLayoutRequested());

        int[] taps = {0};
        XScrollLayout scroll = new XScrollLayout(app);
        scroll.setOnDoubleTapListener(view -> taps[0]++);
        int[][] touches = {{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP}, {150, MotionEvent.ACTION_DOWN}, {200, MotionEvent.ACTION_UP}};
        for (int[] touch : touches) scroll.onTouchEvent(MotionEvent.obtain(0, touch[0], touch[1], 10, 10, 0));
        assertEquals(1, taps[0]);

        View panel = new View(app);
        XViewVisibility visibility = new XViewVisibility(panel);
        visibility.hide();
        visibility.toggle();
        assertEquals(View.VISIBLE, panel.getVisibility());

        panel.layout(0, 0, 100, 50);
        XViewSlider slider = new XViewSlider(app, panel, XSide.Bottom);
        slider.gone();
        slider.show();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
