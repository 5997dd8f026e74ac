package hr.talravo.xspark.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import hr.talravo.xspark.XApp;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class ResourceDataResolverTest {

    @Test
    public void appKeyReadsTheRawResourceOfThatName() throws Exception {
        XApp.setIfNull(new XApp(RuntimeEnvironment.getApplication()));
        String servers = ResourceDataResolver.instance.getString("app://servers", "", "", null);
        assertTrue(new JSONObject(servers).getJSONArray("items").getJSONObject(0).getString("home").endsWith("/editions/"));
    }

    @Test
    public void imageLoadedAfterThePlaceholderKeepsTheViewsScaleType() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap[] answer = { null };
        // The overridden getBitmap returns whatever answer[0] holds at call time. The first load
        // therefore gets null and falls back to the placeholder, while the second load, made after
        // the bitmap is set, gets a real image.
        ImageViewDataLoader loader = new ImageViewDataLoader(view, new DataResolversTest.PrefixResolver("", null) {
            public Bitmap getBitmap(String k, String l, String c, int w, int h, float q, WeakReference<BitmapCallback> cb) { return answer[0]; }
        }).usePlaceholder();
        loader.load("que://p/1");
        answer[0] = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        loader.load("que://p/1");
        assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());
    }
}
