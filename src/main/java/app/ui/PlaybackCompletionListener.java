/*
 * When a recording finishes, hides the player panel and resets its button to the play icon,
 * matching the stopped player that a click on that button would start again.
 */
package app.ui;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;

import com.hearingamplifier.R;
import com.mivivik.hearmax.RecordingsActivity;

public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final RecordingsActivity activity;

    public PlaybackCompletionListener(RecordingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        activity.findViewById(R.id.layout_player).setVisibility(View.GONE);
        ImageButton playIcon = activity.findViewById(R.id.playImageButton);
        playIcon.setImageResource(R.mipmap.ic_play);
    }
}
