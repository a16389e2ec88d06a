/*
 * Advances the recording clock once a second on the activity's timer handler and writes it into
 * the record button as HH:MM:SS while recording is on.
 */
package app.ui;

import com.mivivik.hearmax.MainActivity;

public class TimerTickRunnable implements Runnable {
    public final MainActivity activity;

    public TimerTickRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.recording) {
            activity.recordSeconds += 1;
            // Seconds carry into minutes at 60 and minutes into hours at 60: from 00:59:59 the
            // next tick gives 01:00:00.
            if (activity.recordSeconds == 60) {
                activity.recordMinutes++;
                activity.recordSeconds = 0;
            }
            if (activity.recordMinutes == 60) {
                activity.recordHours++;
                activity.recordMinutes = 0;
            }
            String hours = "";
            String minutes = "";
            String seconds = "";
            // Each field is zero-padded to two digits; hours past 99 simply grow wider.
            if (activity.recordHours < 10) {
                hours = "0" + activity.recordHours;
            } else {
                hours = String.valueOf(activity.recordHours);
            }
            if (activity.recordMinutes < 10) {
                minutes = "0" + activity.recordMinutes;
            } else {
                minutes = String.valueOf(activity.recordMinutes);
            }
            if (activity.recordSeconds < 10) {
                seconds = "0" + activity.recordSeconds;
            } else {
                seconds = String.valueOf(activity.recordSeconds);
            }
           activity.recordButton.setText(hours+":"+minutes+":"+seconds);
        }

        // Reposts itself even while not recording, so ticks keep arriving until the handler's
        // callbacks are removed.
        activity.timerHandler.postDelayed(this, 1000);

    }
}
