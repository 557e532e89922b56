/*
 * Passes each scroll position change of a ScrollView to one optional listener, after the
 * ScrollView has handled the change itself.
 */
package com.jalrelix.android.UiUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change to a ScrollViewListener (the personal homepage
 * fades its title bar with it).
 */
public class PersonalScrollview extends ScrollView {

	/**
	 * Gets the view plus its new and previous horizontal and vertical scroll offsets, in pixels.
	 */
	public interface ScrollViewListener {
		void onScrollChanged(View v, int l, int t, int oldl, int oldt);
	}

	private ScrollViewListener scrollViewListener;

	public PersonalScrollview(Context context) {
		super(context);
	}

	public PersonalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PersonalScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only one listener is held. A later call replaces it, and null stops the callbacks.
	 */
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
