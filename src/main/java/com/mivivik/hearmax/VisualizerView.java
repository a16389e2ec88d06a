/*
 * Holds the last capture in a public field set from outside. On each draw it joins consecutive
 * samples with line segments that span the full width.
 */
package com.mivivik.hearmax;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.hearingamplifier.R;

/**
 * Draws the latest waveform capture, unsigned 8-bit samples, as a line across the view around its
 * middle.
 */
public class VisualizerView extends View
{

    /**
     * Null until a capture arrives; onDraw draws nothing for null or for fewer than two samples.
     */
    public byte[] bytes;

    public final Paint paint = new Paint();

    public VisualizerView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        this.paint.setStrokeWidth(3F);
        this.paint.setAntiAlias(true);
        this.paint.setColor(ContextCompat.getColor(context, R.color.brandColor));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (this.bytes == null || this.bytes.length < 2) {
            return;
        }

        // Sample 128 is silence and lies on the middle line; 0 and 255 reach the edges.
        float[] points = new float[(this.bytes.length - 1) * 4];
        float middle = getHeight() / 2F;
        for (int i = 0; i < this.bytes.length - 1; i++) {
            points[i * 4] = getWidth() * i / (float) (this.bytes.length - 1);
            // & 0xFF reads the byte as 0–255. Sample 192 gives middle − 64 × middle / 128 = middle
            // / 2, a quarter of the height from the top.
            points[i * 4 + 1] = middle - ((this.bytes[i] & 0xFF) - 128) * middle / 128F;
            points[i * 4 + 2] = getWidth() * (i + 1) / (float) (this.bytes.length - 1);
            points[i * 4 + 3] = middle - ((this.bytes[i + 1] & 0xFF) - 128) * middle / 128F;
        }

        canvas.drawLines(points, this.paint);
    }
}
