package hr.talravo.xflux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        layout.setOnClickListener(v -> pageTapped[0] = true);

        FluxViewAssembler.assemblePage(context, new XDevice(context), new QueDataResolver(que), 480, layout, page);

        assertEquals(1, layout.getChildCount());
        LinearLayout row = (LinearLayout) layout.getChildAt(0);
        TextView text = (TextView) row.getChildAt(0);
        assertEquals("Zagreb", text.getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) row.getChildAt(1)).getDrawable()).getBitmap());
        // a tap on the text goes on to the page
        text.performClick();
        assertTrue(pageTapped[0]);
    }
}
