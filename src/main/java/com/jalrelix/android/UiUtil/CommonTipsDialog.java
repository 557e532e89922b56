/*
 * A dialog that shows one line of text and an optional image from the dialog_no_net layout.
 * Content and image settings made before onCreate are kept in fields and applied once the views
 * are found. setDelayedDismiss queues a message that dismisses a chosen dialog two seconds later.
 * The static showDialog overloads build no dialog and only pass the text on to Tools.ToastMessage.
 */
package com.jalrelix.android.UiUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;

public class CommonTipsDialog extends Dialog {
	Context mContext;
	private TextView tv;
	private String content="";
	private boolean isShowImage = true;
	/**
	 * -1 means no custom image, so onCreate leaves the layout's own drawable in place.
	 */
	private int imageRId = -1;
	private ImageView img;

	public CommonTipsDialog(Context context) {
		super(context, R.style.dialog);
		mContext = context;
	}

	private CommonTipsDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public CommonTipsDialog(Context context, String content) {
		super(context, R.style.dialog);
		this.content = content;
		mContext = context;
	}
	
	private onDialogClickBackListener listener;
	
	public interface onDialogClickBackListener {
		public void onDialogClickBack();
	}
	public void setOnDialogClickBackListener(onDialogClickBackListener listener){
		this.listener = listener;
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_no_net);
		tv = (TextView) findViewById(R.id.tv);
		img = (ImageView) findViewById(R.id.image_id);
		// With no content given, the loading hint string is shown instead.
		if(StringUtils.isEmpty(content)){
			tv.setText(mContext.getResources().getString(R.string.xlistview_header_hint_loading));
		}else{
			tv.setText(content);
		}
		if(!isShowImage){
			img.setVisibility(View.GONE);
		}else if(imageRId!=-1){
			img.setImageResource(imageRId);
		}
	}

	/**
	 * Before onCreate tv is null, so the text is kept in content for onCreate to apply; afterwards
	 * it is written straight to the view, while isShowImage is only ever read in onCreate.
	 */
	public void setContent(String content,boolean isShowImage) {
		this.isShowImage=isShowImage;
		if (tv != null) {
			tv.setText(content);
		}else{
			this.content=content;
		}
	}
	
	public void setIsShowImage(boolean is){
		this.isShowImage=is;
	}
	
	public void setImageResource(int id){
		this.imageRId=id;
	}

	/**
	 * Message 1 dismisses whichever dialog setDelayedDismiss stored last, if it is still showing,
	 * then clears any other queued message 1.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				handler.removeMessages(1);
			}
		};
	};
	CommonTipsDialog dialog;
	static CommonTipsDialog mydialog;

	/**
	 * If this is called twice, the first message fires two seconds after the first call, dismisses
	 * the second stored dialog and removes the second queued message.
	 */
	public void setDelayedDismiss(CommonTipsDialog dialog) {
		this.dialog = dialog;
		handler.sendEmptyMessageDelayed(1, 2000);
	}

	public static void showDialog(Context context, String msg) {
		L.e("devuser", "msg======================="
				+ msg);
		Tools.ToastMessage(context, msg);
	}
	
	public static void showDialog(Context context, String msg,int len) {
		Tools.ToastMessage(context, msg,len);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is tracked and reported to the listener, and returning true marks the key-down as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.startTracking();
			if(listener!=null){
				listener.onDialogClickBack();
			}
			return true;
		}
		return false; // 默认返回 false
	}
}
