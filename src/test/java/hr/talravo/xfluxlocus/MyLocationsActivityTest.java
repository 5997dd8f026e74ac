/*
 * Exercises the My locations screen opened from the sample cover. open captures the intent that
 * the cover's card starts and builds the activity from it with an ActivityController, so a test
 * can tear it down later. Group 0 of MyLocations.locationsData holds the user's locations, stored
 * in default SharedPreferences under my_locations and read back through
 * ReaderModule.instance.myLocations. Group 1 holds the pack's locations, titled Sights. select,
 * tap and confirm drive list rows, bottom-bar buttons and dialog positive buttons, each idling the
 * main looper so their handlers run before assertions.
 */
package hr.talravo.xfluxlocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;

import com.velradex.epix.CoverActivity;
import com.velradex.epix.Launcher;

import hr.talravo.velradex.ReaderModule;
import hr.talravo.xspark.XButtonBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLocationsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MyLocationsActivity> controller;
    private MyLocationsActivity screen;
    private ExpandableListView list;

    @Before
    public void restart() {
        Launcher.restart();
    }

    /** The sample pack's cover, then its "My locations" card. */
    private void open() {
        CoverActivity.openMenuActivity(MapsActivityTest.sampleCover(), "locations", "locations", "My locations");
        Intent started = shadowOf(app).getNextStartedActivity();
        // setup takes the activity through creation to a resumed, visible state; the controller is
        // kept so the first test can destroy the screen before restarting.
        controller = Robolectric.buildActivity(MyLocationsActivity.class, started).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.locations_list);
    }

    /** Taps an entry of the list. */
    private void select(int group, int child) {
        list.expandGroup(group);
        ShadowLooper.idleMainLooper();
        // The flat position counts group headers and visible children together; subtracting the
        // first visible position turns it into an index among the list's laid-out children.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
    }

    private void tap(int button) {
        ((XButtonBar) screen.findViewById(R.id.bottom_navigation)).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> entries(int group) {
        List<String> entries = new ArrayList<>();
        for (MyLocations.Entry e : MyLocations.locationsData.groups.get(group).items)
            entries.add(e.title + "=" + e.loc);
        return entries;
    }

    private static List<String> stored() {
        List<String> stored = new ArrayList<>();
        // Reads the stored key=value pairs separately from the list data, so persistence is
        // checked on its own.
        for (int i = 0; i < ReaderModule.instance.myLocations.value().size(); i++)
            stored.add(ReaderModule.instance.myLocations.value().get(i).key + "=" + ReaderModule.instance.myLocations.value().get(i).value);
        return stored;
    }

    private static void storeHome() {
        // Seeds one stored location, Home, in the XML value format the screen loads; commit writes
        // synchronously, so it is present when the screen opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("my_locations", "<values><val key=\"Home\">45.8,15.9</val></values>").commit();
    }

    @Test
    public void addedLocationTakesTheCurrentFixIsListedAndStaysAfterARestart() {
        // Permission, an enabled GPS provider and a simulated fix are all set before open, so
        // adding a location has a current fix to take.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.5);
        fix.setLongitude(16.25);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        open();

        tap(screen._indexAddLocation);
        AlertDialog add = dialog();
        ((EditText) add.findViewById(R.id.edit_title)).setText("Hotel");
        // The dialog's own button is tapped before confirming, and the saved entry then carries
        // the fix's coordinates, 45.5,16.25.
        add.findViewById(R.id.button).performClick();
        confirm(add);
        assertEquals(List.of("Hotel=45.5,16.25"), entries(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // The screen is destroyed and the app restarted, so the second open shows only what was
        // persisted.
        controller.pause().stop().destroy();

        Launcher.restart();
        open();
        assertEquals(List.of("Hotel=45.5,16.25"), entries(0));
        // After the restart group 0 is expanded again, with its one entry.
        assertTrue(list.isGroupExpanded(0));
    }

    @Test
    public void renameAndDeleteChangeTheSelectedStoredLocation() {
        storeHome();
        open();

        // Group 0, child 0 is the seeded Home entry.
        select(0, 0);
        tap(screen._indexEditLocation);
        AlertDialog rename = dialog();
        ((EditText) rename.findViewById(R.id.edit)).setText("Hotel");
        confirm(rename);
        assertEquals(List.of("Hotel=45.8,15.9"), entries(0));
        // The rename reaches both the list data and the stored values.
        assertEquals(List.of("Hotel=45.8,15.9"), stored());

        tap(screen._indexDeleteLocation);
        confirm(dialog());
        assertEquals(List.of(), entries(0));
        assertEquals(List.of(), stored());
        // Deleting the only entry leaves the screen open.
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void renameAndDeleteLeaveThePackLocationsAlone() {
        storeHome();
        open();

        // Child 0 of group 1 is the pack's first location; edit and delete on it open no dialog
        // and change neither the stored values nor the pack's entries.
        select(1, 0);
        tap(screen._indexEditLocation);
        tap(screen._indexDeleteLocation);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(List.of("Home=45.8,15.9"), stored());
        assertEquals(List.of("Zagreb=45.8150,15.9819", "Split=43.5081,16.4402", "Dubrovnik=42.6507,18.0944"), entries(1));
    }

    @Test
    public void directionsNavigateToThePackLocationsSelectedEntry() {
        open();
        // Group 1 takes its title from the pack's location layer.
        assertEquals("Sights", MyLocations.locationsData.groups.get(1).title);

        // Child 1 of group 1 is Split, whose coordinates go into the navigation URI below.
        select(1, 1);
        screen.findViewById(R.id.fab).performClick();
        Intent navigation = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The fab starts a VIEW intent whose google.navigation query holds the selected entry's
        // lat,lng.
        assertEquals("google.navigation:q=43.5081,16.4402", navigation.getDataString());
    }
}
