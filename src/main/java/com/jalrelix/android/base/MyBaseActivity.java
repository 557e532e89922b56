/*
 * Base for the app's activities. onCreate inflates the subclass layout from setLayoutId, fills
 * @ViewInject fields, makes the status bar translucent and tints it when hasHeadView is set,
 * registers with MyActivityManager, and binds the shared header views. Subclasses also get a
 * loading dialog that stays up for at least 600 ms, a detail loading dialog, and login launching
 * whose OK result is reposted on EventBus as a LoginEvent. Start wrappers route through
 * MyActivityManager. The header back button and its text finish the activity in onClick. isDetory
 * records whether onDestroy has run, so a delayed dismissal skips a destroyed activity.
 */
package com.jalrelix.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.DetailLoading;
import com.jalrelix.android.UiUtil.DialogLoading;
import com.jalrelix.android.login.LoginActivity;
import com.jalrelix.android.util.NetUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.SystemBarTintManager;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.LoginEvent;
import com.jalrelix.android.util.permission.SPermission;

import java.lang.reflect.Field;

/**
 * 描述：所有Activity的基类，加载布局、加载控件、加载事件<br>
 */
public abstract class MyBaseActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Read only once, in onCreate, so a subclass must set it in a field initializer or
	 * constructor; changing it later does not affect the tint.
	 */
	protected boolean hasHeadView = true;

	protected TextView middleText;
	protected ImageButton leftBtn,rightBtn,opinionBtn;
	protected TextView leftIconText, rightText,rightNumText;
	protected ImageView rightNumImage;
	protected View topView;
	protected RelativeLayout headView;

	/**
	 * False from the end of onCreate until onDestroy; the delayed-dismiss handler checks it before
	 * touching the dialog.
	 */
	public boolean isDetory;

	/**
	 * 获取资源文件
	 */
	public Resources res;

	/**
	 * Activity
	 */
	public Context mContext;

	/**
	 * Both dialogs are created on first show and reused for the activity's lifetime.
	 */
	private DialogLoading loading;
	private DetailLoading mDetailLoading;

	/**
	 * Activity对应的布局
	 * 
	 * @return 返回布局的资源ID
	 */
	protected abstract int setLayoutId();

	public static final String TAG = "MyBaseActivity";

	protected SystemBarTintManager tintManager;

	/**
	 * Only the two-argument toLogin changes it; the one-argument form leaves the last value in
	 * place, which is 0 until then.
	 */
	private int projectId=0;//登录成功后随登录事件一起发送
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before field injection and initHeadView, because both resolve
		// views with findViewById, which finds nothing before setContentView.
		super.onCreate(savedInstanceState);
		// 设置Activity对应的页面
		setContentView(setLayoutId());
		// 加载控件
		autoInjectAllField();
		//透明状态栏
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if(hasHeadView){
			//如果存在头部标题栏
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setTintColor(getResources().getColor(R.color.head_view_bg));
		}
		// mContext is assigned only after initHeadView, so header setup must not rely on it.
		MyActivityManager.getMyActivityManager().addActivity(this);
		initHeadView();
		mContext = this;
		isDetory = false;
	}

	/**
	 * Each lookup yields null when the subclass layout lacks that id, so these fields may stay
	 * null; a missing leftBtn also skips wiring leftIconText.
	 */
	private void initHeadView() {
		topView = findViewById(R.id.top_view);
		leftBtn = (ImageButton) findViewById(R.id.leftBtn);
		leftIconText = (TextView) findViewById(R.id.left_btn_text);
		rightText = (TextView)findViewById(R.id.rightText);
		rightNumText=(TextView)findViewById(R.id.rightNumText);
		rightNumImage=(ImageView)findViewById(R.id.rightNumImage);
		middleText = (TextView) findViewById(R.id.middle_text);
		rightBtn = (ImageButton) findViewById(R.id.rightBtn);
		opinionBtn=(ImageButton)findViewById(R.id.opinionBtn);
		headView = (RelativeLayout) findViewById(R.id.root_head_view);
		if (leftBtn == null) {
			return;
		}
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(this);
		if (leftIconText == null) {
			return;
		}
		leftIconText.setOnClickListener(this);
	}

	/**
	 *
	 * @Description:自动注解字段到View的方法
	 */
	public void autoInjectAllField() {
		try {
			// getDeclaredFields covers only fields declared by the concrete subclass, not those
			// inherited from intermediate base classes.
			Field[] fields = this.getClass().getDeclaredFields();
			for (Field field : fields) {
				if (field.isAnnotationPresent(ViewInject.class)) {
					ViewInject inject = field.getAnnotation(ViewInject.class);
					int id = inject.value();
					// The default value 0 means no id, so such fields are left untouched.
					if (id > 0) {
						field.setAccessible(true);
						field.set(this, this.findViewById(id));
					}
				}
			}
		} catch (IllegalAccessException e) {
			// Either exception ends the whole loop, so fields after the failing one are not
			// injected; a view whose type does not match the field raises
			// IllegalArgumentException.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDetory = true;
		// Removes the registration made in onCreate.
		MyActivityManager.getMyActivityManager().removeActivity(this);
	}

	/**
	 * 显示加载中
	 */
	public void showLoading() {
		showLoading(getString(R.string.loading));
	}

	/**
	 * 显示详情加载loading
	 * 
	 */
	public void showDetailLoading() {
		// With no network, neither dialog appears, and later dismiss calls find nothing showing.
		if (!NetUtil.isNetAvailable(this)) {
			return;
		}
		if (mDetailLoading == null) {
			mDetailLoading = new DetailLoading(this);
			mDetailLoading.setCanceledOnTouchOutside(false);
		}

		if (!mDetailLoading.isShowing()) {
			// Shares loadingStartTime with the main dialog, but dismissDetailLoading ignores it
			// and closes at once.
			loadingStartTime = System.currentTimeMillis();
			mDetailLoading.show();
		}
	}

	/**
	 * 显示加载中
	 * 
	 * @param content
	 *            .显示的文字内容
	 */
	public void showLoading(String content) {
		if (!NetUtil.isNetAvailable(this)) {
			return;
		}
		if (loading == null) {
			initLoading();
		}
		// Empty content keeps the dialog's current text.
		if (!StringUtils.isEmpty(content)) {
			loading.setContent(content);
		}
		realShowLoading();
	}

	/**
	 * 显示正在加载完刷，点击返回键不消失
	 * 
	 * @param content
	 *            可能空字符串就显示默认的 “正在加载...”
	 */
	public void showLoadingCannotBack(String content) {
		if (!NetUtil.isNetAvailable(this)) {
			return;
		}
		if (loading == null) {
			initLoading();
		}
		// The listener stays on the shared dialog, so later showLoading calls also ignore back
		// presses.
		loading.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes the first back event; repeated events return false and fall through to
				// the dialog's default handling.
				if(keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {  
			        return true;  
			    }else {  
			        return false;  
			    }  
			}
		});
		if (!StringUtils.isEmpty(content)) {
			loading.setContent(content);
		}
		realShowLoading();
	}

	private void initLoading() {
		loading = new DialogLoading(this);
		loading.setCanceledOnTouchOutside(false);
	}

	private void realShowLoading() {
		// The start time is taken only when the dialog becomes visible, so repeated show calls do
		// not extend the minimum display time.
		if (!loading.isShowing()) {
			loadingStartTime = System.currentTimeMillis();
			loading.show();
		}
	}

	long loadingStartTime = 0;

	public void dismissLoading() {
		try {
			if (loading != null && loading.isShowing()) {
				long loadingEndTime = System.currentTimeMillis();
				// Keeps the dialog visible for at least 600 ms. If it was shown at 1000 and
				// dismissed at 1250, 250 ms have passed, so the handler closes it 350 ms later; a
				// dismissal at 1700 closes it at once.
				if (loadingEndTime - loadingStartTime < 600) {
					handler.sendEmptyMessageDelayed(1,
							600 - (loadingEndTime - loadingStartTime));
				} else {
					loading.dismiss();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The message code is ignored; any message dismisses the dialog if it is still showing and the
	 * activity is not destroyed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (loading != null && loading.isShowing() && !isDetory) {
				loading.dismiss();
			}
		}
	};

	public void dismissDetailLoading() {
		try {
			if (mDetailLoading != null && mDetailLoading.isShowing()) {
				mDetailLoading.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 跳到登入页面
	 * @param requestCode
	 */
	public void toLogin(int requestCode){
		Intent intent=new Intent(this, LoginActivity.class);
		// The request code travels both as the "login" extra and as the request code returned to
		// onActivityResult.
		intent.putExtra("login",requestCode);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.popshow_in_bottom, R.anim.empty);
	}
	public void toLogin(int requestCode,int projectId){
		this.projectId=projectId;
		Intent intent=new Intent(this, LoginActivity.class);
		intent.putExtra("login",requestCode);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.popshow_in_bottom, R.anim.empty);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//监听登录成功，根据requestCode判断是哪里进行的登录
		if(resultCode== Activity.RESULT_OK){
			switch (requestCode){
				case MainActivity.REQUEST_DYNA:
				case MainActivity.REQUEST_MY:
				case MainActivity.REQUEST_SUPPORT:
				case MainActivity.REQUEST_ATTENTION:
				case MainActivity.REQUEST_ATTENTION_LIST:
				case MainActivity.REQUEST_RELEASE_CROWD:
				case MainActivity.REQUEST_COMMENT:
				case MainActivity.REQUEST_HOME_LOGIN:
				case MainActivity.REQUEST_CONFIRM_LOGIN:
				case MainActivity.REQUEST_CHALLENGE_LOGIN:
				case MainActivity.REQUEST_CHALLENGE_CONFIRM_LOGIN:
					LoginEvent event=new LoginEvent(requestCode,resultCode);
					// Carries the projectId from the last two-argument toLogin call, or 0.
					event.setProjectId(projectId);
					EventBus.getDefault().post(event);
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// A subclass that overrides onClick without calling super loses this header back
		// behaviour.
		if (id == R.id.leftBtn || id == R.id.left_btn_text) {
			Tools.hideInput(mContext, leftIconText);
			finish();
		}
	}

	public void startActivity(Context context, Class cls) {
		MyActivityManager.getMyActivityManager().startActivity(context, cls);
	}

	public void startActivity(Context context, Intent intent,
			boolean isFinish) {
		MyActivityManager.getMyActivityManager().startActivity(context, intent,
				isFinish);
	}

	/**
	 * Same as the three-argument form with isFinish set to false.
	 */
	public void startActivity(Context context, Intent intent) {
		MyActivityManager.getMyActivityManager().startActivity(context, intent,
				false);
	}

	public void startActivity(Context context, Class cls, Bundle bundle) {
		MyActivityManager.getMyActivityManager().startActivity(context, cls,
				bundle);
	}

	/**
	 * Builds the intent from the class, adds extras only when they are non-null, and never
	 * finishes this activity.
	 */
	public void startActivityForResul(Activity activity, Class cls,
			Bundle extras, int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivityForResul(activity, intent, requestCode, false);
	}

	public void startActivityForResul(Activity activity, Intent intent,
			int requestCode) {
		MyActivityManager.getMyActivityManager().startActivityForResult(
				activity, intent, requestCode, false);
	}

	public void startActivityForResul(Activity activity, Intent intent,
			int requestCode,boolean isFinish) {
		MyActivityManager.getMyActivityManager().startActivityForResult(
				activity, intent, requestCode, isFinish);
	}
	/**
	 * 设置右边标题是否可以点击
	 * @param isEnable
	 */
	public void setRightTextEnable(boolean isEnable){
		// Enabled text uses a color state list, so its color can follow the view's state; disabled
		// text gets a fixed gray. rightText must exist in the layout.
		if(isEnable){
			rightText.setEnabled(isEnable);
			rightText.setTextColor(getResources().getColorStateList(R.color.title_text_select));
		}else{
			rightText.setEnabled(isEnable);
			rightText.setTextColor(getResources().getColor(R.color.comm_gray_text2));
		}
	}
}
