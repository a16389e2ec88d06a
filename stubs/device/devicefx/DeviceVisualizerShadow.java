// Stand-in for the device's visualizer engine: the capture size range and maximum capture rate that
// Robolectric leaves unset. Robolectric's own ShadowVisualizer does the capturing.
package devicefx;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class DeviceVisualizerShadow extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        // This is a fixed range; on a device the native engine reports it.
        return new int[] {128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
