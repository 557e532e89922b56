/*
 * Lazily created singleton that reports the pixel width and height of the default display of
 * whichever Activity was last passed to setActivity.
 */
package com.jalrelix.android.util;

import android.app.Activity;
import android.view.Display;

public class WindowStatusUtil {
    private static WindowStatusUtil instance;
    Activity activity;
    public void setActivity(Activity activity){
        this.activity = activity;
    }

    private WindowStatusUtil() {
    }

    public static WindowStatusUtil getInstance() {
        if (instance == null) {
            instance = new WindowStatusUtil();
        }
        return instance;
    }

    /**
     * setActivity must have been called first, or the activity dereference throws
     * NullPointerException; a null Display yields 0.
     */
    @SuppressWarnings("deprecation")
    public int getWindowWidth() {
        Display dis = activity.getWindowManager().getDefaultDisplay();
        if (dis != null) {
            return dis.getWidth();
        }
        return 0;
    }

    @SuppressWarnings("deprecation")
    public int getWindowHeight() {
        Display dis = activity.getWindowManager().getDefaultDisplay();
        if (dis != null) {
            return dis.getHeight();
        }
        return 0;
    }

}
