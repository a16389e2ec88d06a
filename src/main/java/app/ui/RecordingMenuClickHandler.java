package app.ui;

import b.b.i.r0;

import com.mivivik.hearmax.RecordingsActivity;

/**
 * Holds the activity and the list position that the recording dialogs act on.
 */
public class RecordingMenuClickHandler implements r0.a {
    public final RecordingsActivity activity;
    public final int position;

    public RecordingMenuClickHandler(RecordingsActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }
}
