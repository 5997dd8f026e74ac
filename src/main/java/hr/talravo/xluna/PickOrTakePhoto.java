/*
 * Combines a gallery pick with one explicit capture intent per installed camera app in a single
 * chooser, with all cameras writing into one fresh file exposed through a FileProvider Uri. When
 * permissions are missing, startIntent requests them and stops; the host must pass the outcome to
 * onPermissionRequest, which launches with cameras or, after a warning, without them. photoUri and
 * photoFile carry state from launch to onResult, so both calls must go to the same instance.
 */
package hr.talravo.xluna;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens one chooser that offers a gallery pick plus every installed camera app. It first asks for
 * CAMERA and, up to API 28, WRITE_EXTERNAL_STORAGE.
 */
public class PickOrTakePhoto implements IUriPhotoProvider {
    /**
     * Reset to null at each launch, then set to the camera file Uri, or replaced by the gallery
     * Uri in onResult.
     */
    private Uri photoUri = null;
    /**
     * File the camera apps write into; onResult deletes it when the user picked from the gallery
     * instead.
     */
    private File photoFile;
    private String prefix;

    public PickOrTakePhoto(String prefix) {
        this.prefix = prefix;
    }

    public void startIntent(Activity activity, int requestCode) {
        ArrayList<String> permissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        // Storage permission is only checked up to API 28; from API 29 only CAMERA can be
        // requested.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissions.isEmpty()) {
            // Permissions are already granted. Start the image chooser.
            startIntentImpl(activity, requestCode, true);
        } else {
            // Camera permission has not been granted
            Log.w("APP", "Camera permission is not granted. " + "Requesting permission");
            // Requested under getRequestCode() (6) rather than requestCode, which the host has to
            // pass along to onPermissionRequest for the eventual chooser.
            ActivityCompat.requestPermissions(activity,
                    permissions.toArray(new String[0]),
                    getRequestCode());
        }
    }

    private void startIntentImpl(Activity activity, int requestCode, boolean addCamera) {
        photoUri = null;
        Intent imageGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooserIntent = Intent.createChooser(imageGallery, activity.getString(R.string.get_image));
        List<Intent> cameraIntents = new ArrayList<>();

        if (addCamera) {
            photoFile = Luna.createPhotoFile(prefix);
            // The authority is the package name plus .fileprovider, which must match a
            // FileProvider declared by the app; if no file was created, photoUri stays null.
            if (photoFile != null) photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", photoFile);

            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Each resolved capture activity gets its own explicit intent so it appears beside the
            // gallery; with none found, the chooser offers only the gallery.
            List<ResolveInfo> allCaptureProgram = activity.getPackageManager().queryIntentActivities(takePhotoIntent, 0);
            for (ResolveInfo ri : allCaptureProgram) {
                String packageName = ri.activityInfo.packageName;
                final Intent cameraIntent = new Intent(takePhotoIntent);
                cameraIntent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                cameraIntent.setPackage(packageName);
                cameraIntent.putExtra(".nomedia", ".nomedia");
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                cameraIntents.add(cameraIntent);
            }
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        }

        activity.startActivityForResult(chooserIntent, requestCode);
    }

    /**
     * A result with a data Uri is taken as a gallery pick: its Uri replaces photoUri and the prepared
     * camera file is deleted. Otherwise, whatever the result code, the camera file Uri (or null)
     * is returned.
     */
    public Uri onResult(int resultCode, Intent data) {
        // A result other than RESULT_OK never replaces photoUri, even if it carries data.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            photoUri = data.getData();
            if (photoFile != null) photoFile.delete();
        }
        return photoUri;
    }

    @Override
    public void onPermissionRequest(String[] permissions, int[] results, Activity activity, int requestCode) {
        // Success needs at least one result and no denial: an empty array fails, and so does
        // {GRANTED, DENIED}.
        boolean success = results.length >= 1;
        if (results.length >= 1)
            for (int result : results) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    success = false;
                    break;
                }
            }
        if (success) {
            // We have permission to access the camera
            Log.d("APP", "Camera permission granted - initialize the camera source");
            // The chooser is started under the requestCode passed in, not under 6.
            startIntentImpl(activity, requestCode, true);
        } else {
            // We do not have permission to access the camera
            Log.e("APP", "Permission not granted: results len = " + results.length +
                    " Result code = " + (results.length > 0 ? results[0] : "(empty)"));

            // Pressing OK still opens the chooser, but gallery only, since addCamera is false.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.no_permissions)
                    .setMessage(R.string.warn_no_camera_permission)
                    .setPositiveButton(hr.talravo.xspark.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startIntentImpl(activity, requestCode, false);
                        }
                    })
                    .show();
        }
    }

    @Override
    public int getRequestCode() {
        return 6;
    }
}
