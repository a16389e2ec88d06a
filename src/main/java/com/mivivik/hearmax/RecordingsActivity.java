/*
 * Lists the audio files in the recordings folder and plays, shares or deletes one chosen from a
 * popup menu. loadRecordings builds the list, which a RecordingScanTask fills on a background
 * thread, and the adapter reads each file's duration as it draws the row. playRecording owns the
 * single MediaPlayer and the handler that runs PlaybackProgressUpdater; stopPlayback and
 * deleteRecording both stop playback and hide the player panel. Every file path is built from
 * getRecordingsDir plus the file name.
 */
package com.mivivik.hearmax;

import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.hearingamplifier.R;

import app.ui.PlayPauseClickListener;
import app.ui.PlaybackCompletionListener;
import app.ui.PlaybackProgressUpdater;
import app.ui.PlaybackSeekStopListener;
import app.ui.RecordingMenuClickHandler;
import app.ui.RecordingRemoveClickListener;
import app.ui.RecordingScanTask;
import app.ui.ShareRecordingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecordingsActivity extends AppCompatActivity
{

    /**
     * Created on the first playback and then reused; playbackRunnable is the updater last posted
     * to it.
     */
    public Handler playbackHandler;
    public Runnable playbackRunnable;

    public MediaPlayer mediaPlayer;

    public List<String> recordingNames;

    @Override
    public void onCreate(Bundle bundle)
    {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.deepAshColor));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        super.onCreate(bundle);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_recordings);

        registerForContextMenu(findViewById(R.id.list_recordings));

        loadRecordings();
    }

    public final void loadRecordings()
    {
        File recordingsDir = getRecordingsDir();

        if (!getRecordingsDir().exists()) {
            getRecordingsDir().mkdirs();
        }

        // A new list is made on each call and handed to RecordingScanTask on its own thread before
        // the adapter is attached to the same list.
        this.recordingNames = new ArrayList<>();

        (new Thread(new RecordingScanTask(this, recordingsDir, this.recordingNames))).start();

        ((ListView)findViewById(R.id.list_recordings)).setAdapter(new ArrayAdapter<String>(this.getApplicationContext(), 0, this.recordingNames) {
            // Resource id 0 is passed to the adapter because rows are inflated here from
            // item_recording, and recycled rows are reused. Each time a row is drawn its duration
            // is read from the file again.
            @Override
            public View getView(int position, View view, ViewGroup parent)
            {
                if (view == null) {
                    view = LayoutInflater.from(RecordingsActivity.this).inflate(R.layout.item_recording, parent, false);
                }

                ((TextView)view.findViewById(R.id.titleView)).setText(getItem(position));
                ((TextView)view.findViewById(R.id.durationView)).setText(readDuration(new File(getRecordingsDir().getAbsolutePath() + "/" + getItem(position))));
                ((TextView)view.findViewById(R.id.titleView)).setTypeface(Typeface.createFromAsset(getAssets(), "sf_pro_medium.ttf"));

                return view;
            }
        });

        ((ListView)findViewById(R.id.list_recordings)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Tapping a row opens a popup anchored to it; RecordingMenuClickHandler is given the
            // row position to find the file.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Context context = view.getContext();

                PopupMenu popupMenu = new PopupMenu(context, view);
                new SupportMenuInflater(context).inflate(R.menu.menu_popup, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new RecordingMenuClickHandler(RecordingsActivity.this, position));

                // Show the popup anchored to the tapped row
                popupMenu.show();
            }
        });

        ((ArrayAdapter)((ListView)findViewById(R.id.list_recordings)).getAdapter()).notifyDataSetChanged();
    }

    /**
     * Returns an empty string when the file cannot be read or has no duration, because every
     * exception is caught, including the one from parsing a missing value.
     */
    public final String readDuration(File file)
    {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            retriever.setDataSource(file.getAbsolutePath());

            // The duration is milliseconds as a string.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            return formatDuration(Long.parseLong(duration));
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * Hours appear only when nonzero, minutes are not padded and seconds are padded to two digits.
     * For example, 3725000 ms gives 1 hour, a remainder of 125000, then 2 minutes and 5 seconds,
     * so "1:2:05"; 65000 ms gives "1:05".
     */
    public static String formatDuration(long millis)
    {
        int hours = (int) (millis / 3600000);
        long rest = millis % 3600000;
        int minutes = (int) (rest / 60000);
        int seconds = (int) ((rest % 60000) / 1000);

        return (hours > 0 ? hours + ":" : "") + minutes + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
    }

    /**
     * Plays one recording in the player panel, after stopping any earlier one.
     */
    public final void playRecording(String fileName)
    {
        stopPlayback();

        try {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setDataSource(getRecordingsDir().getAbsolutePath() + "/" + fileName);
            // prepare runs synchronously. If it throws an IOException, a toast shows the message
            // and the panel stays hidden by the earlier stopPlayback.
            this.mediaPlayer.prepare();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();

            return;
        }

        this.mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        this.mediaPlayer.start();

        SeekBar seekBar = findViewById(R.id.seekbarProgress);
        // The bar's maximum is the duration in milliseconds, so its progress is a playback
        // position in milliseconds.
        seekBar.setMax(this.mediaPlayer.getDuration());
        seekBar.setOnSeekBarChangeListener(new PlaybackSeekStopListener(this));

        ImageButton playButton = findViewById(R.id.playImageButton);
        playButton.setImageResource(R.mipmap.ic_pause);
        playButton.setOnClickListener(new PlayPauseClickListener(this));

        findViewById(R.id.shareButton).setOnClickListener(new ShareRecordingListener(this, fileName));
        findViewById(R.id.deleteButton).setOnClickListener(new RecordingRemoveClickListener(this, fileName));
        findViewById(R.id.layout_player).setVisibility(View.VISIBLE);

        // One updater at a time: the one from an earlier recording is removed first.
        if (this.playbackHandler == null) {
            this.playbackHandler = new Handler();
        }
        this.playbackHandler.removeCallbacks(this.playbackRunnable);
        this.playbackHandler.post(this.playbackRunnable = new PlaybackProgressUpdater(this));
    }

    public final void stopPlayback()
    {
        // Only a player that is playing is stopped; a paused one is left as it is.
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.stop();
        }

        // The player panel is hidden even if nothing was playing.
        findViewById(R.id.layout_player).setVisibility(View.GONE);
    }

    /**
     * Stops playback first, removes the file if present, then rebuilds the list so the deleted
     * name disappears.
     */
    public static void deleteRecording(RecordingsActivity activity, String fileName)
    {
        activity.stopPlayback();
        File file = new File(activity.getRecordingsDir().getAbsolutePath() + "/" + fileName);

        if (file.exists()) {
            file.delete();
        }

        activity.loadRecordings();

        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.recording_deleted_successfully), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Playback stops and the list leaves context-menu registration before the activity closes.
        stopPlayback();

        unregisterForContextMenu(findViewById(R.id.list_recordings));

        super.onBackPressed();
    }

    /**
     * From KitKat on, returns a folder named after the app inside the public Downloads directory;
     * before that, the same name at the external storage root.
     */
    public final File getRecordingsDir()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name));
        }

        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
    }
}
