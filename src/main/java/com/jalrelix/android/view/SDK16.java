/*
 * Static wrapper that runs the runnable on the view's next animation frame.
 */
package com.jalrelix.android.view;

import android.view.View;

public class SDK16 {
	public static void postOnAnimation(View v, Runnable r) {
		v.postOnAnimation(r);
	}
}
