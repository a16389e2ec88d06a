/*
 * Turns the activity's equalizer on or off with the switch and enables or greys out each band's
 * controls to match; nothing changes when no equalizer exists.
 */
package app.ui;

import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivivik.hearmax.MainActivity;

public class EqualizerToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public EqualizerToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            if (activity.equalizer != null) {
                activity.equalizer.setEnabled(true);
                // Band controls are found by id: each band's seek bar uses the band index as its
                // id and its label uses the index plus 300, so band 2 maps to views 2 and 302.
                for (short band = 0; band < activity.equalizer.getNumberOfBands(); band++) {
                    ((SeekBar) activity.findViewById(band)).setEnabled(true);
                    ((TextView) activity.findViewById(band + 300)).setEnabled(true);
                    ((SeekBar) activity.findViewById(band)).setAlpha(1f);
                    ((TextView) activity.findViewById(band + 300)).setAlpha(1f);
                }
            }
        } else {
            if (activity.equalizer != null) {
                activity.equalizer.setEnabled(false);
                // Disabled controls stay visible at 10% opacity; turning the equalizer back on
                // restores full opacity.
                for (short band = 0; band < activity.equalizer.getNumberOfBands(); band++) {
                    ((SeekBar) activity.findViewById(band)).setAlpha(0.1f);
                    ((TextView) activity.findViewById(band + 300)).setAlpha(0.1f);
                    ((SeekBar) activity.findViewById(band)).setEnabled(false);
                    ((TextView) activity.findViewById(band + 300)).setEnabled(false);
                }
            }
        }
    }
}
