package hr.talravo.xluna.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop frame of fixed aspect over it. One finger moves the frame, two
 * fingers resize it. The frame is kept in bitmap pixels.
 */
public class CropImageView extends View {

    private Bitmap bitmap;
    private final RectF crop = new RectF();
    private float aspect = 1f;
    private float minWidth = 0f;
    private boolean circle = false;

    private final Matrix matrix = new Matrix();
    private float scale = 1f, offsetX = 0f, offsetY = 0f;

    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shade = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private final ScaleGestureDetector scaler;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        outline.setColor(Color.WHITE);
        shade.setColor(0x99000000);
        path.setFillType(Path.FillType.EVEN_ODD);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                resizeCrop(crop.width() * detector.getScaleFactor());
                return true;
            }
        });
    }

    /**
     * Sets the bitmap and starts with a centred frame of 4/5 of the largest one that fits, at least minSize bitmap
     * pixels wide and tall (less only when the bitmap is smaller).
     */
    public void setBitmap(Bitmap bitmap, int aspectX, int aspectY, int minSize, boolean circle) {
        this.bitmap = bitmap;
        this.circle = circle;
        aspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : (float) bitmap.getWidth() / bitmap.getHeight();
        minWidth = Math.min(aspect >= 1 ? minSize * aspect : minSize, maxWidth());
        crop.set(0, 0, 0, 0);
        crop.offsetTo(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        resizeCrop(maxWidth() * 4 / 5);
        updateMatrix();
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The frame in bitmap pixels.
     */
    public Rect getCropRect() {
        Rect r = new Rect();
        crop.round(r);
        r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        return r;
    }

    private float maxWidth() {
        return Math.min(bitmap.getWidth(), bitmap.getHeight() * aspect);
    }

    private void resizeCrop(float width) {
        width = Math.max(minWidth, Math.min(width, maxWidth()));
        float height = width / aspect;
        float cx = crop.centerX(), cy = crop.centerY();
        crop.set(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2);
        moveCrop(0, 0);
    }

    private void moveCrop(float dx, float dy) {
        // kept inside the bitmap
        dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
        dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
        crop.offset(dx, dy);
        invalidate();
    }

    private void updateMatrix() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0)
            return;
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        offsetX = (getWidth() - bitmap.getWidth() * scale) / 2;
        offsetY = (getHeight() - bitmap.getHeight() * scale) / 2;
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null)
            return;
        canvas.drawBitmap(bitmap, matrix, null);
        RectF frame = new RectF();
        matrix.mapRect(frame, crop);
        path.reset();
        path.addRect(offsetX, offsetY, offsetX + bitmap.getWidth() * scale, offsetY + bitmap.getHeight() * scale, Path.Direction.CW);
        if (circle)
            path.addOval(frame, Path.Direction.CW);
        else
            path.addRect(frame, Path.Direction.CW);
        canvas.drawPath(path, shade);
        if (circle)
            canvas.drawOval(frame, outline);
        canvas.drawRect(frame, outline);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null)
            return false;
        scaler.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaler.isInProgress())
                    moveCrop((event.getX() - lastX) / scale, (event.getY() - lastY) / scale);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // go on from the finger that stays
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
        }
        return true;
    }
}
