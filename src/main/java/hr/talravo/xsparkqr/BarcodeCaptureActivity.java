/*
 * Runs a back-camera preview and passes its frames to a QR-only detector on a single worker
 * thread, one frame at a time, then shows the found boxes on the overlay or returns a code. The
 * camera is opened only when the surface exists, the permission is granted and no code has been
 * returned; onResume, surfaceCreated and the permission result each try, and startCamera's guard
 * keeps repeated calls harmless. Frame size and rotation are set when the camera opens and copied
 * for each frame, because detection runs after the UI thread may have reopened the camera. A code
 * is returned at most once, guarded by done: by a tap on the overlay or, with AUTO_CAPTURE, by the
 * first detection.
 */
package hr.talravo.xsparkqr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Camera preview with a QR code detector. Extras: "UseFlash" (torch on while scanning), "AUTO_CAPTURE" (return the
 * first code seen; otherwise the user taps the code to return). Result: CommonStatusCodes.SUCCESS with the Barcode
 * under "Barcode"; CommonStatusCodes.CANCELED when left without a code.
 */
public class BarcodeCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Extra keys for the caller's intent and the result; each is read or written under exactly
     * this string.
     */
    public static final String UseFlash = "UseFlash";
    public static final String AutoCapture = "AUTO_CAPTURE";
    public static final String BarcodeObject = "Barcode";

    /**
     * Request code that tells this activity's camera permission answer apart from any other
     * request.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    private SurfaceView preview;
    private GraphicOverlay overlay;
    private BarcodeDetector detector;
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview cannot be attached before
     * then.
     */
    private boolean surfaceReady = false;
    private boolean useFlash, autoCapture;
    /**
     * Set once a code is returned; it stops the camera from reopening, drops further frames and
     * ignores late detections.
     */
    private boolean done = false;

    // size of the preview frames as the camera gives them, and the quarter turns that make them upright
    private int frameWidth, frameHeight, frameRotation;

    // frames are read one at a time off the UI thread; frames coming while one is read are dropped
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Claimed in onPreviewFrame and cleared after detection, so at most one frame is queued or
     * read at any time.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture);
        // Activity.RESULT_CANCELED is CommonStatusCodes.SUCCESS: leaving without a code must not read as success
        setResult(CommonStatusCodes.CANCELED);

        useFlash = getIntent().getBooleanExtra(UseFlash, false);
        autoCapture = getIntent().getBooleanExtra(AutoCapture, false);

        preview = findViewById(R.id.preview);
        overlay = findViewById(R.id.graphicOverlay);
        preview.getHolder().addCallback(this);
        // Every touch is consumed, and only the lift of a finger picks a code; barcodeAt falls
        // back to the first code seen, so a tap that misses every box still returns one whenever
        // any is shown.
        overlay.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Barcode barcode = overlay.barcodeAt(event.getX(), event.getY());
                if (barcode != null)
                    returnBarcode(barcode);
            }
            return true;
        });

        // Restricting the detector to QR codes keeps other barcode formats from ever being
        // reported.
        detector = new BarcodeDetector.Builder(getApplicationContext()).setBarcodeFormats(Barcode.QR_CODE).build();
        if (!detector.isOperational())
            // the detector's native part is downloaded by Play services, which fails when storage is low
            Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();

        Toast.makeText(this, autoCapture ? R.string.barcode_instructions_automatic : R.string.barcode_instructions_manual, Toast.LENGTH_LONG).show();

        // Without the permission the camera stays closed until onRequestPermissionsResult calls
        // startCamera.
        if (!hasCameraPermission())
            requestCameraPermission();
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
            Toast.makeText(this, R.string.permission_camera_rationale, Toast.LENGTH_LONG).show();
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An interrupted request gives an empty grantResults, which counts as a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            Toast.makeText(this, R.string.permission_camera_rationale, Toast.LENGTH_LONG).show();
            // Finishing here leaves the CANCELED result set in onCreate.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The surface may not exist yet on resume; startCamera then waits for surfaceCreated.
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // released after a frame still being read
        worker.execute(detector::release);
        // Tasks already queued, including the release above, still run after shutdown.
        worker.shutdown();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopCamera();
    }

    private void startCamera() {
        // Returns when the camera is already open, the surface is missing, a code was returned or
        // permission is lacking.
        if (camera != null || !surfaceReady || done || !hasCameraPermission())
            return;
        try {
            // Camera 0 is used when no back-facing camera is found.
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    id = i;
                    break;
                }
            }
            // Read again because, without a back camera, the loop leaves info describing the last
            // camera rather than camera 0.
            Camera.getCameraInfo(id, info);
            camera = Camera.open(id);

            Camera.Parameters parameters = camera.getParameters();
            // An empty size list throws here and ends in the catch below.
            Camera.Size size = previewSize(parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(size.width, size.height);
            // NV21 is the format each Frame below declares for the raw bytes.
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            List<String> flashModes = parameters.getSupportedFlashModes();
            // The torch is asked for only when the caller wants it and the camera lists it;
            // otherwise scanning runs without light.
            if (useFlash && flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            frameWidth = size.width;
            frameHeight = size.height;

            int degrees = displayDegrees();
            // Quarter turns from the sensor to the screen for a back camera: a sensor at 90
            // degrees on a display at ROTATION_0 gives (90 - 0 + 360) % 360 = 90, so frameRotation
            // is 1; at ROTATION_90 it gives 0.
            int angle = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(angle);
            frameRotation = angle / 90;

            camera.setPreviewDisplay(preview.getHolder());
            // From here frames arrive in onPreviewFrame on the thread that opened the camera.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Releases a camera left half set up and clears the field, so a later startCamera can
            // try again.
            stopCamera();
        }
    }

    private void stopCamera() {
        if (camera == null)
            return;
        // The callback is removed before release so no frame arrives for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private int displayDegrees() {
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * The supported size nearest to 1280x720 pixels: enough detail for a code, light enough to read many frames.
     */
    private static Camera.Size previewSize(List<Camera.Size> sizes) {
        // Picks by pixel count: against 921600 pixels, 1920x1080 is 1152000 away and 640x480 is
        // 614400 away, so 640x480 wins unless a closer size exists; on equal distance the earlier
        // size stays.
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes)
            if (Math.abs(size.width * size.height - 1280 * 720) < Math.abs(best.width * best.height - 1280 * 720))
                best = size;
        return best;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // compareAndSet lets a frame through only when none is being read; the rest are dropped,
        // not queued.
        if (done || !busy.compareAndSet(false, true))
            return;
        // Copied now because startCamera can change the fields on the UI thread before the worker
        // runs.
        final int width = frameWidth, height = frameHeight, rotation = frameRotation;
        worker.execute(() -> {
            try {
                Frame frame = new Frame.Builder()
                        .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21)
                        .setRotation(rotation)
                        .build();
                SparseArray<Barcode> found = detector.detect(frame);
                final List<Barcode> barcodes = new ArrayList<>();
                for (int i = 0; i < found.size(); i++)
                    barcodes.add(found.valueAt(i));
                // the boxes are in the upright picture
                final boolean turned = rotation % 2 == 1;
                // With an odd number of quarter turns the upright picture swaps sides: a 1280x720
                // frame at rotation 1 is drawn as 720x1280.
                runOnUiThread(() -> onDetected(barcodes, turned ? height : width, turned ? width : height));
            } catch (RuntimeException e) {
                // a frame that cannot be read is skipped
            } finally {
                // Cleared even when detection throws, otherwise no later frame would ever be read.
                busy.set(false);
            }
        });
    }

    /**
     * Results are posted to the UI thread and can arrive after a code was returned; done drops
     * them.
     */
    private void onDetected(List<Barcode> barcodes, int width, int height) {
        if (done)
            return;
        // The first code in the detector's array is returned; without AUTO_CAPTURE the codes are
        // only drawn until the user taps one.
        if (autoCapture && !barcodes.isEmpty())
            returnBarcode(barcodes.get(0));
        else
            overlay.setBarcodes(barcodes, width, height);
    }

    /**
     * The touch listener and auto capture can both reach here; done lets only the first return a
     * result.
     */
    private void returnBarcode(Barcode barcode) {
        if (done)
            return;
        done = true;
        Intent data = new Intent();
        data.putExtra(BarcodeObject, barcode);
        // Replaces the CANCELED result set in onCreate before the activity closes.
        setResult(CommonStatusCodes.SUCCESS, data);
        finish();
    }
}
