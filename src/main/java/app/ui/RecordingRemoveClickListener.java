/*
 * Deletes the named recording when its view is clicked, then reloads the activity's recording list
 * so the removed file no longer shows.
 */
package app.ui;

import android.view.View;

import com.mivivik.hearmax.RecordingsActivity;

public class RecordingRemoveClickListener implements View.OnClickListener {
    public final RecordingsActivity activity;
    public final String fileName;

    public RecordingRemoveClickListener(RecordingsActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void onClick(View view) {
        RecordingsActivity.deleteRecording(activity, fileName);
        activity.loadRecordings();
    }
}
