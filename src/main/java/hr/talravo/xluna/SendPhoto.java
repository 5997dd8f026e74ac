/*
 * Opens a chooser for sending a photo attachment with a subject and body by email.
 */
package hr.talravo.xluna;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class SendPhoto  {
    public static void sendBcc(Activity activity, Uri photoUri, String subject, String body, String[] emails) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("multipart/mixed");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A single address goes in To; two or more, or none at all, are put in Bcc, where
        // recipients don't see each other.
        if( emails.length==1 )
            emailIntent.putExtra(Intent.EXTRA_EMAIL, emails);
        else
            emailIntent.putExtra(Intent.EXTRA_BCC, emails);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        emailIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
        activity.startActivity(Intent.createChooser(emailIntent, "Send"));
    }
}
