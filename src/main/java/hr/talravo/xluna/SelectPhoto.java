package hr.talravo.xluna;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SelectPhoto implements IUriPhotoProvider {
    private Uri photoUri = null;

    public void startIntent(Activity activity, int requestCode) {
        photoUri = null;

        Intent intent = new Intent();

        // The wildcard MIME type accepts any image format, and createChooser shows the chooser
        // even when only one app could handle it.
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(Intent.createChooser(intent,
                "Select Picture"), requestCode);
    }

    public Uri onResult(int resultCode, Intent data) {
        if(data != null)
            photoUri = data.getData();
        return photoUri;
    }

    public void onPermissionRequest (String [] permissions, int[] results, Activity activity, int requestCode) {
        throw new UnsupportedOperationException("SelectPhoto doesn't make permission requests!");
    }

    public int getRequestCode() {
        return Integer.MAX_VALUE;
    }
}
