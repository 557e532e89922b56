package com.jalrelix.android.commonview.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.jalrelix.android.commonview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel picker. It shows visibleItems items of a WheelViewAdapter with the current one
 * in the middle between two lines; a drag or fling turns the wheel, which then settles on the
 * nearest item, and a tap reports the tapped item to the click listeners.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 200;

    private WheelViewAdapter mAdapter;
    private int mCurrentItem = 0;
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private int mItemHeight = 0;
    /** How far the items are moved from their rest position, in pixels (down is positive). */
    private int mScrollingOffset = 0;
    private boolean mScrolling;
    private boolean mJustifying;
    private int mLastScrollY;

    /** The item views from mFirstItem on, drawn but not attached. */
    private final LinearLayout mItemsLayout;
    private int mFirstItem;
    private final List<View> mRecycledItems = new ArrayList<View>();
    private final List<View> mRecycledEmpty = new ArrayList<View>();

    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final Paint mLinePaint = new Paint();

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mItemHeight = 0;
            requestLayout();
            rebuild();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            int delta = y - mLastScrollY;
            mLastScrollY = y;
            boolean atEnd = delta != 0 && doScroll(delta);
            if (more && !atEnd && !mScroller.isFinished()) {
                ViewCompat.postOnAnimation(WheelView.this, this);
                return;
            }
            mScroller.forceFinished(true);
            if (mJustifying || mScrollingOffset == 0) {
                finishScrolling();
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        mScroller = new Scroller(context);
        mLinePaint.setColor(0xFFE5E5E5);
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                removeCallbacks(mScrollStep);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                doScroll(Math.round(-distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                mJustifying = false;
                mLastScrollY = 0;
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
                ViewCompat.postOnAnimation(WheelView.this, mScrollStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mScrolling) {
                    justify();
                    return true;
                }
                int distance = (int) e.getY() - getHeight() / 2;
                int items = (distance > 0 ? distance + mItemHeight / 2 : distance - mItemHeight / 2) / mItemHeight;
                int index = mCurrentItem + items;
                if (isValidItem(index)) {
                    for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
                        listener.onItemClicked(WheelView.this, index);
                    }
                }
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mItemsLayout.removeAllViews();
        mRecycledItems.clear();
        mRecycledEmpty.clear();
        mDataObserver.onChanged();
    }

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    public void setVisibleItems(int count) {
        mVisibleItems = Math.max(1, count);
        requestLayout();
        rebuild();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        if (mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            mScrollingOffset = 0;
            for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
                listener.onChanged(this, old, index);
            }
            rebuild();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    private boolean isValidItem(int index) {
        return mAdapter != null && index >= 0 && index < mAdapter.getItemsCount();
    }

    /** Measures one item to learn the row height. */
    private void ensureItemHeight() {
        if (mItemHeight > 0 || mAdapter == null || mAdapter.getItemsCount() == 0) {
            return;
        }
        View probe = mAdapter.getItem(0, null, mItemsLayout);
        if (probe != null) {
            probe.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            probe.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mItemHeight = probe.getMeasuredHeight();
            mRecycledItems.add(probe);
        }
        if (mItemHeight <= 0) {
            mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        }
    }

    private static View pop(List<View> views) {
        return views.isEmpty() ? null : views.remove(views.size() - 1);
    }

    /** Refills the item views around the current item and lays them out. */
    private void rebuild() {
        for (int i = 0; i < mItemsLayout.getChildCount(); i++) {
            (isValidItem(mFirstItem + i) ? mRecycledItems : mRecycledEmpty).add(mItemsLayout.getChildAt(i));
        }
        mItemsLayout.removeAllViews();
        ensureItemHeight();
        if (mAdapter != null && mItemHeight > 0) {
            int half = mVisibleItems / 2 + 1;
            mFirstItem = mCurrentItem - half;
            for (int index = mFirstItem; index <= mCurrentItem + half; index++) {
                View view = isValidItem(index) ? mAdapter.getItem(index, pop(mRecycledItems), mItemsLayout)
                        : mAdapter.getEmptyItem(pop(mRecycledEmpty), mItemsLayout);
                if (view == null) {
                    view = new View(getContext());
                }
                mItemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
            }
            if (getWidth() > 0) {
                mItemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mItemsLayout.layout(0, 0, getWidth(), mItemsLayout.getMeasuredHeight());
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ensureItemHeight();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = widthMode == MeasureSpec.UNSPECIFIED
                ? (int) (100 * getResources().getDisplayMetrics().density) : MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = Math.max(mItemHeight, 1) * mVisibleItems;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuild();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAdapter == null || mItemHeight == 0 || mItemsLayout.getChildCount() == 0) {
            return;
        }
        int centerTop = (getHeight() - mItemHeight) / 2;
        int save = canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(0, centerTop - (mCurrentItem - mFirstItem) * mItemHeight + mScrollingOffset);
        mItemsLayout.draw(canvas);
        canvas.restoreToCount(save);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
        canvas.drawLine(0, centerTop + mItemHeight, getWidth(), centerTop + mItemHeight, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mAdapter == null || mItemHeight == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = mGestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && !handled && mScrolling) {
            justify();
        }
        return true;
    }

    /**
     * Moves the wheel by delta pixels, changing the current item every item height. Returns true
     * when it stopped at the first or last item.
     */
    private boolean doScroll(int delta) {
        int count = mAdapter.getItemsCount();
        if (count == 0) {
            return true;
        }
        mScrollingOffset += delta;
        int pos = mCurrentItem - mScrollingOffset / mItemHeight;
        pos = Math.max(0, Math.min(pos, count - 1));
        int offset = mScrollingOffset - (mCurrentItem - pos) * mItemHeight;
        boolean atEnd = false;
        if (pos == 0 && offset > mItemHeight / 2) {
            offset = mItemHeight / 2;
            atEnd = true;
        } else if (pos == count - 1 && offset < -mItemHeight / 2) {
            offset = -mItemHeight / 2;
            atEnd = true;
        }
        setCurrentItem(pos);
        mScrollingOffset = offset;
        invalidate();
        return atEnd;
    }

    /** Settles the wheel on the item nearest the middle. */
    private void justify() {
        int count = mAdapter.getItemsCount();
        int delta;
        if (mScrollingOffset > mItemHeight / 2 && mCurrentItem > 0) {
            delta = mItemHeight - mScrollingOffset;
        } else if (mScrollingOffset < -mItemHeight / 2 && mCurrentItem < count - 1) {
            delta = -mItemHeight - mScrollingOffset;
        } else {
            delta = -mScrollingOffset;
        }
        mJustifying = true;
        mLastScrollY = 0;
        mScroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
        ViewCompat.postOnAnimation(this, mScrollStep);
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        mJustifying = false;
        mScrollingOffset = 0;
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }
}
