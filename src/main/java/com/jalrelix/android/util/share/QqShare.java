/*
 * Builds the parameter Bundle for a QQ friend share or a QQ Zone share and hands it to the Tencent
 * SDK with the caller's listener. An empty image URL is replaced by a fixed fallback image.
 */
package com.jalrelix.android.util.share;

import android.app.Activity;
import android.os.Bundle;

import com.jalrelix.android.util.StringUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QqShare {
	
	/**
	 * req_type and cflag are sent as the fixed values 1 and 0. The listener receives the outcome
	 * from the SDK.
	 */
	public static void sendReq(Tencent mTencent, Activity act, String title, String summary, IUiListener listener, String targetUrl, String imageUrl){
		  Bundle params = new Bundle();
		  params.putInt("req_type", 1);
	      params.putString("title", title);
	      params.putString("summary", summary);
	      params.putString("targetUrl", targetUrl);
	      // StringUtils.isEmpty decides the fallback, so a missing or empty imageUrl both get the
	      // default picture.
	      if (!StringUtils.isEmpty(imageUrl)) {
	    	  params.putString("imageUrl", imageUrl);
		  } else {
		      params.putString("imageUrl", "http://static.example/public_html/refactbuild/react/img/img.png");
		  }
	      params.putString("appName", "Jalrelix");
	      params.putInt("cflag", 0);
	      mTencent.shareToQQ(act, params, listener);
	}
	
	public static void sendReQzone(Tencent mTencent, Activity act, String title, String summary, IUiListener listener, String targetUrl, String imageUrl)
	{
		  final Bundle params = new Bundle();
		  params.putInt("req_type", 1);
	      params.putString("title", title);
	      params.putString("summary", summary);
	      params.putString("targetUrl", targetUrl);
	      // The Zone request takes its images as a string list under the same "imageUrl" key, here
	      // always holding exactly one URL.
	      ArrayList<String> imageUrls = new ArrayList<String>();
	      if (!StringUtils.isEmpty(imageUrl)) {
	    	  imageUrls.add(imageUrl);
		  } else {
			  imageUrls.add("http://static.example/public_html/refactbuild/react/img/img.png");
		  }
	      params.putStringArrayList("imageUrl", imageUrls);
	      mTencent.shareToQzone(act, params, listener);
	}
}
