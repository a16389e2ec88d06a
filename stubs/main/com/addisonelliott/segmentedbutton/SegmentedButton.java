// Stand-in for the segmented-button widget library, which no package registry serves: one button
// of a SegmentedButtonGroup, with only the member the app calls.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class SegmentedButton extends Button {

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setAllCaps(false);
        setPadding(0, 0, 0, 0);
        // Colour, caps, padding and text size are fixed here, where the library reads them from
        // layout attributes.
        setTextSize(13F);
    }

    public void setTextTypeface(Typeface typeface) {
        setTypeface(typeface);
    }
}
