/*
 * Runs every 100 ms on the activity's playback handler, moving the progress bar and the
 * elapsed-time label to the player's position while it plays.
 */
package app.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import com.hearingamplifier.R;
import com.mivivik.hearmax.RecordingsActivity;

public class PlaybackProgressUpdater implements Runnable {
    public final RecordingsActivity activity;

    public PlaybackProgressUpdater(RecordingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mediaPlayer != null && activity.mediaPlayer.isPlaying()) {
            long millis = activity.mediaPlayer.getCurrentPosition();
            SeekBar seekBar = activity.findViewById(R.id.seekbarProgress);
            seekBar.setProgress((int) millis);
            TextView currentDurationView = activity.findViewById(R.id.currentDurationView);
            // The position is split into hours, minutes and seconds: 3,725,000 ms gives 3725 s,
            // then 62 min and 5 s, then 1 h and 2 min, shown as 01:02:05.
            int secs = (int) (millis / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            int hrs = mins / 60;
            mins = mins % 60;
            String hoursString = hrs < 10 ? "0" + hrs : hrs + "";
            String minsString = mins < 10 ? "0" + mins : mins + "";
            String secsString = secs < 10 ? "0" + secs : secs + "";
            // Hours are only shown when the position reaches one hour
            String duration = (hrs > 0 ? hoursString + ":" : "") + minsString + ":" + secsString;
            currentDurationView.setText(duration);
        }
        // Reposts itself even while paused, so polling continues until the handler's callbacks are
        // removed.
        activity.playbackHandler.postDelayed(this, 100);
    }
}
