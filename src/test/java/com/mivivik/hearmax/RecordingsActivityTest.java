/*
 * Robolectric tests of RecordingsActivity's list of recordings and its player panel. Before each
 * test, two empty .mp3 files go into the Downloads "Hearing Amplifier" folder, and their durations
 * are registered with the shadow metadata retriever and the shadow media player, so nothing has to
 * decode audio. The activity is then started, and the test polls until the list shows both rows.
 * Each test acts the way a user would: it taps a row, picks an item from the popup menu, and
 * presses a dialog button or a panel button. It then checks the files on disk, the list rows, the
 * panel, the player state, toasts or the intent that was sent.
 */
package com.mivivik.hearmax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hearingamplifier.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordingsActivityTest {

    private File dir;
    private RecordingsActivity activity;
    private ListView list;

    /** Two recordings, told to the device's decoder (Robolectric's shadows) with their durations. */
    @Before
    public void openWithTwoRecordings() throws IOException {
        // As on a device, the public Downloads folder lies inside external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The tests check this folder directly, so it has to be the folder the activity lists.
        dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Hearing Amplifier");
        dir.mkdirs();
        // b is created before a, so the alphabetical order asserted later cannot come from
        // creation order. 3725000 ms is 3725 s, which is 1 h 2 min 5 s.
        recording("b.mp3", 3725000);
        recording("a.mp3", 65000);
        // setup() takes the activity through creation, start and resume and makes it visible, so
        // the ListView has child rows that can be clicked.
        activity = Robolectric.buildActivity(RecordingsActivity.class).setup().get();
        list = activity.findViewById(R.id.list_recordings);
        // The rows do not arrive synchronously with setup(), so this waits for them rather than
        // asserting at once.
        awaitRows(2);
    }

    private void recording(String name, int durationMillis) throws IOException {
        File file = new File(dir, name);
        // The file stays empty; both shadows answer by path, so its content never matters.
        new FileOutputStream(file).close();
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMillis));
        // MediaInfo takes a duration and a preparation delay. With a delay of 0, prepare finishes
        // as soon as the main looper idles, and the player's timeline runs for durationMillis.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMillis, 0));
    }

    private void awaitRows(int count) {
        // This polls for up to 500 rounds of 10 ms, about 5 s of real time. Each round runs the
        // main-looper tasks that are due, so results posted from background work get applied to
        // the list.
        for (int i = 0; i < 500 && list.getCount() != count; i++) {
            idle();
            LockSupport.parkNanos(10_000_000);
        }
        // The final idle and assert make a timeout fail with the expected and actual row counts.
        idle();
        assertEquals(count, list.getCount());
    }

    private static void idle() {
        // This runs the tasks already due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row, then the popup menu's item at itemPosition (Play, Rename, Delete). */
    private void choose(int row, int itemPosition) {
        // The row index is passed as both the position and the id.
        list.performItemClick(list.getChildAt(row), row, row);
        // The row tap shows a popup window whose content is a ListView, one row per menu item.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getChildAt(itemPosition), itemPosition, itemPosition);
        idle();
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private int iconResource() {
        ImageButton button = activity.findViewById(R.id.playImageButton);
        // The resource ID the drawable was loaded from tells the play icon apart from the pause
        // icon.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsRecordingsInOrderWithTheirDurations() {
        assertEquals("a.mp3", text(list.getChildAt(0), R.id.titleView));
        // 65000 ms gives 65 s, shown as minutes and zero-padded seconds: 1:05.
        assertEquals("1:05", text(list.getChildAt(0), R.id.durationView));
        assertEquals("b.mp3", text(list.getChildAt(1), R.id.titleView));
        // 3725000 ms gives 1 h, 2 min and 5 s. Only the seconds are zero-padded, so the text is
        // 1:2:05.
        assertEquals("1:2:05", text(list.getChildAt(1), R.id.durationView));
    }

    @Test
    public void rowTapOpensPopupMenuWithPlayRenameDelete() {
        list.performItemClick(list.getChildAt(0), 0, 0);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

        assertEquals(3, menu.getCount());
        assertEquals("Play", menu.getAdapter().getItem(0).toString());
        assertEquals("Rename", menu.getAdapter().getItem(1).toString());
        assertEquals("Delete", menu.getAdapter().getItem(2).toString());
    }

    @Test
    public void playShowsThePanelThatPausesSeeksCountsAndHidesOnCompletion() {
        choose(0, 0);
        SeekBar seekBar = activity.findViewById(R.id.seekbarProgress);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_player).getVisibility());
        assertTrue(activity.mediaPlayer.isPlaying());
        // The seek bar's maximum is the registered duration in milliseconds.
        assertEquals(65000, seekBar.getMax());
        assertEquals(R.mipmap.ic_pause, iconResource());

        activity.findViewById(R.id.playImageButton).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.mipmap.ic_play, iconResource());
        activity.findViewById(R.id.playImageButton).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());

        seekBar.setProgress(30000);
        // Moving the bar alone does not seek; the player only jumps when the touch ends.
        assertTrue(activity.mediaPlayer.getCurrentPosition() < 30000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // After the seek to 30 s and 1.1 s of looper time, the position label reads 00:31. That
        // shows the label is refreshed by a task posted on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:31", ((TextView) activity.findViewById(R.id.currentDurationView)).getText().toString());

        // 31 s plus 40 s goes past the 65 s end, so the completion handler runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_player).getVisibility());
        assertEquals(R.mipmap.ic_play, iconResource());
    }

    @Test
    public void renameGivesTheNewTitleAndIgnoresABlankOrTakenOne() {
        // Row 1 is b.mp3, and menu item 1 is Rename.
        choose(1, 1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.titleInput)).setText("  ");
        press(DialogInterface.BUTTON_POSITIVE);
        // A title of only spaces renames nothing. No reload is awaited, because nothing triggers
        // one.
        assertTrue(new File(dir, "b.mp3").exists());

        choose(1, 1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.titleInput)).setText("talk");
        press(DialogInterface.BUTTON_POSITIVE);
        awaitRows(2);

        assertFalse(new File(dir, "b.mp3").exists());
        // The typed title gets ".mp3" added to it.
        assertTrue(new File(dir, "talk.mp3").exists());
        assertEquals("talk.mp3", text(list.getChildAt(1), R.id.titleView));

        // The title of another recording leaves both files as they are.
        choose(1, 1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.titleInput)).setText("a");
        press(DialogInterface.BUTTON_POSITIVE);
        awaitRows(2);
        assertTrue(new File(dir, "a.mp3").exists());
        assertTrue(new File(dir, "talk.mp3").exists());
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndReloads() {
        // Row 0 is a.mp3, and menu item 2 is Delete; the positive button confirms it.
        choose(0, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        awaitRows(1);

        assertFalse(new File(dir, "a.mp3").exists());
        assertEquals(activity.getString(R.string.recording_deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("b.mp3", text(list.getChildAt(0), R.id.titleView));
    }

    @Test
    public void cancelOnEitherDialogKeepsTheFile() {
        choose(0, 1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.titleInput)).setText("talk");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        choose(0, 2);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        assertTrue(new File(dir, "a.mp3").exists());
        assertFalse(new File(dir, "talk.mp3").exists());
        // Cancelling either dialog never reloads the list, so the count can be checked at once.
        assertEquals(2, list.getCount());
    }

    @Test
    public void shareFromThePlayerPausesAndSendsTheFile() {
        // This plays row 1, so the panel holds b.mp3.
        choose(1, 0);

        activity.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share intent is wrapped in a chooser and carried in the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("audio/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content: URI with a read grant, not as a file path.
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Cursor cursor = activity.getContentResolver().query(stream, null, null, null, null);
        cursor.moveToFirst();
        // Resolving the URI's display name through the content resolver shows that it points at
        // b.mp3.
        assertEquals("b.mp3", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertFalse(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void deleteFromThePlayerRemovesTheFileAndHidesThePanel() {
        choose(1, 0);

        // No dialog is pressed here, so the panel's Delete acts without asking, unlike the menu's
        // Delete.
        activity.findViewById(R.id.deleteButton).performClick();
        awaitRows(1);

        assertFalse(new File(dir, "b.mp3").exists());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_player).getVisibility());
        assertFalse(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void backStopsPlaybackAndFinishes() {
        choose(0, 0);

        // The Back press has to stop the player as well as finish the activity.
        activity.onBackPressed();

        assertFalse(activity.mediaPlayer.isPlaying());
        assertTrue(activity.isFinishing());
    }
}
