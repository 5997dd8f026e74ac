/*
 * Launches a camera app that saves the photo into a freshly created file and returns that file's
 * Uri. startIntent first checks CAMERA and WRITE_EXTERNAL_STORAGE on every API level; if any is
 * missing it requests them under getRequestCode() and stops, and the host passes the outcome to
 * onPermissionRequest, which either launches the camera or shows a dialog and ends there. onResult
 * must be called on the same instance, since the Uri is kept from launch.
 */
package hr.talravo.xluna;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.ArrayList;

public class TakePhoto implements IUriPhotoProvider {
    private Uri photoUri = null;

    public void startIntent(Activity activity, int requestCode) {
        ArrayList<String> permissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissions.isEmpty()) {
            // Permissions are already granted. Start the camera.
            startIntentImpl(activity, requestCode);
        } else {
            // Camera permission has not been granted
            Log.w("APP", "Camera permission is not granted. " + "Requesting permission");
            // Requested under code 5; the host must route that result, together with the
            // requestCode meant for the camera, to onPermissionRequest.
            ActivityCompat.requestPermissions(activity,
                    permissions.toArray(new String[0]),
                    getRequestCode());
        }
    }

    private void startIntentImpl(Activity activity, int requestCode) {
        // Reset first, so if no camera app resolves or the file cannot be created, nothing starts
        // and onResult returns null.
        photoUri = null;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // The file name prefix is fixed here, whereas PickOrTakePhoto takes it from its
            // constructor.
            File photoFile = Luna.createPhotoFile("ecard");
            if (photoFile != null) {
                photoUri = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                activity.startActivityForResult(takePictureIntent, requestCode);
            }
        }
    }


    public Uri onResult(int resultCode, Intent data) {
        // The result code and data are ignored: a cancelled capture still returns the prepared
        // file Uri.
        return photoUri;
    }

    public void onPermissionRequest (String [] permissions, int[] results, Activity activity, int requestCode) {
        // Empty results count as failure, and a single denial fails the whole request.
        boolean success = results.length >= 1;
        if (results.length >= 1)
            for(int result : results) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    success = false;
                    break;
                }
            }
        if (success) {
            // We have permission to access the camera
            Log.d("APP", "Camera permission granted - initialize the camera source");
            startIntentImpl(activity, requestCode);
        } else {
            // We do not have permission to access the camera
            Log.e("APP", "Permission not granted: results len = " + results.length +
                    " Result code = " + (results.length > 0 ? results[0] : "(empty)"));

            // Unlike PickOrTakePhoto there is no fallback: dismissing the dialog starts no
            // activity.
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.no_permissions)
                    .setMessage(hr.talravo.xspark.R.string.no_camera_permission)
                    .setPositiveButton(hr.talravo.xspark.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public int getRequestCode() {
        return 5;
    }
}
