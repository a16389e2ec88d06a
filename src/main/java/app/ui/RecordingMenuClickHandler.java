/*
 * Handles one recording row's popup menu: play starts that recording, rename opens a text-input
 * dialog and delete asks for confirmation. The handler keeps the activity and row position, which
 * the dialog listeners read back to find the recording's file name.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.hearingamplifier.R;
import com.mivivik.hearmax.RecordingsActivity;

public class RecordingMenuClickHandler implements PopupMenu.OnMenuItemClickListener {
    public final RecordingsActivity activity;
    public final int position;

    public RecordingMenuClickHandler(RecordingsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_play) {
            activity.playRecording(activity.recordingNames.get(position));
        } else if (item.getItemId() == R.id.action_rename) {
            // The inflated view is handed to the rename listener so it can read the typed title
            // when the positive button is clicked.
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_rename, null);
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.rename)
                    .setView(view)
                    .setPositiveButton(R.string.rename, new RenameRecordingListener(this, view))
                    .setNegativeButton(android.R.string.cancel, new CancelDialogListener(this))
                    .show();
        } else if (item.getItemId() == R.id.action_delete) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.delete)
                    .setMessage(activity.recordingNames.get(position))
                    .setPositiveButton(R.string.delete, new DeleteRecordingListener(this))
                    .setNegativeButton(android.R.string.cancel, new DismissDialogListener(this))
                    .show();
        }
        // Returns true for every item, marking the click as consumed even when no branch matched.
        return true;
    }
}
