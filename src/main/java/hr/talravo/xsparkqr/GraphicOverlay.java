package hr.talravo.xsparkqr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.vision.barcode.Barcode;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a frame around each barcode seen in the camera picture, which fills this view.
 */
public class GraphicOverlay extends View {

    private final List<Barcode> barcodes = new ArrayList<>();
    private int frameWidth = 1, frameHeight = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.GREEN);
    }

    /**
     * The barcodes of the last picture; their boxes are in pixels of the upright picture of the given size.
     */
    public void setBarcodes(List<Barcode> seen, int width, int height) {
        barcodes.clear();
        barcodes.addAll(seen);
        frameWidth = width;
        frameHeight = height;
        postInvalidate();
    }

    private RectF box(Barcode barcode) {
        RectF r = new RectF(barcode.getBoundingBox());
        float sx = (float) getWidth() / frameWidth, sy = (float) getHeight() / frameHeight;
        r.set(r.left * sx, r.top * sy, r.right * sx, r.bottom * sy);
        return r;
    }

    /**
     * The barcode drawn at the point, else the first one seen; null when none is seen.
     */
    public Barcode barcodeAt(float x, float y) {
        for (Barcode barcode : barcodes)
            if (box(barcode).contains(x, y))
                return barcode;
        return barcodes.isEmpty() ? null : barcodes.get(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Barcode barcode : barcodes)
            canvas.drawRect(box(barcode), paint);
    }
}
