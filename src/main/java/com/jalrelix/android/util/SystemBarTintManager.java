/*
 * Adds a full-width view to the window's decor view, pinned to the top and sized from the
 * platform's status_bar_height dimension. The view starts hidden, and the two setters change its
 * visibility and its colour.
 */
package com.jalrelix.android.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar: a view of the status bar's height is laid
 * over the top of the window's decor view.
 */
public class SystemBarTintManager {

    private final View mStatusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int height = 0;
        // If the platform has no such dimension the id is 0, and the view stays 0 px tall.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = activity.getResources().getDimensionPixelSize(resId);
        }
        mStatusBarTintView = new View(activity);
        // The decor view is a FrameLayout, so these parameters with TOP gravity place the view
        // along the top edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.TOP;
        mStatusBarTintView.setLayoutParams(params);
        mStatusBarTintView.setVisibility(View.GONE);
        // Added last, the view draws above the content already in the decor view.
        decorView.addView(mStatusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setTintColor(int color) {
        mStatusBarTintView.setBackgroundColor(color);
    }
}
