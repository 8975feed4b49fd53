/*
 * Renders text in an icon font from the app assets, so the characters set on the view show as icon
 * glyphs. The font is loaded once and cached in a static field shared by all instances, and each
 * constructor applies it after the superclass setup.
 */
package com.brinelio.musicfinderfree.helpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class IconicTextView extends AppCompatTextView {

    public static Typeface iconTypeface = null;

    /**
     * Synchronized so concurrent first calls create only one Typeface; every later call returns
     * the cached instance.
     */
    public static synchronized Typeface loadIconTypeface(Context context) {
        if (iconTypeface == null)
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Material-Design-Iconic-Font.ttf");
        return iconTypeface;
    }

    public final void applyIconTypeface(Context context) {
        this.setTypeface(loadIconTypeface(context));
    }

    public IconicTextView(Context context) {
        super(context);
        applyIconTypeface(context);
    }

    public IconicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIconTypeface(context);
    }

    public IconicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyIconTypeface(context);
    }
}
