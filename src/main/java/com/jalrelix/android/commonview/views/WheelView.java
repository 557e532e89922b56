package com.jalrelix.android.commonview.views;

import android.content.Context;
import android.view.View;

/**
 * A vertical wheel picker, as the wheel listeners and AuthenticationActivity name it. Nothing
 * creates one, so it has no drawing, scrolling or listeners of its own.
 */
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }
}
