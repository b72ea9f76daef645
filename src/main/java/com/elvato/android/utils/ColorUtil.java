package com.elvato.android.utils;

import android.graphics.Color;

public class ColorUtil {

    /**
     * Reads "#RRGGBB" or "#RRGGBBAA" (the '#' is optional). RGBA is turned into the ARGB order
     * Color.parseColor expects. Throws IllegalArgumentException on other text.
     */
    public static int colorStr2ColorInt(String colorStr) {
        String hex = colorStr.startsWith("#") ? colorStr.substring(1) : colorStr;
        if (hex.length() == 8) {
            hex = hex.substring(6, 8) + hex.substring(0, 6);
        }
        return Color.parseColor("#" + hex);
    }

    /**
     * Gray level 0-255 of the color, ignoring alpha.
     */
    public static int rgb2Gray(int color) {
        return (int) (0.21 * Color.red(color) + 0.72 * Color.green(color) + 0.07 * Color.blue(color));
    }
}
