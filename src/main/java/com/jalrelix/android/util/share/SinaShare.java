/*
 * Builds a Weibo message from a fixed text template and may add a picture downloaded from picPath.
 * It sends the message through the given IWeiboShareAPI with the stored access token. The callback
 * turns the outcome into a toast, and on success it saves the returned token for the next share.
 */
package com.jalrelix.android.util.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;

import com.jalrelix.android.R;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.InputStream;
import java.net.URL;

public class SinaShare
{
	
	private static int THUMB_SIZE = 300;
	
	/**
	 * Opens a network stream on the caller's thread when picPath is set, which is why MyShare
	 * calls it from its worker thread. The message text is built only from title and url.
	 */
	public static void sinaShare(final Context context, final Bitmap b, final Activity activity, final IWeiboShareAPI mWeiboShareAPI, boolean isMyProject, String title, String content, String url, String picPath)
	{
		   WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
	       TextObject textObject = new TextObject();
	       // isMyProject chooses between two templates that differ only in the verb, starting
	       // versus supporting the fundraiser. Both wrap the title in brackets and append the URL.
	       if (isMyProject)
	    	   textObject.text = "#追梦众筹#我发起了一个筹款【" + title + "】" + url + "（分享自@追梦筹 APP）";
	       else
	    	   textObject.text = "#追梦众筹#我支持了一个筹款【" + title + "】" + url + "（分享自@追梦筹 APP）";
	       weiboMessage.textObject = textObject;
	
	       //分享图片
	       if (!StringUtils.isEmpty(picPath))
	       {
	    	   // try-with-resources closes the stream. Any failure in download, decoding or
	    	   // scaling is printed, and the message goes out as text only, because imageObject is
	    	   // attached only at the end of the try.
	    	   try (InputStream in = new URL(picPath).openStream()) {
				    Bitmap bitmap = BitmapFactory.decodeStream(in);
				    ImageObject imageObject = new ImageObject();
				    // Bitmaps over 5,120,000 bytes are halved in each dimension, quartering their
				    // size. At four bytes a pixel, a 1600x1000 image is 6,400,000 bytes and
				    // becomes 800x500, or 1,600,000 bytes.
				    if (bitmap.getByteCount() > 5120000) {
				    	Matrix matrix = new Matrix();
					    matrix.postScale(0.5f, 0.5f);
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						// Filtering is on for the downscale, and the full-size original is
						// recycled once the copy exists.
						Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true); 
						imageObject.setImageObject(resizeBmp);
				        bitmap.recycle();
				    } else {
				    	imageObject.setImageObject(bitmap);
				    }
			        weiboMessage.imageObject = imageObject;
			    } catch(Exception e) {
			        e.printStackTrace();
			    }
	       }
	
	       // 初始化从第三方到微博的消息请求
	       SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
	       // 用transaction唯一标识一个请求
	       request.transaction = String.valueOf(System.currentTimeMillis());
	       // The transaction is the current time in milliseconds, which tells requests apart.
	       request.multiMessage = weiboMessage;
	
		       AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "https://crowd.example/oauth/weiboCallback",
		    		   "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		       // With no saved token an empty string is sent. authInfo carries the app key,
		       // redirect URL and scopes.
		       Oauth2AccessToken accessToken = SinaAccessTokenKeeper.readAccessToken(activity.getApplicationContext());
		       String token = "";
		       if (accessToken != null) {
			       token = accessToken.getToken();
		       }
			    // Registers with the Weibo client right before every send, not once.
			    mWeiboShareAPI.registerApp();  // 将应用注册到微博客户端
		       mWeiboShareAPI.sendRequest(activity, request, authInfo, 
		    		   					  token, 
		    		   					  new WeiboAuthListener() 
		    		   						{
											    @Override
											    public void onWeiboException( WeiboException e ) {
											    	Tools.ToastMessage(activity, activity.getString(R.string.share_error), R.mipmap.icon_cancel);
											    }
											   
											    @Override
											    public void onComplete( Bundle bundle ) {
											    	// The token parsed from the result bundle replaces
											    	// the stored one, so the next share's
											    	// readAccessToken returns it.
											    	Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
											    	SinaAccessTokenKeeper.writeAccessToken(activity.getApplicationContext(), newToken);
											    	Tools.ToastMessage(activity, activity.getString(R.string.share_sucess), R.mipmap.icon_cancel);
											    }
											   
											    @Override
											    public void onCancel() {
									        		Tools.ToastMessage(activity, activity.getString(R.string.share_cancel), R.mipmap.icon_cancel);
											    }
		    		   					 }
						  );
	}
	
}
