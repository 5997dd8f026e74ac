package com.velradex.epix;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): launches the app as Android's launcher would, or with -Dstart.uri=<deep link>;
 * -Dstart.server=http://127.0.0.1:8000/ points the app's server setting at the stub pack server first.
 * Prints the activity in front and saves its screenshot under target/screens/.
 *
 *   mvn -B test -Dtest=StartApp [-Dstart.uri=...] [-Dstart.server=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Launcher.restart();
        String server = System.getProperty("start.server");
        if (server != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("servers", "{\"items\":[{\"servers\":\"" + server + "servers.json\",\"home\":\"" + server + "editions/\"}]}")
                    .commit();
        }
        Activity front = Launcher.launch(System.getProperty("start.uri"));
        System.out.println("In front: " + front.getClass().getName() + " -> " + Launcher.screenshot(front, front.getClass().getSimpleName()));
    }
}
