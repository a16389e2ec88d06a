/*
 * Toggles playback of the open recording and swaps the player button between the pause and play
 * icons, so the icon shows the action the next click will take.
 */
package app.ui;

import android.view.View;
import android.widget.ImageButton;

import com.hearingamplifier.R;
import com.mivivik.hearmax.RecordingsActivity;

public class PlayPauseClickListener implements View.OnClickListener {
    public final RecordingsActivity activity;

    public PlayPauseClickListener(RecordingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The player's own state picks the branch, so no separate playing flag is kept.
        if (activity.mediaPlayer.isPlaying()) {
            activity.mediaPlayer.pause();
            ImageButton playIcon = activity.findViewById(R.id.playImageButton);
            playIcon.setImageResource(R.mipmap.ic_play);
        } else {
            activity.mediaPlayer.start();
            ImageButton playIcon = activity.findViewById(R.id.playImageButton);
            playIcon.setImageResource(R.mipmap.ic_pause);
        }
    }
}
