/*
 * Opens MainActivity under Robolectric and checks its controls by clicking them. It then reads
 * what the activity asked of the system: permission requests, started activities and service
 * intents, toasts, and the record button's timer text as the main looper is idled. listenOnPhone
 * carries a tap through to a real AudioService built from the intent the activity sent, so the
 * session broadcast reaches the screen. Tests that start the service clear its isRunning flag
 * afterwards so its relay thread ends.
 */
package com.mivivik.hearmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.hearingamplifier.R;

import app.ui.ReviewTaskListener;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs create, start and resume; EffectsTest shares it.
     */
    static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void opensWithMicrophoneOffAndControlsSet() {
        MainActivity activity = openMain();

        // Position 0 of the microphone group is Off.
        assertEquals(0, ((SegmentedButtonGroup) activity.findViewById(R.id.microphoneSegmentedButtonGroup)).getPosition());
        assertFalse(activity.listening);
        assertEquals(5000, ((SeekBar) activity.findViewById(R.id.seekbar_boost)).getMax());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switch_equalizer)).isChecked());
        assertTrue(((SwitchCompat) activity.findViewById(R.id.switch_boost)).isChecked());
    }

    @Test
    public void filesButtonAsksForStorageThenOpensRecordingsScreen() {
        MainActivity activity = openMain();
        ShadowActivity shadow = shadowOf(activity);

        // Without the storage permission the first tap only requests it.
        activity.findViewById(R.id.filesButton).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Cleared so the next started activity read below comes from the second tap.
        shadow.clearNextStartedActivities();

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.filesButton).performClick();
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(RecordingsActivity.class.getName(), intent.getComponent().getClassName());

        // The recordings screen is built from the intent the main screen started.
        RecordingsActivity recordings = Robolectric.buildActivity(RecordingsActivity.class, intent).setup().get();
        assertTrue(recordings.findViewById(R.id.list_recordings) instanceof ListView);
        // The recordings directory exists once that screen is set up.
        assertTrue(recordings.getRecordingsDir().isDirectory());
    }

    /** Picks the microphone at the group's position, as a tap on its button does. */
    static void pickMicrophone(MainActivity activity, int position) {
        ((SegmentedButtonGroup) activity.findViewById(R.id.microphoneSegmentedButtonGroup)).getChildAt(position).performClick();
    }

    /** Opens the main screen, picks Phone, and runs the service on the intent it sends. */
    static AudioService listenOnPhone(MainActivity activity) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Position 1 in this group is Phone; position 0 is Off.
        pickMicrophone(activity, 1);
        // The activity does not run the service here, so the test takes the intent it sent and
        // starts the service with it.
        Intent intent = shadowOf(activity).getNextStartedService();
        AudioService service = Robolectric.buildService(AudioService.class, intent).create().startCommand(0, 1).get();
        // Delivers the service's session broadcast to the activity.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    @Test
    public void pickingPhoneStartsTheServiceWhoseSessionReachesTheScreen() {
        MainActivity activity = openMain();
        AudioService service = listenOnPhone(activity);
        // Ends the relay thread, which nothing else stops in this test.
        service.isRunning = false;

        assertTrue(activity.listening);
        assertEquals(service.audioTrack.getAudioSessionId(), activity.audioSessionId);
        assertNotNull(activity.visualizer);
        assertNotNull(activity.equalizer);
        assertNotNull(activity.loudnessEnhancer);
    }

    @Test
    public void pickingAMicrophoneWithoutPermissionAsksAndGoesBackToOff() {
        MainActivity activity = openMain();
        shadowOf(activity).clearNextStartedActivities();

        pickMicrophone(activity, 1);

        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Without RECORD_AUDIO the group returns to Off and no service intent is sent.
        assertEquals(0, ((SegmentedButtonGroup) activity.findViewById(R.id.microphoneSegmentedButtonGroup)).getPosition());
        assertFalse(activity.listening);
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void pickingOffStopsListeningTurnsEffectsOffAndAsksForAReview() {
        MainActivity activity = openMain();
        // Stops the relay thread that listenOnPhone left running.
        listenOnPhone(activity).isRunning = false;

        pickMicrophone(activity, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.listening);
        // The stop reaches the service as an intent, not as a direct call.
        assertEquals("ACTION_STOP_LISTENING", shadowOf(activity).getNextStartedService().getAction());
        assertFalse(activity.visualizer.getEnabled());
        assertFalse(activity.equalizer.getEnabled());
        assertFalse(activity.loudnessEnhancer.getEnabled());
        // A review manager exists after a stop, which shows a review was requested.
        assertNotNull(activity.reviewManager);
    }

    @Test
    public void successfulReviewRequestLaunchesTheReviewFlow() {
        MainActivity activity = openMain();
        final boolean[] launched = {false};
        // The fake manager records whether launchReviewFlow received this activity.
        activity.reviewManager = new FakeReviewManager(activity) {
            @Override
            public Task<Void> launchReviewFlow(android.app.Activity flowActivity, ReviewInfo reviewInfo) {
                launched[0] = flowActivity == activity;
                return super.launchReviewFlow(flowActivity, reviewInfo);
            }
        };

        // Calls the completion listener directly with the fake's request task, as the real
        // request's completion would.
        new ReviewTaskListener(activity).onComplete(activity.reviewManager.requestReviewFlow());

        assertTrue(launched[0]);
    }

    @Test
    public void recordButtonStartsCountsAndStopsRecording() {
        MainActivity activity = openMain();
        listenOnPhone(activity).isRunning = false;

        activity.recordButton.performClick();
        assertEquals("ACTION_START_RECORDING", shadowOf(activity).getNextStartedService().getAction());
        assertEquals("00:00:00", activity.recordButton.getText().toString());
        // Each idled second moves the timer text on by one: 1 s gives 00:00:01, and 9 more give
        // 00:00:10.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("00:00:01", activity.recordButton.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals("00:00:10", activity.recordButton.getText().toString());

        activity.recordButton.performClick();
        assertEquals("ACTION_STOP_RECORDING", shadowOf(activity).getNextStartedService().getAction());
        assertEquals("Record", activity.recordButton.getText().toString());
        assertFalse(activity.recording);
        // After the stop, further time no longer changes the text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Record", activity.recordButton.getText().toString());
    }

    @Test
    public void recordWithoutAMicrophoneShowsAToast() {
        MainActivity activity = openMain();

        activity.recordButton.performClick();

        // With no microphone picked, the tap only shows a toast and sends nothing to the service.
        assertEquals("Choose Microphone first!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.recording);
        assertNull(shadowOf(activity).getNextStartedService());
    }
}
