/*
 * Draws a track circle and over it an arc that sweeps clockwise from the top by progress / max of
 * 360 degrees, both stroked with the same paint; the ring is inset by half its stroke width so it
 * is not clipped at the view's edge.
 */
package com.jalrelix.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max (progress above max
 * shows a full ring).
 */
public class RoundProgressBar extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mMax = 100;
	private int mProgress = 0;
	/**
	 * Three density-independent pixels: 6 px at density 2.
	 */
	private final float mRingWidth;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRingWidth = 3 * getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRingWidth);
	}

	/**
	 * Values of 0 or below are ignored, which also keeps onDraw from dividing by zero;
	 * postInvalidate lets these setters be called from any thread.
	 */
	public synchronized void setMax(int max) {
		if (max > 0) {
			mMax = max;
			postInvalidate();
		}
	}

	public synchronized void setProgress(int progress) {
		mProgress = Math.max(0, progress);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Example: in a 100 by 100 view with a 6 px ring the radius is 47, so the stroke covers 44
		// to 50 from the centre.
		float radius = Math.min(cx, cy) - mRingWidth / 2;
		if (radius <= 0) {
			return;
		}
		mPaint.setColor(0xFFE5E5E5);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setColor(0xFFFE4C4C);
		// -90 degrees is the top, since 0 points right; progress 30 of 120 sweeps 90 degrees, to
		// the right-hand side.
		canvas.drawArc(mOval, -90, 360f * Math.min(mProgress, mMax) / mMax, false, mPaint);
	}
}
