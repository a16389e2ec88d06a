/*
 * Sets one equalizer band's level from its seek bar as the bar moves, and does nothing while the
 * activity has no equalizer.
 */
package app.ui;

import android.widget.SeekBar;

import com.mivivik.hearmax.MainActivity;

public class EqualizerBandListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;

    public final short band;
    public final short minLevel;

    public EqualizerBandListener(MainActivity activity, short band, short minLevel) {
        this.activity = activity;
        this.band = band;
        this.minLevel = minLevel;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (activity.equalizer != null) {
            // Progress starts at zero, so adding the band's minimum level maps it back to the
            // equalizer's range: with a minimum of -1500, progress 1200 sets -300 millibels.
            activity.equalizer.setBandLevel(band, (short) (progress + minLevel));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
