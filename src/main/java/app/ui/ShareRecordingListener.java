/*
 * Shares one recording through the system share chooser, first pausing playback and resetting the
 * play icon so the player is stopped while another app takes over.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.FileProvider;

import com.hearingamplifier.R;
import com.mivivik.hearmax.RecordingsActivity;

import java.io.File;

public class ShareRecordingListener implements View.OnClickListener {
    public final RecordingsActivity activity;
    public final String fileName;

    public ShareRecordingListener(RecordingsActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    public void onClick(View view) {
        if (activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.pause();
            ImageButton playIcon = activity.findViewById(R.id.playImageButton);
            playIcon.setImageResource(R.mipmap.ic_play);
        }

        String basePath = activity.getRecordingsDir().getAbsolutePath() + "/";
        // The stream extra is a content URI for the file's absolute path in the recordings folder,
        // which the receiving app may read.
        String absolutePath = basePath + fileName;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        // The content URI comes from the FileProvider whose authority is the package name plus
        // ".fileprovider", so that provider must be declared and cover the recordings folder or
        // getUriForFile throws.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(absolutePath)));
        // Without this flag the receiving app could not open the URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(shareIntent, "Share Recording"));
    }
}
