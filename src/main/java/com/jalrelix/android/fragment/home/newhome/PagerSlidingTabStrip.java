/*
 * Builds its tabs from the adapter of the ViewPager passed to setViewPager, which must already
 * have an adapter. It then becomes the pager's page listener and forwards every callback to the
 * listener set with setOnPageChangeListener. Scroll callbacks update currentPosition and
 * currentPositionOffset, which onDraw uses to place the indicator and scrollToChild uses to keep
 * the tab in view. Selection callbacks update selectedPosition, which alone decides the text
 * colours.
 */
package com.jalrelix.android.fragment.home.newhome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager. Tapping a tab shows its page; an indicator
 * under the tabs follows the pager and the selected tab's text is coloured. The strip scrolls
 * sideways when the tabs are wider than the screen.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Colours are ARGB with full alpha.
     */
    private static final int TEXT_COLOR = 0xFF666666;
    private static final int SELECTED_TEXT_COLOR = 0xFFFE4C4C;
    private static final int INDICATOR_COLOR = 0xFFFE4C4C;
    private static final int UNDERLINE_COLOR = 0xFFE5E5E5;

    private final LinearLayout tabsContainer;
    private final Paint rectPaint = new Paint();
    private final PageListener pageListener = new PageListener();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int tabCount;
    /**
     * Comes from onPageScrolled: the page at the left edge and how far, from 0 to just under 1,
     * the pager has moved towards the next one.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * Can lag behind currentPosition during a swipe, since it changes only in onPageSelected.
     */
    private int selectedPosition = 0;
    /**
     * Remembers the last target so that repeated scroll callbacks with the same value do not call
     * scrollTo again.
     */
    private int lastScrollX = 0;
    private final int indicatorHeight;
    private final int underlineHeight;
    private final int tabPadding;
    private final int scrollOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab row to at least the strip's width, so a few short tabs still span the
        // whole strip.
        setFillViewport(true);
        // Without this the scroll view would skip onDraw, and neither the underline nor the
        // indicator would be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        float density = getResources().getDisplayMetrics().density;
        // Converts dp to rounded pixels. At density 3 this gives an indicator of 6 px, tab padding
        // of 48 px and a scroll offset of 156 px. The underline is never thinner than 1 px: 0.5 dp
        // at density 1 would round to 0.
        indicatorHeight = (int) (2 * density + 0.5f);
        underlineHeight = Math.max(1, (int) (0.5f * density));
        tabPadding = (int) (16 * density + 0.5f);
        scrollOffset = (int) (52 * density + 0.5f);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rectPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Replaces any listener already on the pager. Other code should listen through this
        // strip's setOnPageChangeListener instead.
        pager.setOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /** Colours the tab of the page on screen, for when no page change will be reported. */
    public void initText() {
        // Before setViewPager there are no tabs, so the call has nothing to colour.
        if (pager != null) {
            selectedPosition = pager.getCurrentItem();
        }
        updateTabStyles();
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A null title becomes an empty tab, so every page still gets a tab.
            addTab(i, title == null ? "" : title.toString());
        }
        // The indicator and the selected colour both start at the pager's current page.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        updateTabStyles();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager then reports the scroll and the selection back through PageListener,
                // which moves the indicator and recolours the tabs.
                pager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == selectedPosition ? SELECTED_TEXT_COLOR : TEXT_COLOR);
        }
    }

    private void scrollToChild(int position, int offset) {
        // Guards against scroll callbacks that arrive before the tabs exist.
        if (tabCount == 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        // The target is the tab's left edge plus the pixels already swiped, less scrollOffset so
        // that part of the previous tab stays visible. For example, a tab whose left edge is at
        // 400 px with no offset scrolls to 244 at density 3. Only the very first position with no
        // offset scrolls to exactly 0. HorizontalScrollView clamps the result to its range.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing in the layout editor and before any tab exists.
        if (isInEditMode() || tabCount == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        int height = getHeight();
        rectPaint.setColor(UNDERLINE_COLOR);
        // The grey underline spans the whole tab row, not just the visible part.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // The indicator slides from the current tab towards the next one as the page moves.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // Interpolates between the two tabs. With the current tab at 0–100, the next at 100–260
        // and an offset of 0.5, the line runs from 50 to 180.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        rectPaint.setColor(INDICATOR_COLOR);
        // Inset by tabPadding on each side so the line sits under the text. In the example above
        // at density 3, it runs from 98 to 132.
        canvas.drawRect(lineLeft + tabPadding, height - indicatorHeight, lineRight - tabPadding, height, rectPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (position < tabsContainer.getChildCount()) {
                // The pixel offset is the swiped fraction of the current tab's width, so the row
                // slides in step with the page.
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // When the swipe settles, the row snaps to the final page with no offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Text colour changes only on selection, not while the finger is still dragging.
            selectedPosition = position;
            updateTabStyles();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
