package com.jalrelix.android.fragment.home.newhome;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tells ScrollableLayout whether the scrollable view of the page on screen is at its top.
 */
public class ScrollableHelper {

    public interface ScrollableContainer {
        View getScrollableView();
    }

    private ScrollableContainer mCurrentScrollableContainer;

    public void setCurrentScrollableContainer(ScrollableContainer scrollableContainer) {
        this.mCurrentScrollableContainer = scrollableContainer;
    }

    private View getScrollableView() {
        return mCurrentScrollableContainer == null ? null : mCurrentScrollableContainer.getScrollableView();
    }

    /** True when the page's view is at its top, or there is no view yet. */
    public boolean isTop() {
        View view = getScrollableView();
        if (view == null) {
            return true;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            if (list.getFirstVisiblePosition() != 0) {
                return false;
            }
            View first = list.getChildAt(0);
            return first == null || first.getTop() >= list.getPaddingTop();
        }
        return !view.canScrollVertically(-1);
    }

    public boolean canScrollDown() {
        View view = getScrollableView();
        return view != null && view.canScrollVertically(1);
    }
}
