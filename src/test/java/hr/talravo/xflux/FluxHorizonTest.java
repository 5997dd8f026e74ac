/*
 * Checks that an image carrying a gmap action, once laid out by FluxViewAssembler, starts the map
 * activity when tapped. ReaderModule.instance gets its mapClass before FluxHorizon.registerAll
 * runs. tearDown clears that static instance so it does not reach other tests.
 */
package hr.talravo.xflux;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hr.talravo.velradex.ReaderModule;
import hr.talravo.xspark.XDevice;
import hr.talravo.xspark.provider.DataResolvers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FluxHorizonTest {

    @After
    public void tearDown() {
        ReaderModule.instance = null;
    }

    @Test
    public void aGmapImageOpensTheMapWithItsAction() {
        Application context = RuntimeEnvironment.getApplication();
        ReaderModule.instance = new ReaderModule();
        // mapClass is plain Activity, so the started intent's component must name Activity.
        ReaderModule.instance.mapClass = Activity.class;
        FluxHorizon.registerAll();

        Flux.Page page = new Flux.Page();
        Flux.Element image = page.newParagraph().newImage();
        image.image.image = "que://pg/img/p1";
        image.newAction();
        image.action.command = "gmap";
        image.action.values.addValue("bcroatia_p01");
        FluxLayout layout = new FluxLayout(context);
        // Only the click is checked, so an empty DataResolvers is passed; the image's URI is never
        // resolved into pixels here.
        FluxViewAssembler.assemblePage(context, new XDevice(context), new DataResolvers(), 480, layout, page);

        ((ImageView) ((LinearLayout) layout.getChildAt(0)).getChildAt(0)).performClick();

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        // The action reaches the map screen as a parcelable extra named "action", carrying its
        // command.
        Flux.Action action = started.getParcelableExtra("action");
        assertEquals("gmap", action.command);
    }
}
