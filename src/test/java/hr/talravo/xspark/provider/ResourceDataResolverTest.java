package hr.talravo.xspark.provider;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import hr.talravo.xspark.XApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceDataResolverTest {

    @Test
    public void appKeyReadsTheResourceOfThatNameAtItsPixelSize() {
        XApp.setIfNull(new XApp(RuntimeEnvironment.getApplication()));
        Bitmap bitmap = ResourceDataResolver.instance.getBitmap("app://epix_editions_title2.png", "", "", 0, 0, 1.0f, null);
        assertEquals(240, bitmap.getWidth());
        assertEquals(60, bitmap.getHeight());
    }
}
