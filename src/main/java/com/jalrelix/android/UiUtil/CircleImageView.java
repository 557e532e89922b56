/*
 * Clips an ImageView's normal drawing to the largest circle that fits inside its padding, so
 * whatever image it shows comes out round. The constructors pick center-crop unless the layout
 * already sets a scale type.
 */
package com.jalrelix.android.UiUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a circle (avatars). Without a scaleType in the layout it crops to
 * fill the circle.
 */
public class CircleImageView extends ImageView {

	/**
	 * Reused on every draw and rebuilt from the current size each time, so no Path is allocated
	 * per frame.
	 */
	private final Path mClipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		// With no room left inside the padding, nothing is drawn, not even an unclipped image.
		if (w <= 0 || h <= 0) {
			return;
		}
		mClipPath.reset();
		// The radius is half the shorter side. A 100 by 60 content box with no padding gives
		// radius 30, centred at (50, 30).
		mClipPath.addCircle(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		// Restoring to the saved count drops the clip, so drawing after the image is not cut to
		// the circle.
		canvas.restoreToCount(save);
	}
}
