package hr.talravo.xluna.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import hr.talravo.xluna.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops a picture with a frame the user moves and resizes.
 * Extras: "image-path" (Uri text, content:// or file://, or a plain path), "aspectX"/"aspectY", "minX"/"minY"
 * (smallest frame in picture pixels), "outputX"/"outputY" with "scale" (size of the result), "scaleUpIfNeeded"
 * (a picture smaller than the output is enlarged), "circleCrop" (any value: round frame, transparent corners),
 * "return-data" (the result bitmap goes back under "data").
 */
public class CropImage extends Activity {

    // the decoded picture is kept below this size, whatever the photo's
    private static final int MAX_SIDE = 2048;

    private CropImageView imageView;
    private int aspectX, aspectY, minSize, outputX, outputY;
    private boolean scale, scaleUp, circle, returnData;
    // picture pixels per decoded pixel
    private int sampleSize = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cropimage);
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras == null)
            extras = new Bundle();
        aspectX = extras.getInt("aspectX", 0);
        aspectY = extras.getInt("aspectY", 0);
        outputX = extras.getInt("outputX", 0);
        outputY = extras.getInt("outputY", 0);
        scale = extras.getBoolean("scale", true);
        scaleUp = extras.getBoolean("scaleUpIfNeeded", false);
        circle = extras.getString("circleCrop") != null;
        returnData = extras.getBoolean("return-data", false);

        Bitmap bitmap = loadBitmap(extras.getString("image-path"));
        if (bitmap == null) {
            finish();
            return;
        }
        minSize = Math.max(extras.getInt("minX", 0), extras.getInt("minY", 0)) / sampleSize;

        imageView = findViewById(R.id.image);
        imageView.setBitmap(bitmap, aspectX, aspectY, minSize, circle);

        findViewById(R.id.discard).setOnClickListener(v -> finish());
        findViewById(R.id.save).setOnClickListener(v -> onSaveClicked());
        findViewById(R.id.rotateLeft).setOnClickListener(v -> rotate(-90));
        findViewById(R.id.rotateRight).setOnClickListener(v -> rotate(90));
    }

    private InputStream open(String path) throws IOException {
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null)
            return new FileInputStream(path);
        return getContentResolver().openInputStream(uri);
    }

    private Bitmap loadBitmap(String path) {
        if (path == null)
            return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = open(path)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            sampleSize = 1;
            while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE)
                sampleSize *= 2;
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            try (InputStream in = open(path)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void rotate(int degrees) {
        Bitmap source = imageView.getBitmap();
        Matrix m = new Matrix();
        m.setRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
        imageView.setBitmap(rotated, aspectX, aspectY, minSize, circle);
    }

    /**
     * The framed part, at the output size when one is asked for (not enlarged unless scaleUpIfNeeded), round when
     * circleCrop is set.
     */
    Bitmap cropped() {
        Rect src = imageView.getCropRect();
        int width = src.width(), height = src.height();
        if (scale && outputX > 0 && outputY > 0 && (scaleUp || (outputX <= width && outputY <= height))) {
            width = outputX;
            height = outputY;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Rect dst = new Rect(0, 0, width, height);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (circle) {
            canvas.drawOval(0, 0, width, height, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        canvas.drawBitmap(imageView.getBitmap(), src, dst, paint);
        return result;
    }

    private void onSaveClicked() {
        Intent data = new Intent();
        if (returnData)
            data.putExtra("data", cropped());
        setResult(RESULT_OK, data);
        finish();
    }
}
