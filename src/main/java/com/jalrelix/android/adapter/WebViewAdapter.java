/*
 * Bridges JavaScript running in a WebView to the hosting BaseWebViewActivity. Page scripts call
 * the @JavascriptInterface methods, which parse JSON arguments with Gson into bean objects. The
 * methods then show toasts, spinners or dialogs, open other activities, or forward to methods of
 * specific activity subclasses picked by instanceof checks. Calls back into the page go through
 * loadUrl with javascript: URLs, from showAlert's buttons or from sendToJs.
 */
package com.jalrelix.android.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.base.BaseWebViewActivity;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.bean.pull.WebBean;
import com.jalrelix.android.bean.pull.WebToastMessageBean;
import com.jalrelix.android.fragment.dynamic.PersonalHomepageActivity;
import com.jalrelix.android.fragment.home.activity.ChallengeActivity;
import com.jalrelix.android.fragment.home.activity.ImageActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailsConfirmActivity;
import com.jalrelix.android.fragment.home.activity.ProjectTypeWebViewActivity;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.view.JalrelixCommonDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

//在Java中进行JS方法注册，作为JS调用Java的一个桥梁
public class WebViewAdapter {
	/**
	 * ST_0 and ST_1 are the string codes showToast tests; T_0 and T_1 are the int codes
	 * showMessage tests against the bean's type.
	 */
	public static final String	ST_0	= "0";
	public static final String	ST_1	= "1";
	public static final String	ST_2	= "2";
	public static final int		T_0		= 0;
	public static final int		T_1		= 1;
	public static final int		T_2		= 2;
	/**
	 * Labels of the latest showAlert dialog. Each dialog's click listeners use copies taken when
	 * that dialog is built.
	 */
	String						firstButtonText		= "";
	String						secondButtonText	= "";

	private BaseWebViewActivity	mContext;
	private WebView				mWebView;

	/**
	 * Leaves mContext and mWebView null, so methods that call into the activity or the WebView
	 * fail on such an instance, while the instanceof-guarded methods simply do nothing.
	 */
	public WebViewAdapter (){

	}

	public WebViewAdapter ( BaseWebViewActivity context ) {
		this.mContext = context;
	}

	/**
	 * Only this constructor sets mWebView, which showAlert's button handlers and sendToJs need to
	 * run script in the page.
	 */
	public WebViewAdapter ( BaseWebViewActivity context, WebView mWebView ) {
		this.mContext = context;
		this.mWebView = mWebView;
	}

	/**
	 * Toast提醒，type决定显示的图标
	 * 
	 * @param type
	 * @param message
	 */
	@JavascriptInterface
	public void showToast( String type, String message ) {
		// Maps "0" to the failure icon, "1" to the success icon and any other value, null
		// included, to the cancel icon.
		int resId = ST_0.equals(type) ? R.mipmap.icon_failure : (ST_1.equals(type) ? R.mipmap.icon_succeed
				: R.mipmap.icon_cancel);
		Tools.ToastMessage(mContext, message, resId);
	}

	/**
	 * Toast提醒
	 */
	@JavascriptInterface
	public void showMessage( String tipsJsonStr ) {
		// Gson returns null for null or empty input, so such calls show nothing.
		final WebToastMessageBean bean = new Gson().fromJson(tipsJsonStr, WebToastMessageBean.class);
		if (bean == null)
			return;

		// The int type maps 0 to the success icon, 1 to the cancel icon and anything else to the
		// failure icon.
		final int srcId = bean.getType() == T_0 ? R.mipmap.icon_succeed : (T_1 == bean.getType() ? R.mipmap.icon_cancel
				: R.mipmap.icon_failure);
		// Bridge methods are invoked on a WebView background thread, so the toast is posted to the
		// UI thread.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Tools.ToastMessage(mContext, bean.getMessage(), srcId);
			}
		});
	}

	/**
	 * 讨论反对返回按钮操作
	 */
	@JavascriptInterface
	public void toConfirmList() {
		// Forwards only when the host is one of these two activity types; any other host ignores
		// the call.
		if (mContext instanceof ProjectTypeWebViewActivity) {
			((ProjectTypeWebViewActivity) mContext).toConfirmList();
		}
		else if (mContext instanceof ProjectDetailsConfirmActivity) {
			((ProjectDetailsConfirmActivity) mContext).toConfirmList();
		}
	}

	/**
	 * 预设题返回按钮操作
	 */
	@JavascriptInterface
	public void toChallengeList() {
		if (mContext instanceof ProjectTypeWebViewActivity) {
			((ProjectTypeWebViewActivity) mContext).toChallengeList();
		}
		else if (mContext instanceof ProjectDetailsConfirmActivity) {
			((ProjectDetailsConfirmActivity) mContext).toChallengeList();
		}
	}

	//------------------------------------------讨论反对操作---------------------------------

	@JavascriptInterface
	public void confirmCommonSuccess( String toastJsonStr ) {
		WebToastMessageBean bean = new Gson().fromJson(toastJsonStr, WebToastMessageBean.class);
		if (bean == null)
			return;

		// Only a ProjectTypeWebViewActivity host reacts, receiving the bean's category_h value.
		if (mContext instanceof ProjectTypeWebViewActivity) {
			((ProjectTypeWebViewActivity) mContext).showRightBtn(bean.getCategory_h());
		}
	}

	/**
	 * 开始进行讨论列表的项目确认
	 */
	@JavascriptInterface
	public void startProjectConfirm() {
		if (mContext instanceof ProjectTypeWebViewActivity) {
			((ProjectTypeWebViewActivity) mContext).toConfirm();
		}
	}

	/**
	 * 跳转其它用户个人主页
	 */
	@JavascriptInterface
	public void showPersonalPage( String jsonStr ) {
		WebToastMessageBean bean = new Gson().fromJson(jsonStr, WebToastMessageBean.class);
		if (bean == null)
			return;

		// Example: a uid of 0 or below leaves the page in place. A positive uid opens the profile,
		// and MyActivityManager shows a no-network tip instead when offline.
		if (bean.getUid() > 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("uid", bean.getUid());
			MyActivityManager.getMyActivityManager().startActivity(mContext, PersonalHomepageActivity.class,
					bundle);
		}
	}

	//------------------------------------------------------------------------------------	

	/**
	 * 进行图片预览
	 */
	@JavascriptInterface
	public void previewImage( String jsonStr ) {
		WebToastMessageBean bean = new Gson().fromJson(jsonStr, WebToastMessageBean.class);
		if (bean == null)
			return;

		Bundle bundle = new Bundle();
		// putStringArrayList takes an ArrayList, hence the cast of the bean's url list.
		bundle.putStringArrayList("srcList", (ArrayList<String>) bean.getUrls());
		bundle.putInt("srcItem", bean.getIndex());
		mContext.startActivity(mContext, ImageActivity.class, bundle);
	}

	/**
	 * 通知前端数据，有改变 
	 */
	@JavascriptInterface
	public void updateStatus() {
		mContext.setStatusChanged(true);
	}

	/**
	 * 通知前端转圈圈
	 */
	@JavascriptInterface
	public void startLoading( String jsonStr ) {
		final WebToastMessageBean bean = new Gson().fromJson(jsonStr, WebToastMessageBean.class);
		if (bean == null)
			return;

		// Posted to the UI thread as in showMessage; the bean's message becomes the spinner text.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContext.showLoading(bean.getMessage());
			}
		});
	}

	/**
	 * 通知前端转圈圈结束
	 */
	@JavascriptInterface
	public void stopLoading() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mContext.dismissLoading();
			}
		});
	}

	/**
	 * 通知原生显示进度圈
	 */
	@JavascriptInterface
	public void showLoading( String message ) {
		// Takes the message as plain text, not JSON, and calls the activity on the calling thread.
		mContext.showLoading(message);
	}

	/**
	 * 通知原生关闭进度圈
	 */
	@JavascriptInterface
	public void dismissLoading() {
		mContext.dismissLoading();
	}

	/**
	 * 警告弹框Alert
	 * @param jsonStr
	 */
	@JavascriptInterface
	public void showAlert( final String jsonStr ) {
		// Any exception, such as a null jsonStr or a bean without buttons, is caught and printed,
		// and no dialog appears.
		try {
			L.e("web showAlert" + jsonStr.toString());

			final WebBean bean = new Gson().fromJson(jsonStr, WebBean.class);
			Set<String> keys = bean.getButtons().keySet();
			Iterator<String> iterator = keys.iterator();
			// Clearing the first label lets the loop take the first key; each later key overwrites
			// secondButtonText, so with three buttons the last key wins. Example: buttons
			// {"OK":"save()","Cancel":"close()"} iterated in that order give labels OK and Cancel,
			// and tapping OK loads javascript:save().
			firstButtonText = "";
			while (iterator.hasNext()) {
				if (StringUtils.isEmpty(firstButtonText)) {
					firstButtonText = iterator.next();
				}
				else {
					secondButtonText = iterator.next();
				}
			}
			final String firstLabel = firstButtonText;
			final String secondLabel = secondButtonText;
			final JalrelixCommonDialog dialog = new JalrelixCommonDialog(mContext, R.style.customDialogStyle);
			View view = LayoutInflater.from(mContext).inflate(R.layout.view_del_dialog, null);
			TextView title = (TextView) view.findViewById(R.id.dialog_title);
			title.setText(bean.getWord());
			Button sure = (Button) view.findViewById(R.id.dialog_button_ok);
			Button cancel = (Button) view.findViewById(R.id.dialog_button_cancel);
			sure.setText(firstButtonText);

			// A single button hides the cancel view, leaving only the first label.
			if (keys.size() == 1) {
				cancel.setVisibility(View.GONE);
			}
			else {
				cancel.setVisibility(View.VISIBLE);
				cancel.setText(secondButtonText);
			}
			// Each button dismisses the dialog, then runs the script stored under its label in the
			// buttons map.
			sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick( View v ) {
					dialog.dismiss();
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String url = "javascript:" + bean.getButtons().get(firstLabel);
							mWebView.loadUrl(url);
						}
					});
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick( View v ) {
					dialog.dismiss();
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String url = "javascript:" + bean.getButtons().get(secondLabel);
							mWebView.loadUrl(url);
						}
					});
				}
			});
			dialog.setContentView(view);
			dialog.show();

		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Calls a global JavaScript function in the page with one string argument; needs the WebView
	 * from the two-argument constructor.
	 */
	public void sendToJs( String functionName, String param ) {
		// 转义参数，避免破坏JS字符串字面量
		String escaped = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		// Backslashes are escaped first so the ones added for quotes and newlines are not doubled.
		// Example: functionName show and param it's give javascript:show('it\'s'); a null param is
		// concatenated as the text null, giving show('null').
		String URL = "javascript:" + functionName + "('" + escaped + "')";
		mWebView.loadUrl(URL);

	}

	// -------------------------------------------------------------
	/**
	 * 显示用户信息
	 * @param uid
	 * @param name
	 */
	@JavascriptInterface
	public void showUserInfo( int uid, String name ) {
		// Unlike showPersonalPage, this opens the profile without a uid check and through the
		// activity's own startActivity, passing name too.
		Bundle bundle = new Bundle();
		bundle.putInt("uid", uid);
		bundle.putString("name", name);
		mContext.startActivity(mContext, PersonalHomepageActivity.class, bundle);
	}

	// -----------------------------------------取消预设题js回调----------------------------------
	/**
	 * 取消预设题成功回调
	 */
	@JavascriptInterface
	public void cancelQuestionSuccess() {
		if (mContext instanceof ChallengeActivity) {
			((ChallengeActivity) mContext).cancelQuestionSuccess();
		}
	}
}
