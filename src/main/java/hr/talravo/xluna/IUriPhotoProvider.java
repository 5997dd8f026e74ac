/*
 * Contract for launching an activity that yields an image Uri, optionally after a permission
 * request, then reading that Uri back.
 */
package hr.talravo.xluna;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public interface IUriPhotoProvider {
    void startIntent(Activity activity, int requestCode);
    Uri onResult(int resultCode, Intent data);
    void onPermissionRequest(String[] permissions, int[] grantResults, Activity activity, int requestCode);
    int getRequestCode();
}
