/*
 * Static values shared across the whole process: a mutable count and a list of Activity instances
 * open to any code that references the class.
 */
package com.jalrelix.android.bean;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 这里放置一些公共的方法和数据
 */
public class PublicWay {

    /**默认选择数量 为5*/
	public static int num = 5;
    
	public static List<Activity> activityList = new ArrayList<Activity>();
}
