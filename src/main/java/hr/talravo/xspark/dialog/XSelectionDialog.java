/*
 * Builds list dialogs for choosing one string or several from a list, each with OK and Cancel
 * buttons. buildSingle and buildMulti set the title, the buttons and a checkable row adapter.
 * createSingle and createMulti create the dialog, switch its ListView into the matching choice
 * mode and preset the checks once the list has rows. The single dialog reads the checked row when
 * OK is pressed, while the multi dialog edits the caller's selected list as rows are clicked and
 * hands that same list to the listener on OK.
 */
package hr.talravo.xspark.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

public class XSelectionDialog {

    protected static AlertDialog.Builder buildSingle(Context context, String title, final List<String> items, final XDialog.OnSelectListener<String> okListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setTitle(title).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int whichButton) {
                // The choice comes from the ListView's checked position at OK time; with nothing
                // checked ListView reports a negative position, which reaches the listener
                // unchanged together with an empty string.
                AlertDialog ad = (AlertDialog) d;
                int position = ad.getListView().getCheckedItemPosition();
                String theChosenOne = "";
                if (position >= 0)
                    theChosenOne = items.get(position);
                if (okListener != null)
                    okListener.onSelect(position, theChosenOne);
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int whichButton) {
            }
        });

        // The adapter gets a null click listener, so row checks come from the ListView choice mode
        // that createSingle sets.
        return dialog.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items), null);
    }

    public static AlertDialog createSingle(Context context, String title, final List<String> items, final int selected, final XDialog.OnSelectListener<String> okListener) {

        AlertDialog dialog = buildSingle(context, title, items, okListener).create();

        final ListView listView = dialog.getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The preset waits 100 ms so it lands after the list has its rows; setSelection scrolls to
        // the preset row and setItemChecked marks it, so pressing OK without touching the list
        // returns that row.
        listView.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(selected);
                        listView.setItemChecked(selected, true);
                    }
                }, 100);

        return dialog;
    }

    public static AlertDialog.Builder buildMulti(Context context, String title, List<String> items, final List<String> selected, final XDialog.OnMultiSelectListener<String> okListener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setTitle(title).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int whichButton) {
                // No list is rebuilt here: selected has already been edited in place by the row
                // clicks that createMulti listens to.
                if (okListener != null)
                    okListener.onSelect(selected);
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int whichButton) {
            }
        });

        return dialog.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, items), null);
    }

    public static AlertDialog createMulti(Context context, String title, final List<String> items, final List<String> selected, final XDialog.OnMultiSelectListener<String> okListener) {
        AlertDialog dialog = buildMulti(context, title, items, selected, okListener).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        final ListView listView = dialog.getListView();
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Posted, as createSingle's preset is, so the rows are checked once the list has its items.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // A row is checked when its label is in selected, compared with equals, so rows
                // with equal labels share one state.
                for (int i = 0; i < items.size(); i++)
                    listView.setItemChecked(i, selected.contains(items.get(i)));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles on membership rather than on the row's checked state; remove is given a
                // String, so the Object overload removes the first equal entry instead of treating
                // the value as an index.
                if (selected.contains(items.get(position)))
                    selected.remove(items.get(position));
                else
                    selected.add(items.get(position));
            }
        });

        return dialog;
    }
}
