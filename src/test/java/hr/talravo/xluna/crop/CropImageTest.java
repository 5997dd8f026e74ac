/*
 * Runs the crop activity on an 800x600 solid red photo, taps save, and checks the returned bitmap.
 * It must be 360x360, as outputX and outputY ask, red at the centre and transparent near a corner.
 */
package hr.talravo.xluna.crop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import hr.talravo.xluna.R;

/**
 * Native graphics mode gives bitmaps real pixel contents, which the compress call and the getPixel
 * checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {

    @Test
    public void saveReturnsRoundSquareOfOutputSizeUnderData() throws Exception {
        // a camera photo, as PickOrTakePhoto hands it over
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        // A single colour makes the centre pixel red wherever the crop window ends up within the
        // photo.
        photo.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The image is passed as a file URI string under image-path, with a 1:1 aspect ratio and a
        // 360 minimum so the default crop fits the square output.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class)
                .putExtra("image-path", Uri.fromFile(file).toString())
                .putExtra("scale", true).putExtra("scaleUpIfNeeded", true)
                .putExtra("aspectX", 1).putExtra("aspectY", 1)
                .putExtra("outputX", 360).putExtra("outputY", 360)
                .putExtra("minX", 360).putExtra("minY", 360)
                .putExtra("return-data", true).putExtra("circleCrop", "yes");
        CropImage activity = Robolectric.buildActivity(CropImage.class, intent).setup().get();
        activity.findViewById(R.id.save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap data = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        assertEquals(360, data.getWidth());
        assertEquals(360, data.getHeight());
        assertEquals(Color.RED, data.getPixel(180, 180));
        // With circleCrop, the point (2,2) lies about 251 px from the centre (180,180), beyond a
        // 180 px radius, so it is cleared to transparent.
        assertEquals(Color.TRANSPARENT, data.getPixel(2, 2));
    }
}
