// Stand-in for the segmented-button widget library, which no package registry serves: a row of
// the SegmentedButtons laid out in it, one of them selected, with only the members the app calls.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SegmentedButtonGroup extends LinearLayout implements View.OnClickListener {

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }

    private static final int SELECTED_COLOR = 0xFF1E88E5;
    private static final int UNSELECTED_COLOR = 0xFF455A64;

    private OnPositionChangedListener listener;
    private int position;

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The buttons share the row equally, so the layout gives them no sizes. */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(0, LayoutParams.MATCH_PARENT, 1F);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnClickListener(this);
        child.setBackgroundColor(UNSELECTED_COLOR);
    }

    @Override
    public void onClick(View button) {
        setPosition(indexOfChild(button), true);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    public int getPosition() {
        return position;
    }

    /** Selects the button at the position, the current one too, and tells the listener. */
    public void setPosition(int position, boolean animate) {
        // The animate flag is ignored, so the selection changes at once, whereas the library can
        // animate it.
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setBackgroundColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
        if (listener != null) {
            listener.onPositionChanged(position);
        }
    }
}
