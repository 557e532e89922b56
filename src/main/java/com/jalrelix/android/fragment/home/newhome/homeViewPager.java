package com.jalrelix.android.fragment.home.newhome;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the home screen's scene lists.
 */
public class homeViewPager extends ViewPager {

    public homeViewPager(Context context) {
        super(context);
    }

    public homeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
