/*
 * Asks the bar's parent, on every touch event, not to intercept the gesture, then returns false so
 * the bar's own touch handling still runs and moves the thumb.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;

import com.mivivik.hearmax.MainActivity;

/**
 * Keeps the scrolling screen from taking over an equalizer bar's drag.
 */
public class BandTouchListener implements View.OnTouchListener {
    public final MainActivity activity;

    public BandTouchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        // Not consumed, so the seek bar still moves as usual.
        return false;
    }
}
