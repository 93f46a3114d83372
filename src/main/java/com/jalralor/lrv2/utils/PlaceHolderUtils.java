/*
 * Builds TextDrawable placeholder images that show the given name as text, in one of two shapes
 * and color schemes.
 */
package com.jalralor.lrv2.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.jalralor.lrv2.R;

public class PlaceHolderUtils {

    /**
     * Gives a round drawable filled with the app's orange color resource; it needs the Context to
     * resolve that color.
     */
    public static TextDrawable getPlaceHolderDrawableFromExhibitorName(Context context, String name) {
        ColorGenerator generator = ColorGenerator.Companion.getMATERIAL();
        int color = generator.getRandomColor();

        return TextDrawable.builder()
                .beginConfig()
                .endConfig()
                .round()
                .build(name, ContextCompat.getColor(context, R.color.color_eshow_orange));
    }

    /**
     * Gives a rectangular drawable filled with a random color from the Material palette, so
     * repeated calls for the same name may get different colors.
     */
    public static TextDrawable getPlaceHolderDrawableFromExhibitorName(String name) {
        ColorGenerator generator = ColorGenerator.Companion.getMATERIAL();
        int color = generator.getRandomColor();

        return TextDrawable.builder()
                .beginConfig()
                .endConfig()
                .rect()
                .build(name, color);
    }
}
