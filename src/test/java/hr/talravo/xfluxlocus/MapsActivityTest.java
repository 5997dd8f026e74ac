package hr.talravo.xfluxlocus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.velradex.epix.ContentActivity;
import com.velradex.epix.CoverActivity;
import com.velradex.epix.EpixContent;
import com.velradex.epix.Launcher;

import hr.talravo.velradex.PagesPagerActivity;
import hr.talravo.velradex.ReaderModule;
import hr.talravo.xflux.Flux;
import hr.talravo.xfoto.FotoSlidesHolder;
import hr.talravo.xspark.XButtonBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Before
    public void restart() {
        Launcher.restart();
    }

    /** Launches the app and opens the sample pack from the editions list, as its "open" button does. */
    static Activity sampleCover() {
        ContentActivity list = (ContentActivity) Launcher.launch(null);
        EpixContent.Item item = new EpixContent.Item();
        item.packId = "bcroatia";
        ContentActivity.menuAction(list, item, "open");
        Activity cover = Launcher.follow(list, Duration.ZERO);
        assertEquals(CoverActivity.class, cover.getClass());
        return cover;
    }

    @Test
    public void mapStripsTheLocatedUnlockedPagesAndItsPictureButtonOpensTheGalleryAtTheSelectedPage() {
        Activity cover = sampleCover();
        // the gallery was paged to the third page before its map button (the cover's map card opens the same)
        FotoSlidesHolder.slides().setActive(2);
        CoverActivity.openMenuActivity(cover, "map", "map", "Map");
        MapsActivity map = (MapsActivity) Launcher.follow(cover, Duration.ZERO);

        // pages 1-3 of the sample are located and unlocked, page 4 is locked
        ViewGroup strip = map.findViewById(hr.talravo.xspark.R.id.strip);
        assertEquals(3, ((ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getChildCount());

        // bottom bar: main menu, then the content buttons "...", zoom out, map type, picture
        ((XButtonBar) map.findViewById(R.id.bottom_navigation)).getButton(4).performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PagesPagerActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(3, gallery.getIntExtra("page_index", 0));
    }

    @Test
    public void groupedPackLayerIsInTheSpinnerAndPictureWithoutALocationOpensNothing() {
        Activity cover = sampleCover();
        Flux.LocationLayer layer = ReaderModule.instance.locLayers.items.get("bcroatia");
        layer.group = 1;
        layer.title = "Sights";
        // opened without an action, and no marker tapped yet
        MapsActivity map = (MapsActivity) Launcher.start(new Intent(cover, MapsActivity.class));
        Spinner spinner = map.findViewById(R.id.spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals("Sights", spinner.getSelectedItem());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((XButtonBar) map.findViewById(R.id.bottom_navigation)).getButton(4).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
