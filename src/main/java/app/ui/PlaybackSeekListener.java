/*
 * Seeks the player to the seek bar's progress, read as milliseconds, on every change; fromUser is
 * not checked, so progress set in code also seeks.
 */
package app.ui;

import android.widget.SeekBar;

import com.mivivik.hearmax.RecordingsActivity;

public class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final RecordingsActivity activity;

    public PlaybackSeekListener(RecordingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.mediaPlayer.seekTo(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {

    }
}
