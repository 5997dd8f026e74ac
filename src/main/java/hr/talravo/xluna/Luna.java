package hr.talravo.xluna;

import android.os.Environment;

import hr.talravo.xspark.XApp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Photo files of the app.
 */
public class Luna {

    /**
     * A new, empty, uniquely named file "prefix_yyyyMMdd_HHmmss*.jpg" in the app's own pictures folder (its cache
     * folder when there is no external storage), or null when it cannot be created.
     */
    public static File createPhotoFile(String prefix) {
        try {
            File dir = XApp.context().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null)
                dir = XApp.context().getCacheDir();
            dir.mkdirs();
            String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            return File.createTempFile(prefix + "_" + stamp, ".jpg", dir);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
