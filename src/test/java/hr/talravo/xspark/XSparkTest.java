/*
 * Exercises xspark helpers under Robolectric, one area per test. The areas are preference saving
 * and loading, locale choice, activity launch, node removal in XViewData, selection tracking in
 * two adapters, selection dialogs (one fed by a fake contacts provider), and several widgets. Each
 * test builds its own objects on the Robolectric application, and the widget checks assert the
 * state left after a short sequence of calls.
 */
package hr.talravo.xspark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.velradex.epix.DeepSettings;

import hr.talravo.xspark.adapter.XRecyclerViewAdapter;
import hr.talravo.xspark.adapter.XSparkRecyclerViewAdapter;
import hr.talravo.xspark.adapter.XViewData;
import hr.talravo.xspark.dialog.XContactsSelectionDialog;
import hr.talravo.xspark.dialog.XSelectionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class XSparkTest {

    @Test
    public void groupSavedByItselfLoadsBackThroughXAppPreferences() {
        // Installs an XApp only when none is set yet, so repeated runs keep the first one.
        XApp.setIfNull(new XApp(RuntimeEnvironment.getApplication()));
        // The value is saved, then blanked in memory, so the later load can only get it back from
        // storage.
        DeepSettings.instance.parcel = "p-42";
        DeepSettings.instance.saveApp();
        DeepSettings.instance.parcel = "";

        // The group is registered under the same key it is then loaded by.
        XAppPreferences.add("appdeep", DeepSettings.instance);
        XAppPreferences.load("appdeep");
        assertEquals("p-42", DeepSettings.instance.parcel);
    }

    @Test
    public void findFirstLocaleTakesFirstPreferredLanguageOfTheListElseDeviceLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        Configuration config = new Configuration(app.getResources().getConfiguration());
        // Device locales in order: German, French, Italian.
        config.setLocales(new LocaleList(Locale.GERMAN, Locale.FRENCH, Locale.ITALIAN));
        app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());

        XDevice device = new XDevice(app);
        // With en;it;fr the answer is fr; with en;hr, neither of which is a device locale, it
        // falls back to de, the first device locale.
        assertEquals("fr", device.findFirstLocale(Arrays.asList("en;it;fr".split(";"))));
        assertEquals("de", device.findFirstLocale(Arrays.asList("en;hr".split(";"))));
    }

    @Test
    public void openActivityStartsTheClassWithTheExtras() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putString("packId", "sample");
        // Starts from the application context; Robolectric records the intent instead of launching
        // an activity.
        XActivity.openActivity(app, XActivity.class, extras);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(XActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("sample", started.getStringExtra("packId"));
    }

    @Test
    public void removeAbsoluteTakesNestedNodesOutOfTheTree() {
        XViewData<String> data = new XViewData<>();
        XViewData.Node<String> a = data.add(0, "a"), a1 = a.add(0, "a1");
        a1.add(0, "x");
        a1.add(0, "y").visible = false;
        a1.add(0, "z");
        a.removeAbsolute(3); // y
        a.removeAbsoluteVisible(2); // x
        data.removeAbsoluteVisible(2); // z
        assertEquals(0, a1.count());
        // At data level a is index 0 and a1 index 1, so this removes a1, and a is left with no
        // children.
        data.removeAbsolute(1);
        assertEquals(0, a.count());
    }

    @Test
    public void selectionFollowsItsNodeWhenRowsBeforeItAreRemoved() {
        XViewData<String> data = new XViewData<>();
        data.add(0, "a").add(0, "hidden").visible = false;
        data.add(0, "b");
        XViewData.Node<String> c = data.add(0, "c");
        XRecyclerViewAdapter<String> rows = new XRecyclerViewAdapter<>(data, null, null);
        // The hidden child is not a row, so rows are a, b, c and row 2 is c; after b's row is
        // removed, the selection must still point at c.
        rows.selectItem(2);
        rows.removeAt(1);
        assertSame(c, rows.getSelectedItem());
        assertTrue(c.selected);

        // The card adapter is checked the same way, removing its first row instead.
        XSparkRecyclerViewAdapter<String> cards = new XSparkRecyclerViewAdapter<>(false, data, null, null);
        cards.selectItem(2);
        cards.removeAt(0);
        assertSame(c, cards.getSelectedItem());
    }

    /**
     * Answers every query with one row in whatever projection the caller asks for, with the values
     * 1, "1", 0, an address and 1 in that column order.
     */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor rows = new MatrixCursor(p);
            rows.addRow(new Object[] { 1, "1", 0, "one@mail.example", 1 });
            return rows;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void multiSelectionDialogsShowTheChecksTheyReport() {
        Context app = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat);
        List<String> picked = new ArrayList<>(List.of("b"));
        // picked starts with b, so item 1 shows checked; clicking it unchecks it and removes b
        // from the same list.
        AlertDialog dialog = XSelectionDialog.createMulti(app, "", List.of("a", "b"), picked, null);
        dialog.show();
        ShadowLooper.idleMainLooper();
        ListView list = dialog.getListView();
        assertTrue(list.isItemChecked(1));
        list.performItemClick(null, 1, 1);
        assertFalse(list.isItemChecked(1));
        assertEquals(List.of(), picked);

        // Registered under the contacts authority so the contacts dialog's query reaches this
        // provider.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        List<String> mails = new ArrayList<>();
        dialog = XContactsSelectionDialog.createMultiEmail(app, "", mails, null);
        dialog.show();
        ShadowLooper.idleMainLooper();
        list = dialog.getListView();
        assertFalse(list.isItemChecked(0)); // a name of "1" is no check
        list.performItemClick(null, 0, 1);
        // The positive button copies the checked address into mails.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("one@mail.example"), mails);
    }

    /**
     * Sets one side, lays the view out at 200x200, then switches to the final side, so the drawing
     * shows whether a change after layout is applied.
     */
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
        // Switching from Top to Bottom after layout must draw exactly as a view that was Bottom
        // from the start.
        assertTrue(expander(XSide.Top, XSide.Bottom).sameAs(expander(XSide.Bottom, XSide.Bottom)));

        XButtonBar bar = new XButtonBar(app);
        bar.addContentButton("", R.drawable.ic_action_menu_sh);
        bar.addContentButton("", R.drawable.ic_action_edit_sh);
        bar.setButtonVisibility(bar.addButton("", R.drawable.ic_action_new_sh), false);
        assertEquals(View.GONE, bar.getChildAt(1).getVisibility());

        XImageStripView strip = new XImageStripView(app);
        strip.addImage(R.drawable.ic_action_menu_sh);
        strip.addImage(R.drawable.ic_action_edit_sh);
        // Index 2 is past the two images; the later call to 0 must still take effect.
        strip.setActiveView(2);
        strip.setActiveView(0);
        assertEquals(0, strip.getActive());

        XPageMarkerView marker = new XPageMarkerView(app);
        marker.measure(0, 0);
        marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
        // Changing the page count after layout must ask for a new layout.
        marker.setPages(10);
        assertTrue(marker.isLayoutRequested());

        int[] taps = {0};
        XScrollLayout scroll = new XScrollLayout(app);
        scroll.setOnDoubleTapListener(view -> taps[0]++);
        // Two down/up taps at 0/50 ms and 150/200 ms, all at (10,10), are expected to count as one
        // double tap.
        int[][] touches = {{0, MotionEvent.ACTION_DOWN}, {50, MotionEvent.ACTION_UP}, {150, MotionEvent.ACTION_DOWN}, {200, MotionEvent.ACTION_UP}};
        for (int[] touch : touches) scroll.onTouchEvent(MotionEvent.obtain(0, touch[0], touch[1], 10, 10, 0));
        assertEquals(1, taps[0]);

        View panel = new View(app);
        XViewVisibility visibility = new XViewVisibility(panel);
        // hide followed by toggle must end visible.
        visibility.hide();
        visibility.toggle();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The panel gets a size before the slider is made; gone followed by show must leave it
        // visible.
        panel.layout(0, 0, 100, 50);
        XViewSlider slider = new XViewSlider(app, panel, XSide.Bottom);
        slider.gone();
        slider.show();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }
}
