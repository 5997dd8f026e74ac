/*
 * Lets the user pick e-mail addresses from the device contacts in a multi-choice dialog.
 * contactsEmail supplies a cursor of address rows. createMultiEmail shows one row per cursor
 * position and keeps the checked positions in a list of its own; on OK it maps those positions
 * back to addresses and appends them to the caller's list. Whichever button ends the dialog closes
 * the cursor, and back or outside touches cannot dismiss it.
 */
package hr.talravo.xspark.dialog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.ContactsContract;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class XContactsSelectionDialog {

    /**
     * Queries the e-mail data rows of all contacts and skips empty addresses. Rows sort first on
     * whether the display name lacks an @, so names that are not addresses come first, then by
     * display name, then by address; the COLLATE clause binds only to the address term, so only
     * that comparison ignores case.
     */
    protected static Cursor contactsEmail(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String[] projection = new String[] {ContactsContract.CommonDataKinds.Email._ID, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.PHOTO_ID, ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.CONTACT_ID};
        String selection = ContactsContract.CommonDataKinds.Email.ADDRESS + " NOT LIKE ''";
        String sortOrder = "CASE WHEN " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + ", " + ContactsContract.CommonDataKinds.Email.ADDRESS + " COLLATE NOCASE";
        return contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selection, null, sortOrder);
    }

    public static AlertDialog createMultiEmail(Context context, String title, final List<String> selected, final XDialog.OnMultiSelectListener<String> okListener) {

        // The cursor stays open for the dialog's whole life because both the row labels and the OK
        // handler read it.
        final Cursor items = contactsEmail(context);

        // cursor positions checked in the dialog
        final List<Integer> dlgSelected = new ArrayList<>();


        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setTitle(title).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int whichButton) {
                // Rewinds to before the first row and walks every row, counting positions so they
                // match the indexes the list reported; each checked row appends its address, so
                // entries already in selected are kept.
                int dataColumn = items.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                int position = 0;
                items.moveToPosition(-1);
                while (items.moveToNext()) {
                    if (dlgSelected.contains(position))
                        selected.add(items.getString(dataColumn));
                    position++;
                }
                // The listener receives the caller's own list, now holding the appended addresses.
                if (okListener != null)
                    okListener.onSelect(selected);
                items.close();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int whichButton) {
                items.close();
            }
        });

        // With this signature, the shown labels come from the address column. The dialog reads a
        // row's check from the name column, which answers here from the positions checked so far.
        final int checkedColumn = items.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
        dialog.setMultiChoiceItems(new CursorWrapper(items) {
            @Override
            public int getInt(int column) {
                // Every other column passes through to the real cursor; the checked column answers
                // 1 or 0 from dlgSelected, which starts empty, so every row opens unchecked.
                return column != checkedColumn ? super.getInt(column) : dlgSelected.contains(getPosition()) ? 1 : 0;
            }
        }, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int position, boolean check) {
                if (check) {
                    dlgSelected.add(position);
                } else {
                    // Boxed so that List.remove(Object) removes the stored position value rather
                    // than the element at that index.
                    dlgSelected.remove(Integer.valueOf(position));
                }
            }
        });

        AlertDialog dlg = dialog.create();
        // Outside touches and the back key cannot dismiss the dialog, so the user leaves through
        // OK or Cancel, and both close the cursor.
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        return dlg;
    }
}
