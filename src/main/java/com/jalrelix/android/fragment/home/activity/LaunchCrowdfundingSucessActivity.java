/*
 * Result screen shown after a crowdfunding project is launched or deleted, or after an
 * authentication or binding step. The "type" extra picks the message, image and button label, and
 * "isDelete" picks the title. 800 ms after creation it closes the last project-detail screen and
 * the launch and target screens. For types 1, 3 and 4, the button opens the phone-binding screen
 * when no phone is saved, or the authentication screen otherwise; for type 2 it opens the sponsor
 * detail screen. The back key does nothing.
 */
package com.jalrelix.android.fragment.home.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.fragment.my.activity.AuthenticationActivity;
import com.jalrelix.android.fragment.my.activity.MobileChangeActivity;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.Tools;

/**
 * 发起众筹，认证，绑定成功页面
 */

public class LaunchCrowdfundingSucessActivity extends MyBaseActivity implements View.OnClickListener{
	/**
	 * Only 1 to 4 are handled; any other value keeps the layout's defaults, and the button does
	 * nothing.
	 */
	private int type=0;
	private int project_id = 0;//查看项目详情用
	private boolean isDelete = false;

	//分享的信息
	private String title = "";
	private String desc = "";
	private String shareurl = "";
	private String picurl = "";

	private Button go_home;
	private ImageView empty_image;
	private TextView empty_text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		setView();
		// The delay lets this screen show before the screens under it are closed.
		Handler handler=new Handler();  
		handler.postDelayed(new Runnable() {  
    		        @Override  
		        public void run() {
				MyActivityManager.getMyActivityManager().finishLastActivity(ProjectDetailActivity.class);
				MyActivityManager.getMyActivityManager().finishActivity(LaunchCrowdfundingActivity.class);
				MyActivityManager.getMyActivityManager().finishActivity(CrowdFundTargetActivity.class);
			}    
   		 }, 800);
	}
	
	private void findView(){
		go_home = (Button)findViewById(R.id.go_home);

		empty_image = (ImageView)findViewById(R.id.empty_image);
		empty_text = (TextView)findViewById(R.id.empty_text);
	}
	
	private void setView(){

		if(getIntent()!= null){
			type =getIntent().getIntExtra("type", 0);
			project_id = getIntent().getIntExtra("project_id", 0);
			isDelete = getIntent().getBooleanExtra("isDelete",false);
		}
		leftBtn.setVisibility(View.GONE);
		if(isDelete){
			middleText.setText(getString(R.string.launch_delete_success));
		}else{
			middleText.setText(getString(R.string.launch_crowd_success));
		}
		if(type == 1){
			empty_text.setText(getString(R.string.launch_crowd_success_remind1));
			go_home.setText(getString(R.string.to_authentication));
			empty_image.setImageResource(R.mipmap.img_await);
		}else if(type == 2){
			empty_text.setText(getString(R.string.launch_crowd_success_remind2));
			go_home.setText(getString(R.string.certification_audit));
			empty_image.setImageResource(R.mipmap.img_await);
		}else if(type == 4){
			empty_text.setText(getString(R.string.launch_crowd_success_remind3));
			go_home.setText(getString(R.string.authentication_ailure));
			empty_image.setImageResource(R.mipmap.img_await);
		}else if(type == 3){
			// Share details are read only for type 3 and are forwarded only to the phone-binding
			// screen.
			if(getIntent()!= null){
				title = getIntent().getStringExtra("title");
				desc = getIntent().getStringExtra("desc");
				shareurl = getIntent().getStringExtra("shareurl");
				picurl = getIntent().getStringExtra("picurl");
			}
			empty_text.setText(getString(R.string.launch_crowd_success_remind4));
			go_home.setText(getString(R.string.bind_text));
			empty_image.setImageResource(R.mipmap.img_await);
		}
		go_home.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first for every view.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.go_home:
				if(type == 1 || type == 4 || type == 3){
					Bundle bundle = new Bundle();
					// The next screen always gets type 3, whatever this screen's own type was.
					bundle.putInt("type", 3);
					bundle.putInt("project_id", project_id);
					bundle.putBoolean("isShowBack", false);
					// An empty saved "uphone" value sends the user to bind a phone first;
					// otherwise they go straight to authentication.
					if ("".equals(SaveUtil.getIntance().getSaveUser("uphone"))) {
						if(type == 3){
							bundle.putBoolean("rightIsShow", false);
							bundle.putString("title", title);
							bundle.putString("desc", desc);
							bundle.putString("shareurl", shareurl);
							bundle.putString("picurl", picurl);
						}
						startActivity(mContext, MobileChangeActivity.class, bundle);
					} else {
						startActivity(mContext, AuthenticationActivity.class, bundle);
					}
				}else if(type == 2){
					Bundle bundle = new Bundle();
					bundle.putInt("id", project_id);
					startActivity(mContext, ProjectDetailSponsorActivity.class, bundle);
					// After opening the project, the last instance of this screen is closed
					// through the activity manager.
					MyActivityManager.getMyActivityManager().finishLastActivity(LaunchCrowdfundingSucessActivity.class);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected int setLayoutId() {	
		return R.layout.authentication_sucess;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Hides the soft keyboard each time the screen resumes.
		Tools.hideInput(mContext, empty_text);
	}

	@Override
	public void onBackPressed() {
		// The back key is swallowed, so the button is the only way forward.
		return;
	}
}
