package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * Returns WHITE for a dark colour and BLACK for a light one, by perceived brightness.
     */
    public static int getContrastColor(int color) {
        // For example, #1565C0 gives 0.299*21 + 0.587*101 + 0.114*192 ≈ 87.5, below 128, so WHITE;
        // #FFEB3B gives about 220.9, so BLACK.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
