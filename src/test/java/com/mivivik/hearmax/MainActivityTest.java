package com.mivivik.hearmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.hearingamplifier.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void opensWithMicrophoneOffAndControlsSet() {
        MainActivity activity = openMain();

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

        activity.findViewById(R.id.filesButton).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadow.clearNextStartedActivities();

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.filesButton).performClick();
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(RecordingsActivity.class.getName(), intent.getComponent().getClassName());

        RecordingsActivity recordings = Robolectric.buildActivity(RecordingsActivity.class, intent).setup().get();
        assertTrue(recordings.findViewById(R.id.list_recordings) instanceof ListView);
        assertTrue(recordings.getRecordingsDir().isDirectory());
    }
}
