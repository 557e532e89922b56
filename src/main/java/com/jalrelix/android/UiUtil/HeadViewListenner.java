/*
 * Callbacks for clicks on a header's left, middle and right buttons.
 */
package com.jalrelix.android.UiUtil;

public interface HeadViewListenner {

	public void leftButtonClick();
	
	public void middleButtonClick();
	
	public void righButtonClick();

}
