package com.telrevan.filetransfer.fmanager.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Loads a font from assets/fonts and sets it on every TextView under a view.
 */
public class FontHelper {

    private final Typeface typeface;

    public FontHelper(Context context, String fontName) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }

    /** Applies the font to the view and, for a group, to all its descendants; returns this helper. */
    public FontHelper applyFont(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(typeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                applyFont(group.getChildAt(i));
        }
        return this;
    }
}
