/*
 * Deletes the recording picked from a row's popup menu once the delete dialog's positive button is
 * clicked.
 */
package app.ui;

import android.content.DialogInterface;

import com.mivivik.hearmax.RecordingsActivity;

public class DeleteRecordingListener implements DialogInterface.OnClickListener {
    public final RecordingMenuClickHandler holder;

    public DeleteRecordingListener(RecordingMenuClickHandler holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The file name is looked up by the row position kept in the menu handler.
        RecordingsActivity.deleteRecording(holder.activity,
                holder.activity.recordingNames.get(holder.position));
    }
}
