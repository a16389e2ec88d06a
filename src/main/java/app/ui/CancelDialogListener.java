/*
 * Dismisses the rename dialog when its cancel button is clicked; the given menu handler is not
 * stored.
 */
package app.ui;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(RecordingMenuClickHandler holder) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
