/*
 * Feeds each captured waveform buffer to the activity's visualizer view and requests a redraw; FFT
 * captures are ignored.
 */
package app.ui;

import android.media.audiofx.Visualizer;

import com.mivivik.hearmax.MainActivity;

public class WaveformCaptureListener implements Visualizer.OnDataCaptureListener {

    public final MainActivity activity;

    public WaveformCaptureListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveformData,
                                      int samplingRate) {
        // The array is stored by reference, and invalidate schedules a redraw that reads it.
        activity.visualizerView.bytes = waveformData;
        activity.visualizerView.invalidate();
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft,
                                 int samplingRate) {

    }
}
