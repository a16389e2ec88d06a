/*
 * Drives MainActivity's audio effects under Robolectric by sending the same ACTION_AUDIO_SESSION
 * broadcast the service sends, then idling the main looper so the receiver runs. The tests check
 * that the visualizer's capture reaches VisualizerView. They check that each equalizer band gets a
 * label and a bar whose progress is its level plus 1500, and that the switches enable and dim
 * their controls. They also check that the noise-reduction buttons pick presets and the boost bar
 * drives the loudness enhancer. A later session, and destroying the activity, must release the
 * effects in use.
 */
package com.mivivik.hearmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Visualizer;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.hearingamplifier.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVisualizer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsTest {

    /** The main screen after the service's session broadcast has arrived. */
    static MainActivity openWithSession(int audioSessionId) {
        MainActivity activity = MainActivityTest.openMain();
        // setPackage keeps the broadcast inside the app, as the service's own does.
        activity.sendBroadcast(new Intent("ACTION_AUDIO_SESSION").setPackage(activity.getPackageName()).putExtra("audioSessionId", audioSessionId));
        // Broadcasts are delivered on the main looper, so nothing reaches the receiver until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static SeekBar bar(MainActivity activity, int band) {
        // Band bars use the band index itself as their view id, so bands 0 to 4 are ids 0 to 4;
        // their labels are ids 300 to 304.
        return activity.findViewById(band);
    }

    @Test
    public void capturedWaveformIsDrawnAsUnsignedSamples() {
        MainActivity activity = openWithSession(5);
        VisualizerView view = activity.visualizerView;
        // The frame drawn before any capture arrives, kept for comparison.
        Bitmap before = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(before));
        ShadowVisualizer visualizer = Shadow.extract(activity.visualizer);
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                // 0xC0 is the unsigned sample 192, put in every slot.
                Arrays.fill(waveform, (byte) 0xC0);
                return 0;
            }
        });

        visualizer.triggerDataCapture();
        Bitmap after = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(after));

        // The view received the whole 1024-byte capture.
        assertEquals(1024, view.bytes.length);
        assertEquals(0, before.getPixel(view.getWidth() / 2, view.getHeight() / 4));
        // Sample 192 lies a quarter of the height above the middle.
        assertTrue(after.getPixel(view.getWidth() / 2, view.getHeight() / 4) != 0);
        // With every sample at 192 the line stays a quarter of the height above the middle, so the
        // middle row is empty.
        assertEquals(0, after.getPixel(view.getWidth() / 2, view.getHeight() / 2));
    }

    @Test
    public void equalizerGetsOneRowABandThatMovesItsLevel() {
        MainActivity activity = openWithSession(5);
        LinearLayout layout = activity.findViewById(R.id.layout_equalizer);
        Equalizer equalizer = activity.equalizer;

        assertEquals(5, layout.getChildCount());
        String[] labels = {"60", "230", "910", "3.6k", "14k"};
        for (short band = 0; band < 5; band++) {
            assertEquals(labels[band], ((TextView) activity.findViewById(band + 300)).getText().toString());
            assertEquals(3000, bar(activity, band).getMax());
            // Progress is the band level shifted by 1500, so levels −1500 to 1500 map onto 0 to
            // 3000.
            assertEquals(equalizer.getBandLevel(band) + 1500, bar(activity, band).getProgress());
        }

        bar(activity, 2).setProgress(2000);
        // Progress 2000 gives level 2000 − 1500 = 500.
        assertEquals(500, equalizer.getBandLevel((short) 2));
    }

    @Test
    public void equalizerSwitchDisablesAndDimsTheBands() {
        MainActivity activity = openWithSession(5);
        SwitchCompat equalizerSwitch = activity.findViewById(R.id.switch_equalizer);

        equalizerSwitch.setChecked(false);
        assertFalse(activity.equalizer.getEnabled());
        assertFalse(bar(activity, 0).isEnabled());
        // View 304 is the label of band 4; an alpha of 0.1 is the dimmed look.
        assertEquals(0.1F, activity.findViewById(304).getAlpha(), 0.001F);

        equalizerSwitch.setChecked(true);
        assertTrue(activity.equalizer.getEnabled());
        assertTrue(bar(activity, 0).isEnabled());
        assertEquals(1F, activity.findViewById(304).getAlpha(), 0.001F);
    }

    @Test
    public void noiseReductionAppliesPresetsAlsoToANewSession() {
        MainActivity activity = openWithSession(5);
        SegmentedButtonGroup group = activity.findViewById(R.id.noiseReductionSegmentedButtonGroup);
        // Preset 0 on open; the second button selects preset 3 and the third selects preset 5.
        assertEquals(0, activity.equalizer.getCurrentPreset());

        group.getChildAt(1).performClick();
        assertEquals(3, activity.equalizer.getCurrentPreset());

        group.getChildAt(2).performClick();
        assertEquals(5, activity.equalizer.getCurrentPreset());
        // Preset 5 puts band 2 at level 900, shown as progress 900 + 1500 = 2400.
        assertEquals(900 + 1500, bar(activity, 2).getProgress());

        activity.sendBroadcast(new Intent("ACTION_AUDIO_SESSION").setPackage(activity.getPackageName()).putExtra("audioSessionId", 6));
        shadowOf(Looper.getMainLooper()).idle();
        // The chosen preset is applied again to the new session's equalizer, and its bar follows.
        assertEquals(5, activity.equalizer.getCurrentPreset());
        assertEquals(900 + 1500, bar(activity, 2).getProgress());
    }

    @Test
    public void boostSetsTheEnhancerGainFrom20AndTheSwitchTurnsItOff() {
        MainActivity activity = openWithSession(5);
        SeekBar boost = activity.findViewById(R.id.seekbar_boost);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume is lowered first so the test can see the boost raise it to the maximum.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        assertFalse(activity.loudnessEnhancer.getEnabled());

        boost.setProgress(1500);
        // Progress maps one to one onto the target gain, so 1500 gives 1500.
        assertEquals(1500F, activity.loudnessEnhancer.getTargetGain(), 0.001F);
        assertTrue(activity.loudnessEnhancer.getEnabled());
        assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        boost.setProgress(19);
        // Progress below 20 turns the enhancer off; 20 and up keep it on.
        assertFalse(activity.loudnessEnhancer.getEnabled());

        boost.setProgress(20);
        ((SwitchCompat) activity.findViewById(R.id.switch_boost)).setChecked(false);
        assertFalse(activity.loudnessEnhancer.getEnabled());
        assertFalse(boost.isEnabled());
        assertEquals(0.1F, boost.getAlpha(), 0.001F);

        ((SwitchCompat) activity.findViewById(R.id.switch_boost)).setChecked(true);
        assertTrue(activity.loudnessEnhancer.getEnabled());
        assertTrue(boost.isEnabled());

        // A new session's enhancer stays off while the switch is off.
        ((SwitchCompat) activity.findViewById(R.id.switch_boost)).setChecked(false);
        activity.sendBroadcast(new Intent("ACTION_AUDIO_SESSION").setPackage(activity.getPackageName()).putExtra("audioSessionId", 6));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.loudnessEnhancer.getEnabled());
    }

    @Test
    public void aNewSessionAndDestroyReleaseTheEffects() {
        // The controller is kept so the activity can be destroyed at the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.sendBroadcast(new Intent("ACTION_AUDIO_SESSION").setPackage(activity.getPackageName()).putExtra("audioSessionId", 5));
        shadowOf(Looper.getMainLooper()).idle();
        Visualizer visualizer = activity.visualizer;
        Equalizer equalizer = activity.equalizer;
        LoudnessEnhancer enhancer = activity.loudnessEnhancer;

        // Session 6 must release all three effects made for session 5 as it replaces them.
        activity.sendBroadcast(new Intent("ACTION_AUDIO_SESSION").setPackage(activity.getPackageName()).putExtra("audioSessionId", 6));
        shadowOf(Looper.getMainLooper()).idle();
        // A released effect refuses every call.
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
        assertThrows(IllegalStateException.class, equalizer::getEnabled);
        assertThrows(IllegalStateException.class, enhancer::getEnabled);

        // Destroying the activity releases the current session's effects too.
        controller.destroy();
        assertThrows(IllegalStateException.class, activity.visualizer::getEnabled);
        assertThrows(IllegalStateException.class, activity.equalizer::getEnabled);
        assertThrows(IllegalStateException.class, activity.loudnessEnhancer::getEnabled);
    }
}
