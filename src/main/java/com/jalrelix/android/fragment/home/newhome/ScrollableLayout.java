/*
 * Measures itself so that its content is the header's height taller than the layout, and keeps its
 * vertical scroll between 0 and that height through scrollTo. dispatchTouchEvent decides, move by
 * move, whether a vertical drag moves this layout or goes to its children. Children get a cancel
 * when the layout takes a drag over, and a fresh down when they get it back. The helper must be
 * given the current page's scroll container through getHelper; without one isTop reports true.
 * Releases fling through the Scroller and computeScroll, and every scroll change is reported to
 * the OnScrollListener.
 */
package com.jalrelix.android.fragment.home.newhome;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical layout of a header (first child), optional fixed rows (the tab strip) and a pager
 * (last child). The pager is as tall as the layout minus the fixed rows, so the header can scroll
 * away above it. Dragging up first scrolls the header away, then the page's list; dragging down
 * first scrolls the list back to its top (see ScrollableHelper), then brings the header back.
 */
public class ScrollableLayout extends LinearLayout {

    /**
     * Receives the current scroll and the maximum, so a listener can, for example, fade the header
     * as currentY approaches maxY.
     */
    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    private final ScrollableHelper mHelper = new ScrollableHelper();
    private OnScrollListener onScrollListener;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    /**
     * All three values are scaled to the device by ViewConfiguration.
     */
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    /** Height of the header: how far the layout can scroll. */
    private int mMaxY = 0;

    /**
     * Per-gesture state, reset on each ACTION_DOWN. The axis is fixed once per gesture, and a
     * horizontal gesture is left entirely to the children, such as a pager swipe.
     */
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mVerticalDrag;
    private boolean mHorizontalDrag;
    /** True while this layout owns the drag and the children were sent a cancel. */
    private boolean mDragging;

    public ScrollableLayout(Context context) {
        super(context);
        init(context);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScrollableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public ScrollableHelper getHelper() {
        return mHelper;
    }

    /** True when the header is fully shown and the page's list is at its top. */
    public boolean canPtr() {
        return getScrollY() == 0 && mHelper.isTop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        // With fewer than two children there is no header-and-pager split, so the layout measures
        // as a plain LinearLayout.
        if (count < 2) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = MeasureSpec.getSize(heightMeasureSpec);
        View header = getChildAt(0);
        // An UNSPECIFIED height lets the header take its natural height whatever the screen size.
        measureChildWithMargins(header, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
        mMaxY = header.getVisibility() == GONE ? 0 : header.getMeasuredHeight();
        // Lays children out in the layout height plus the header height. A 1000 px layout with a
        // 300 px header gets 1300 px of content.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + mMaxY, MeasureSpec.EXACTLY));
        // The last child takes what the rows between header and it leave of one screen.
        int fixed = 0;
        for (int i = 1; i < count - 1; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                fixed += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }
        View last = getChildAt(count - 1);
        LayoutParams lp = (LayoutParams) last.getLayoutParams();
        // With a height of 1000, a 120 px tab strip and no margins, the pager gets 880 px, exactly
        // filling the screen once the header has scrolled away. The result is never negative, so
        // the measure spec stays valid.
        int lastHeight = Math.max(0, height - fixed - lp.topMargin - lp.bottomMargin);
        // Keeps the width from the pass above and fixes only the height.
        last.measure(MeasureSpec.makeMeasureSpec(last.getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(lastHeight, MeasureSpec.EXACTLY));
        // Reports the spec height rather than the taller content; the extra part is reached by
        // scrolling.
        setMeasuredDimension(getMeasuredWidth(), height);
        // When the header has become shorter, the old scroll would overshoot, so it is pulled back
        // to the new maximum.
        if (getScrollY() > mMaxY) {
            scrollTo(0, mMaxY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any fling that is still running.
                mScroller.forceFinished(true);
                mDownX = x;
                mDownY = y;
                mLastY = y;
                mVerticalDrag = false;
                mHorizontalDrag = false;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mVerticalDrag && !mHorizontalDrag) {
                    float dx = Math.abs(x - mDownX);
                    float dy = Math.abs(y - mDownY);
                    // The axis is fixed only once the slop is crossed on the dominant axis; an
                    // equal move decides nothing yet.
                    if (dy > mTouchSlop && dy > dx) {
                        mVerticalDrag = true;
                    } else if (dx > mTouchSlop && dx > dy) {
                        mHorizontalDrag = true;
                    }
                }
                if (mVerticalDrag) {
                    // A positive delta means the finger moved up and the content should scroll up.
                    // Subtracting only the rounded delta keeps the fractional rest. For example,
                    // mLastY 500 and y 497.4 give delta 3 and mLastY 497, so rounding error never
                    // builds up.
                    int delta = Math.round(mLastY - y);
                    mLastY -= delta;
                    int scrollY = getScrollY();
                    // The layout takes an upward drag while the header is still partly shown, and
                    // a downward drag while the header is partly hidden and the list is at its
                    // top. A zero delta keeps the current owner.
                    boolean take = delta == 0 ? mDragging
                            : (delta > 0 && scrollY < mMaxY) || (delta < 0 && scrollY > 0 && mHelper.isTop());
                    if (take) {
                        scrollTo(0, scrollY + delta);
                        if (!mDragging) {
                            mDragging = true;
                            // The cancel makes the list drop its own press and scroll while the
                            // layout moves.
                            sendToChildren(ev, MotionEvent.ACTION_CANCEL);
                        }
                        // Returning here keeps the move from the children.
                        return true;
                    }
                    if (mDragging) {
                        // The header is done: the list gets the rest of the drag as a new press.
                        mDragging = false;
                        // The event then also continues to the children below, so the list scrolls
                        // from this point on.
                        sendToChildren(ev, MotionEvent.ACTION_DOWN);
                    }
                } else {
                    // Tracks the finger until the axis is fixed, so movement inside the slop is
                    // not applied as one jump when the drag turns vertical.
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Velocity is in pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocityY = (int) mVelocityTracker.getYVelocity();
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(velocityY) > mMinimumVelocity) {
                        // The finger velocity is negated: an upward flick has a negative y
                        // velocity and must raise scrollY. The fling is bounded to 0..mMaxY.
                        mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, mMaxY);
                        postInvalidate();
                    }
                    recycleVelocityTracker();
                    // The children were already cancelled, so the release is consumed here.
                    return true;
                }
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void sendToChildren(MotionEvent ev, int action) {
        // Works on a copy so the original event keeps its action; the copy is recycled after
        // dispatch.
        MotionEvent copy = MotionEvent.obtain(ev);
        copy.setAction(action);
        super.dispatchTouchEvent(copy);
        copy.recycle();
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // Runs once per frame while a fling is active, each frame posting the next.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll path, whether drag, fling or measure, is clamped here to 0..mMaxY.
        super.scrollTo(x, Math.max(0, Math.min(y, mMaxY)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(t, mMaxY);
        }
    }

    /** Lets a SwipeRefreshLayout around this layout pull only when canPtr() holds. */
    @Override
    public boolean canScrollVertically(int direction) {
        if (direction < 0) {
            return getScrollY() > 0 || !mHelper.isTop();
        }
        // Downward content scrolling is possible while the header is not fully hidden or the list
        // can still scroll down.
        return getScrollY() < mMaxY || mHelper.canScrollDown();
    }
}
