/*
 * Launches the system gallery picker with no permission step and hands back the picked image's
 * content Uri.
 */
package hr.talravo.xluna;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class PickPhoto implements IUriPhotoProvider {
    private Uri photoUri = null;

    public void startIntent(Activity activity, int requestCode) {
        photoUri = null;
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(galleryIntent, requestCode);
    }

    /**
     * Ignores the result code: a non-null data sets photoUri (data.getData() may itself be null),
     * while a missing intent returns the null left by startIntent.
     */
    public Uri onResult(int resultCode, Intent data) {
        if(data != null)
            photoUri = data.getData();
        return photoUri;
    }

    public void onPermissionRequest (String [] permissions, int[] results, Activity activity, int requestCode) {
        throw new UnsupportedOperationException("PickPhoto doesn't make permission requests!");
    }

    public int getRequestCode() {
        return Integer.MAX_VALUE;
    }
}
