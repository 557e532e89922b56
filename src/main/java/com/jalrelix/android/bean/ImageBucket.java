/*
 * Groups ImageItem entries under a bucketName; count starts at 0 and is set separately from
 * imageList.
 */
package com.jalrelix.android.bean;

import com.jalrelix.android.bean.Image.ImageItem;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
//	路径列表
	public List<ImageItem> imageList;
}
