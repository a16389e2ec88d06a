/*
 * Seeks once when the user lets go of the seek bar rather than on each progress change, and skips
 * the seek when no player exists.
 */
package app.ui;

import android.widget.SeekBar;

import com.mivivik.hearmax.RecordingsActivity;

public class PlaybackSeekStopListener implements SeekBar.OnSeekBarChangeListener {
    public final RecordingsActivity activity;

    public PlaybackSeekStopListener(RecordingsActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (activity.mediaPlayer != null) {
            // Progress holds the target position in milliseconds.
            activity.mediaPlayer.seekTo(seekBar.getProgress());
        }
    }
}
