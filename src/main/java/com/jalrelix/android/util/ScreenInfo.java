package com.jalrelix.android.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The display size of the activity's window, read once at construction.
 */
public class ScreenInfo {

    private final int width;

    public ScreenInfo(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
    }

    /** Width in pixels. */
    public int getWidth() {
        return width;
    }
}
