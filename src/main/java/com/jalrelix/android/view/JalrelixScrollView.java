/*
 * A horizontal scroll view that, once scrolled to an edge, lets its single child be dragged past
 * that edge by half the finger distance and animates it back on release. onLayout records the
 * child's rest rectangle, dispatchTouchEvent offsets the child from that rectangle during a drag,
 * and boundBack restores it. isMoved links these steps so the rebound runs only after a real
 * shift.
 */
package com.jalrelix.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

public class JalrelixScrollView extends HorizontalScrollView {
	private static final String TAG = "ReboundScrollView";
	/** 回弹动画时长，ms */
	private static final int ANIM_TIME = 300;

	/** 滚动的视图,即HorizontalScrollView中的唯一子View */
	private View contentView;
	/** 手指按下时的x坐标 */
	private float startX;
	/** 用于记录正常的布局位置 */
	private Rect originalRect = new Rect();

	/** 是否可以进行向右的滚动 */
	private boolean canPullRight = false;
	/** 是否可以进行向左的滚动 */
	private boolean canPullLeft = false;

	/** 手指移动的位移处理大小 */
	private static final float MOVE_FACTOR = 0.5f;
	/** 是否移动了布局 */
	private boolean isMoved = false;

	public JalrelixScrollView(Context context) {
		super(context);
	}

	public JalrelixScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first child is used; if there is none, contentView stays null and every touch
		// goes straight to super.
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (contentView == null) {
			return;
		}
		// Recorded after every layout so that drags and rebounds are measured from the current
		// rest position.
		originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
				contentView.getBottom());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (contentView == null) {
			return super.dispatchTouchEvent(event);
		}

		// A touch at or beyond either side edge ends the gesture: the child rebounds if it was
		// shifted, and the event is consumed without reaching super.
		boolean toStop = event.getX() >= getWidth() || event.getX() <= 0;
		if (toStop) {
			if (isMoved) {		// 根据isMoved判断，防止滑动没有移动却加载了动画
				boundBack();
			}
			return true;
		}
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				canPullRight = isCanPullRight(); // 判断能否进行右移
				canPullLeft = isCanPullLeft(); // 判断能否进行左移
				startX = event.getX();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (canPullRight || canPullLeft) {
					// Example: a 101 px finger move gives deltaX 101, then the compound multiply
					// truncates 50.5 to 50, so the child shifts by 50 px.
					int deltaX = (int) (event.getX() - startX);
					deltaX *= MOVE_FACTOR; // 滚动阻尼
					contentView.layout(originalRect.left + deltaX, originalRect.top, originalRect.right + deltaX,
							originalRect.bottom);

					isMoved = true; // 标记移动了布局
				} else { // 重新记录起点并判断能否移动
					// Re-anchoring here means a drag that reaches an edge mid-gesture measures its
					// offset from that point, not from the touch-down.
					startX = event.getX();
					canPullRight = isCanPullRight();
					canPullLeft = isCanPullLeft();
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boundBack(); // 开启回弹动画
				break;
			default: {
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 回弹动画
	 */
	private void boundBack() {
		if (!isMoved) {
			return; // 如果没有移动布局，则跳过执行
		}
		// The deltas are the child's current left and its rest left, relative to the rest position
		// the next line lays out: with left 50 and rest 0, the child is drawn 50 px to the right
		// and slides back to 0.
		TranslateAnimation anim = new TranslateAnimation(contentView.getLeft(), originalRect.left, 0, 0);
		anim.setDuration(ANIM_TIME);
		contentView.startAnimation(anim);
		contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
		canPullRight = false;
		canPullLeft = false;
		isMoved = false;
	}

	/**
	 * 判断是否能进行向右的滚动
	 */
	private boolean isCanPullRight() {
		// True at the left start, or when the child is narrower than the viewport width plus the
		// scroll offset.
		return getScrollX() == 0 || contentView.getWidth() < getWidth() + getScrollX();
	}

	/**
	 * 判断是否能进行左移
	 */
	private boolean isCanPullLeft() {
		// True once scrolled to the right end: a child of 500, a view of 300 and scrollX 200 give
		// 500 <= 500.
		return contentView.getWidth() <= getWidth() + getScrollX();
	}

}
