package hr.talravo.xflux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hr.talravo.xlib.que.QueAssetDescriptor;
import hr.talravo.xlib.que.QueStream;
import hr.talravo.xspark.XDevice;
import hr.talravo.xspark.provider.QueDataResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FluxViewAssemblerTest {

    @Test
    public void laysOutAPageWithTextAndAnImage() {
        Context context = RuntimeEnvironment.getApplication();
        QueStream que = new QueStream();
        que.openRead(new QueAssetDescriptor(context, "que/bcroatia.que"));
        que.loadChunks();

        Flux.Page page = new Flux.Page();
        Flux.Paragraph paragraph = page.newParagraph();
        paragraph.newText().text.text = "<b>Zagreb</b>";
        paragraph.newImage().image.image = "que://pg/thn/bcroatia_p01";
        FluxLayout layout = new FluxLayout(context);
        boolean[] pageTapped = { false };
        // The layout's own click listener records whether a tap on a child passes on to the page.
        layout.setOnClickListener(v -> pageTapped[0] = true);

        FluxViewAssembler.assemblePage(context, new XDevice(context), new QueDataResolver(que), 480, layout, page);

        // The paragraph becomes one row, text first and image second.
        assertEquals(1, layout.getChildCount());
        LinearLayout row = (LinearLayout) layout.getChildAt(0);
        TextView text = (TextView) row.getChildAt(0);
        // The bold markup is rendered, so only the plain word remains.
        assertEquals("Zagreb", text.getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) row.getChildAt(1)).getDrawable()).getBitmap());
        // a tap on the text goes on to the page
        text.performClick();
        assertTrue(pageTapped[0]);
    }

    @Test
    public void engineTakesTheDeviceDpiAndNoMatchGivesNull() {
        FluxEngine.Config config = new FluxEngine.Config();
        config.language = "hr";
        config.dpi = 320;
        Flux.QualifierSet img = new Flux.QualifierSet();
        img.qus = "img";
        Flux.QualifierSet en = new Flux.QualifierSet();
        en.qus = "en";
        // Each pass builds one qualifier: 160 and 320 go into the img bucket with no language,
        // while 0 goes into the en bucket as "en0" with language en.
        for (int dpi : new int[] { 160, 320, 0 }) {
            Flux.Qualifier q = new Flux.Qualifier();
            q.qu = (dpi == 0 ? "en" : "") + dpi;
            q.lg = dpi == 0 ? "en" : "";
            q.dpi = dpi;
            (dpi == 0 ? en : img).qs.add(q);
        }
        config.all.buckets.add(img);
        config.all.buckets.add(en);
        config.all.ids.put("p1", "img");
        // updateCached runs once both buckets and the p1 to img mapping are in place, before any
        // lookup.
        config.updateCached();

        // With config.dpi 320, p1 resolves through the img bucket to its 320 qualifier, giving
        // "p1_320".
        assertEquals("p1_320", config.findId("p1"));
        // The en bucket holds only a 0 dpi qualifier, so nothing matches 320 and null comes back.
        assertNull(config.currentDpiBucket("en"));
    }
}
