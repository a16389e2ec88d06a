/*
 * Abstract Drawable base that keeps only the color filter a caller sets, in a public field, and
 * answers most other Drawable hooks with fixed values or no-ops. Subclasses supply the drawing,
 * while alpha reads as fully opaque and dirty and hotspot bounds follow the current bounds.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Base drawable that only stores its color filter; theming, alpha, hotspot and tint calls are ignored.
 */
public abstract class ColorFilterDrawable extends Drawable {

    /**
     * Public and unguarded, so subclasses can read it directly when drawing; it stays null until
     * setColorFilter is called.
     */
    public ColorFilter colorFilter;

    @Override
    public void applyTheme(Resources.Theme theme) { }

    @Override
    public boolean canApplyTheme() {
        return false;
    }

    @Override
    public int getAlpha() {
        // Always reports full opacity, because setAlpha discards its argument.
        return 255;
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    @Override
    public Rect getDirtyBounds() {
        return getBounds();
    }

    @Override
    public void getHotspotBounds(Rect outRect) {
        // Copies the current bounds into the caller's rect, because setHotspotBounds stores
        // nothing.
        outRect.set(getBounds());
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme)
            throws IOException, XmlPullParserException { }

    @Override
    public void setAlpha(int alpha) { }

    @Override
    public void setColorFilter(ColorFilter colorfilter) {
        this.colorFilter = colorfilter;
    }

    @Override
    public void setHotspot(float x, float y) { }

    @Override
    public void setHotspotBounds(int left, int top, int right, int bottom) { }

    @Override
    public void setTint(int tintColor) {
        // Wraps the single color in a ColorStateList and forwards it, so a subclass that overrides
        // only setTintList handles both tint entry points.
        setTintList(ColorStateList.valueOf(tintColor));
    }

    @Override
    public void setTintList(ColorStateList tint) { }

    @Override
    public void setTintMode(PorterDuff.Mode tintMode) { }

}
