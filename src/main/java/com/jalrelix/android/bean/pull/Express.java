/*
 * Pairs a long time value with a separate String time_h that the code never derives from time.
 */
package com.jalrelix.android.bean.pull;

import java.io.Serializable;

public class Express implements Serializable {
	private long time;
	private String time_h;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTime_h() {
		return time_h;
	}

	public void setTime_h(String time_h) {
		this.time_h = time_h;
	}

}
