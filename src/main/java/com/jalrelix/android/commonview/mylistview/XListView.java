/*
 * Touch moves drive both features. onTouchEvent grows the header's content height while the list
 * is at its top; on release it either starts a refresh past the threshold or animates back through
 * a Scroller, which computeScroll applies frame by frame. Load-more is guarded by mEnablePullLoad
 * and mPullLoading, so only one request runs at a time. Callers drive the cycle: enable the
 * features with setPullRefreshEnable and setPullLoadEnable, set the listener, and call stopRefresh
 * or stopLoadMore when data returns. A caller's scroll listener is forwarded to, so the list keeps
 * its own bottom check.
 */
package com.jalrelix.android.commonview.mylistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.jalrelix.android.R;

/**
 * A ListView with pull-down refresh and load-more. Its header (list position 0) holds the refresh
 * area, which grows as the user pulls down, and a thin top line. Its footer holds the empty-state
 * text and image (so they show below any header a screen adds) and the load-more row, which
 * loads when tapped, when the list comes to rest at the bottom, or when pulled up at the bottom.
 * Both are built in code.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Called from the touch, scroll and click handlers and from startAutoRefresh; each call must
	 * be ended by the caller with stopRefresh or stopLoadMore.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * States change only the hint text and the spinner's visibility; setFooterState is only ever
	 * given NORMAL or LOADING, so READY is used by the header alone.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	private static final int SCROLL_DURATION = 300;
	/** The refresh area grows by the finger distance divided by this. */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	/**
	 * The caller's listener; the list stays registered with super as the real one, so its
	 * idle-at-bottom check always runs.
	 */
	private OnScrollListener mScrollListener;
	private Scroller mScroller;
	/**
	 * Kept to count data rows without the header and footer, which the list's own getCount()
	 * includes.
	 */
	private ListAdapter mAdapter;

	/**
	 * Its layout height is the visible refresh height; it starts at 0, so only the line shows.
	 */
	private LinearLayout mHeaderContent;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private View mHeadLine;
	/** Pulled height past which a release refreshes; also the height shown while refreshing. */
	private int mHeaderContentHeight;
	private boolean mEnablePullRefresh = false;
	/**
	 * True from startRefresh or startAutoRefresh until stopRefresh or disabling; while true, drags
	 * don't move the header and a reset returns it to full height.
	 */
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	/**
	 * Guards the single addFooterView call across repeated setAdapter calls.
	 */
	private boolean mFooterAdded = false;
	private boolean mEnablePullLoad = false;
	/**
	 * True while a load-more is in progress; blocks further loads until stopLoadMore or
	 * setPullLoadEnable clears it.
	 */
	private boolean mPullLoading = false;

	private LinearLayout mEmptyLayout;
	private ImageView mEmptyImage;
	private TextView mEmptyText;
	private String mEmptyString = "";
	private int mEmptyImageId = 0;
	private boolean mHomeEmpty = false;

	/**
	 * -1 marks that no gesture has been seen; when a down was missed, ACTION_MOVE takes its first
	 * position from the event.
	 */
	private float mLastY = -1;
	private float mDownY = -1;
	private boolean mPullingHeader = false;
	/**
	 * Upward drag in pixels that a release at the bottom must exceed to load more.
	 */
	private int mLoadMoreDistance;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Registers this list as the real scroll listener with super, because the setOnScrollListener
	 * override only stores the caller's listener.
	 */
	private void init(Context context) {
		mScroller = new Scroller(context);
		super.setOnScrollListener(this);
		// 60dp is the row height, the release threshold and the refreshing height at once; at
		// density 2 that is 120 px.
		mHeaderContentHeight = dp(60);
		mLoadMoreDistance = dp(50);

		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.BOTTOM);
		// Starts at height 0 while the row inside keeps its full height; bottom gravity aligns the
		// row to the bottom edge, so pulling reveals it from its bottom up.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		LinearLayout headerRow = new LinearLayout(context);
		headerRow.setGravity(Gravity.CENTER);
		mHeaderContent.addView(headerRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				mHeaderContentHeight));
		mHeaderProgress = new ProgressBar(context);
		mHeaderProgress.setVisibility(View.GONE);
		headerRow.addView(mHeaderProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
		mHeaderHint = newHint(context);
		headerRow.addView(mHeaderHint);
		mHeadLine = new View(context);
		mHeadLine.setBackgroundColor(0xFFE5E5E5);
		// The 1px line sits below the refresh area, so it stays visible at height 0 until
		// dismissHeadLine hides it.
		header.addView(mHeadLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		setHeaderState(STATE_NORMAL);
		// Added as not selectable and with no data, so a tap on it is not an item click; it takes
		// list position 0.
		addHeaderView(header, null, false);

		// Built here but added in setAdapter, so it lands after the adapter's rows.
		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.VERTICAL);
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mEmptyLayout = new LinearLayout(context);
		mEmptyLayout.setOrientation(LinearLayout.VERTICAL);
		mEmptyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mEmptyLayout.setVisibility(View.GONE);
		mFooterView.addView(mEmptyLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mEmptyImage = new ImageView(context);
		mEmptyLayout.addView(mEmptyImage);
		mEmptyText = newHint(context);
		mEmptyText.setGravity(Gravity.CENTER);
		mEmptyText.setPadding(dp(20), dp(12), dp(20), dp(12));
		mEmptyLayout.addView(mEmptyText);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		// The load-more row stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				dp(50)));
		mFooterProgress = new ProgressBar(context);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
		mFooterHint = newHint(context);
		mFooterContent.addView(mFooterHint);
		setFooterState(STATE_NORMAL);
	}

	private TextView newHint(Context context) {
		TextView text = new TextView(context);
		text.setTextColor(Color.GRAY);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setPadding(dp(8), 0, dp(8), 0);
		return text;
	}

	/**
	 * Rounds to the nearest pixel: 50dp at density 0.75 is 37.5, and adding 0.5 gives 38.
	 */
	private int dp(float value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		// The footer goes in once, after the first adapter, so it stays below every row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		// A second call swaps the adapter but leaves the one footer in place.
		super.setAdapter(adapter);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the caller's listener instead of replacing this list as super's listener;
		// onScroll and onScrollStateChanged forward to it.
		mScrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * Disabling also cancels any refresh in progress and snaps the header shut at once, with no
	 * slide.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			mPullRefreshing = false;
			mScroller.forceFinished(true);
			setVisibleHeight(0);
			setHeaderState(STATE_NORMAL);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Cleared in both branches, so a load in progress is forgotten and its later stopLoadMore
		// has no effect.
		mPullLoading = false;
		if (enable) {
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			// The whole footer, empty view included, becomes the tap target for loading more.
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			// setOnClickListener(null) leaves the view clickable, so clickable is cleared
			// separately.
			mFooterView.setClickable(false);
		}
	}

	/**
	 * Shows the refreshing state. With notify the listener's onRefresh is called; without it the
	 * caller loads the data itself. stopRefresh ends the state.
	 */
	public void startAutoRefresh(boolean notify) {
		// With pull refresh disabled only the notify part runs, so the listener can be told to
		// refresh with no header shown.
		if (mEnablePullRefresh) {
			mPullRefreshing = true;
			setHeaderState(STATE_LOADING);
			int height = getVisibleHeight();
			// Slides from the current height to the full height over 300 ms; from a closed header
			// that covers all of mHeaderContentHeight.
			mScroller.startScroll(0, height, 0, mHeaderContentHeight - height, SCROLL_DURATION);
			invalidate();
		}
		if (notify && mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	public void stopRefresh() {
		// Has no effect unless a refresh is running, so an extra call changes nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// mPullRefreshing is cleared first, so resetHeaderHeight slides to 0 rather than back
			// to full height.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		// Has no effect when no load is in progress, including after setPullLoadEnable cleared the
		// flag.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * Resets only the footer text and spinner; mPullLoading is left as it is, so loads stay
	 * blocked until stopLoadMore.
	 */
	public void setFootHintTextNormal() {
		setFooterState(STATE_NORMAL);
	}

	public void dismissHeadLine() {
		mHeadLine.setVisibility(View.GONE);
	}

	public void setEmptyString(String emptyString) {
		mEmptyString = emptyString == null ? "" : emptyString;
	}

	public void setEmptyImageId(int emptyImageId) {
		// 0 means no image, and showEmpty then hides the image view.
		mEmptyImageId = emptyImageId;
	}

	/** The home lists sit under a banner, so their empty state keeps a smaller top gap. */
	public void setHomeEmpty(boolean homeEmpty) {
		mHomeEmpty = homeEmpty;
	}

	/** Shows the empty text and image when the adapter has no rows, and hides them otherwise. */
	public void updateEmptyHeaderViewWithImage() {
		// Counts only adapter rows, so the header and footer never make the list look non-empty.
		if (getDataCount() == 0) {
			showEmpty(mEmptyString);
		} else {
			dismissEmptyView();
		}
	}

	/** Like updateEmptyHeaderViewWithImage, with the no-network text. */
	public void updateOnNetworkEmptyHeaderViewWithImage() {
		if (getDataCount() == 0) {
			// Reads the text from resources each time, so the no-network text ignores
			// setEmptyString.
			showEmpty(getContext().getString(R.string.no_net_tip));
		} else {
			dismissEmptyView();
		}
	}

	public void dismissEmptyView() {
		mEmptyLayout.setVisibility(View.GONE);
	}

	private void showEmpty(String text) {
		mEmptyText.setText(text);
		if (mEmptyImageId != 0) {
			mEmptyImage.setImageResource(mEmptyImageId);
			mEmptyImage.setVisibility(View.VISIBLE);
		} else {
			mEmptyImage.setVisibility(View.GONE);
		}
		// The top gap is 40dp for home lists and 80dp otherwise, with 20dp below; at density 2 the
		// top is 80 or 160 px.
		mEmptyLayout.setPadding(0, mHomeEmpty ? dp(40) : dp(80), 0, dp(20));
		mEmptyLayout.setVisibility(View.VISIBLE);
	}

	private int getDataCount() {
		// No adapter counts as empty, which shows the empty view.
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private void setHeaderState(int state) {
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_LOADING) {
			mHeaderHint.setText("正在刷新...");
		} else if (state == STATE_READY) {
			mHeaderHint.setText("松开立即刷新");
		} else {
			mHeaderHint.setText("下拉刷新");
		}
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setText(state == STATE_LOADING ? "正在加载..." : "查看更多");
	}

	/**
	 * Reads the layout value, so it reflects setVisibleHeight at once without waiting for a layout
	 * pass.
	 */
	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped at 0, so an upward drag that overshoots closes the header instead of going
		// negative.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The cast truncates: a 5px finger move gives 5 / 1.8 = 2.77, which adds 2 px, and moves
		// that give under 1 px add nothing.
		setVisibleHeight((int) delta + getVisibleHeight());
		if (!mPullRefreshing) {
			// A release is armed only above the threshold: 61dp shows the release text, while
			// exactly 60dp still shows the pull text.
			setHeaderState(getVisibleHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps position 0 in view so the growing header is not scrolled off.
		setSelection(0);
	}

	/** Slides the refresh area back: to its full height while refreshing, else closed. */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		// A closed header is left closed, even if a refresh is running.
		if (height == 0) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderContentHeight : 0;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void startRefresh() {
		// Reached only from a release past the threshold; onTouchEvent then slides the header back
		// to full height.
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// One load at a time: taps, idle scrolls or pulls that arrive while loading are dropped.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private boolean isAtTop() {
		// Also true with no children, so an empty list can still be pulled; otherwise the first
		// child must not be scrolled above the top padding.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	private boolean isAtBottom() {
		// Uses the list's own count, footer included, so it is the footer row that must be in
		// view.
		return getCount() > 0 && getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen coordinates, so the deltas are not affected by the list moving under
				// the finger.
				mLastY = ev.getRawY();
				mDownY = mLastY;
				mPullingHeader = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY == -1) {
					mLastY = ev.getRawY();
					mDownY = mLastY;
				}
				// A per-event delta: a finger moving from 400 to 436 gives 36, which grows the
				// header by 36 / 1.8 = 20 px.
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// Once the header is open, upward moves shrink it too; a fresh upward drag on a
				// closed header falls through to normal scrolling.
				if (mEnablePullRefresh && !mPullRefreshing && isAtTop()
						&& (getVisibleHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
					mPullingHeader = true;
					// Consumed, so the list itself doesn't scroll while the header resizes.
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Positive when the finger ends higher than it started: down at 800 and up at 700
				// gives 100.
				float dragged = mDownY - ev.getRawY();
				mLastY = -1;
				if (mPullingHeader) {
					mPullingHeader = false;
					// A cancel never refreshes, and neither does a release at exactly the
					// threshold.
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && getVisibleHeight() > mHeaderContentHeight) {
						startRefresh();
					}
					// Slides to full height if the refresh has just started; otherwise it closes
					// the header.
					resetHeaderHeight();
					// The list saw a press but no drag: cancel it so no row takes the release as a tap.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				// Needs an upward drag of more than 50dp (100 px at density 2) that ends with the
				// footer in view; the release still goes on to the list's own handling.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && dragged > mLoadMoreDistance && isAtBottom()) {
					startLoadMore();
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Applies each frame's interpolated height, and postInvalidate keeps frames coming
			// until the scroller reports it is done.
			setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Coming to rest with the footer visible and some data present loads more; startLoadMore
		// still drops the request when load-more is disabled or already running.
		if (scrollState == SCROLL_STATE_IDLE && getDataCount() > 0 && isAtBottom()) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
