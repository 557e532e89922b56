/*
 * Keeps three matrices: a base matrix that fits and centres the picture in the view, a
 * supplementary matrix holding the user's zoom and pan, and their product, which is what the
 * ImageView draws. Each gesture edits only the supplementary matrix and then calls
 * checkAndDisplayMatrix, which clamps the picture to the view and pushes the product to the
 * ImageView. A new picture or a change in view size rebuilds the base and resets the supplementary
 * matrix, so the zoom is lost. getScale reads the supplementary matrix, so 1 means fitted.
 */
package com.jalrelix.android.view;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted and centred, pinch zooms between 1x and 3x,
 * a double tap toggles 2x, a drag pans the zoomed picture, and a single tap and a long press go to
 * their listeners. While the zoomed picture can still pan sideways the parent (a ViewPager) does
 * not take the drag.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 2f;
	private static final float MAX_SCALE = 3f;
	private static final int ZOOM_DURATION = 200;

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * Only uniform scales and translations are applied here, so its x scale is the whole zoom.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Reused on every call to avoid allocating; a caller holding the returned matrix sees it
	 * change on the next call.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
	private OnViewTapListener mViewTapListener;
	private View.OnLongClickListener mLongClickListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		// PhotoView has not yet assigned its attacher field while this constructor runs, so this
		// call reaches ImageView.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// Example: at scale 2.5 a factor of 1.4 asks for 3.5, clamped to 3, so the
						// matrix is scaled by 3 / 2.5 = 1.2 around the fingers' focus point.
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
						// At a bound the target equals the current scale, so nothing is redrawn.
						if (target != scale) {
							mSuppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
							checkAndDisplayMatrix();
						}
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 0.01 slack absorbs float drift: at 1x or 1.5x this zooms to 2x, while at 2x
				// or 2.5x it goes back to 1x.
				float target = getScale() < MID_SCALE - 0.01f ? MID_SCALE : MIN_SCALE;
				SDK16.postOnAnimation(mImageView, new AnimatedZoomRunnable(getScale(), target, e.getX(), e.getY()));
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mLongClickListener != null) {
					mLongClickListener.onLongClick(mImageView);
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// While a pinch is in progress the scale detector owns the movement; panning as
				// well would make the picture jump.
				if (mScaleDetector.isInProgress()) {
					return true;
				}
				// distanceX and distanceY are the previous minus the current position, so negating
				// them moves the picture with the finger.
				mSuppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				// At the edge the drag goes on to the parent, so the pager can turn the page.
				RectF rect = getDisplayRect();
				// Half a pixel of slack covers rounding after clamping; with no picture both edges
				// count as reached.
				boolean atLeft = rect == null || rect.left >= -0.5f;
				boolean atRight = rect == null || rect.right <= mImageView.getWidth() + 0.5f;
				// distanceX below 0 is a drag to the right, which shows the left edge; this undoes
				// the block that onTouch set at ACTION_DOWN.
				if ((distanceX < 0 && atLeft) || (distanceX > 0 && atRight)) {
					disallowParentIntercept(false);
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mLongClickListener = listener;
	}

	/** Fits the (new) picture again and drops any zoom. */
	public void update() {
		// Also resets the supplementary matrix, since updateBaseMatrix resets both.
		updateBaseMatrix(mImageView.getDrawable());
	}

	public float getScale() {
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (mImageView.getDrawable() == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Each gesture starts with the decision: when zoomed in the parent may not steal the
			// drag, and at fitted scale it may page.
			disallowParentIntercept(getScale() > MIN_SCALE + 0.01f);
		}
		// The scale detector runs first, so isInProgress() is already current when onScroll sees
		// the same event.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// A move without a change in size keeps the zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	private void disallowParentIntercept(boolean disallow) {
		ViewParent parent = mImageView.getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		// Post-concatenating applies the supplementary matrix after the fit, so it works in view
		// coordinates, matching the focus points from touch events.
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	private void updateBaseMatrix(Drawable d) {
		int viewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int viewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		// Before layout (zero size) or without a sized picture both matrices stay identity;
		// onLayoutChange refits once a size arrives.
		if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}

	/** Keeps the picture inside the view: centred where it is smaller, edge to edge where larger. */
	private void checkAndDisplayMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			int viewWidth = mImageView.getWidth();
			int viewHeight = mImageView.getHeight();
			// Each axis is corrected on its own by fitDelta.
			mSuppMatrix.postTranslate(fitDelta(rect.left, rect.right, viewWidth), fitDelta(rect.top, rect.bottom, viewHeight));
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}

	private static float fitDelta(float start, float end, int size) {
		// Example: in a 1080-wide view a 540-wide picture at left 100 moves by (1080 - 540) / 2 -
		// 100 = 170, so it is centred at 270.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	private class AnimatedZoomRunnable implements Runnable {
		private final float mFocalX, mFocalY, mZoomStart, mZoomEnd;
		private final long mStartTime = SystemClock.uptimeMillis();

		AnimatedZoomRunnable(float currentZoom, float targetZoom, float focalX, float focalY) {
			mZoomStart = currentZoom;
			mZoomEnd = targetZoom;
			mFocalX = focalX;
			mFocalY = focalY;
		}

		@Override
		public void run() {
			// Time is clamped to 1, so the last frame lands exactly on the target zoom.
			float t = Math.min(1f, (SystemClock.uptimeMillis() - mStartTime) / (float) ZOOM_DURATION);
			float scale = mZoomStart + mInterpolator.getInterpolation(t) * (mZoomEnd - mZoomStart);
			// postScale multiplies, so the step is relative to the current zoom: going from 1.5 to
			// 1.8 this frame scales by 1.2.
			float delta = scale / getScale();
			mSuppMatrix.postScale(delta, delta, mFocalX, mFocalY);
			// Clamping every frame keeps a zoom-out around the tap point from leaving gaps at the
			// edges.
			checkAndDisplayMatrix();
			if (t < 1f) {
				SDK16.postOnAnimation(mImageView, this);
			}
		}
	}
}
