/*
 * Applies the boost seek bar's progress as the activity's boost gain, first setting the music
 * stream to its maximum volume without showing the volume UI.
 */
package app.ui;

import android.media.AudioManager;
import android.widget.SeekBar;

import com.mivivik.hearmax.MainActivity;

public class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final MainActivity activity;

    public VolumeSeekBarListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        // Progress is stored before setBoostGain is called, so the field already holds the new
        // gain during that call.
        activity.boostGain = progress;
        activity.setBoostGain(progress);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
