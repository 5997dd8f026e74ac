package hr.talravo.xspark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.LocaleList;

import com.velradex.epix.DeepSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
