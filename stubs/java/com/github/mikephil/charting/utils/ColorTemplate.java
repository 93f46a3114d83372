// Stand-in for MPAndroidChart's ColorTemplate: colour helpers.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /** The colour given to a legend entry that has no swatch (the data set's own label). */
    public static final int COLOR_SKIP = 0x00112234;

    /** "#RRGGBB" to an opaque colour int. */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        return Color.rgb((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
    }
}
