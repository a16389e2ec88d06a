/*
 * Dismisses the delete confirmation dialog when its cancel button is clicked, ignoring the menu
 * handler passed in.
 */
package app.ui;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public DismissDialogListener(RecordingMenuClickHandler holder) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
