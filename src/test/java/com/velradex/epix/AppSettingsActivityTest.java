/*
 * Checks that a player count chosen on the settings screen shows in its summary and survives a
 * restart into the game. openSettings reaches the settings the way a user does and is shared with
 * other tests.
 */
package com.velradex.epix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import hr.talravo.xmg.MgActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AppSettingsActivityTest {

    @Before
    public void setUp() {
        // Each test starts from a freshly launched app state.
        Launcher.restart();
    }

    /** Opens the settings from the editions list's navbar, as the user does. */
    static AppSettingsActivity openSettings() {
        ViewGroup navbar = Launcher.launch(null).findViewById(R.id.navbar);
        // The last Button child of the navbar is taken as the settings button.
        View settingsButton = null;
        for (int i = 0; i < navbar.getChildCount(); i++)
            if (navbar.getChildAt(i) instanceof Button)
                settingsButton = navbar.getChildAt(i);
        settingsButton.performClick();
        // follow returns the activity that the click started.
        return (AppSettingsActivity) Launcher.follow(null, Duration.ZERO);
    }

    @Test
    public void playersChosenInSettingsAreThePlayersOfTheNextGame() {
        AppSettingsActivity settings = openSettings();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(hr.talravo.xspark.R.id.preferences);
        ListPreference players = fragment.findPreference("mg_players");
        // Before any choice, the summary shows the entry of the stored default.
        assertEquals("One player against Android", players.getSummary());

        // The click shows the list dialog; the looper is idled so the dialog exists before it is
        // read.
        players.performClick();
        ShadowLooper.idleMainLooper();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the third entry, at position and id 2.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("Two players", players.getSummary());

        // a new process: the pack's cover opens the game, which reads the setting
        Launcher.restart();
        Activity editions = Launcher.launch(null);
        editions.findViewById(R.id.action_open).performClick();
        Activity cover = Launcher.follow(editions, Duration.ofSeconds(1));
        CoverActivity.openMenuActivity(cover, "game", "game", "");  // as its menu card "game" does
        MgActivity game = (MgActivity) Launcher.follow(cover, Duration.ZERO);
        // Lets the game's delayed start-up work run before its player labels are read.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals("Player 1: 0 <", ((TextView) game.findViewById(hr.talravo.xmg.R.id.player1View)).getText().toString());
        assertEquals("> Player 2: 0", ((TextView) game.findViewById(hr.talravo.xmg.R.id.player2View)).getText().toString());
    }
}
