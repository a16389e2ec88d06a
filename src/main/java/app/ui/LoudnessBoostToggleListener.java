/*
 * Enables or disables the loudness boost with its switch, matching the boost seek bar's enabled
 * state and opacity; the enhancer is only touched when the activity has one.
 */
package app.ui;

import android.media.AudioManager;
import android.widget.CompoundButton;

import com.hearingamplifier.R;
import com.mivivik.hearmax.MainActivity;

public class LoudnessBoostToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public LoudnessBoostToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            activity.findViewById(R.id.seekbar_boost).setEnabled(true);
            activity.findViewById(R.id.seekbar_boost).setAlpha(1f);
            if (activity.loudnessEnhancer != null) {
                activity.loudnessEnhancer.setEnabled(true);
            }
        } else {
            activity.findViewById(R.id.seekbar_boost).setAlpha(0.1f);
            activity.findViewById(R.id.seekbar_boost).setEnabled(false);
            if (activity.loudnessEnhancer != null) {
                activity.loudnessEnhancer.setEnabled(false);
            }
            // Turning the boost off still sets the music stream to its maximum volume, and the
            // flags value of 0 means no system volume UI is shown.
            activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
    }
}
