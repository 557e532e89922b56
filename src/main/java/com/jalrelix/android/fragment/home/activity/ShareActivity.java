/*
 * Shows share targets after a crowdfunding project is created, modified or supported, and leads on
 * to that project's detail screen. initview reads the title, description, links and source screen
 * from the intent extras, picks which rows to show by whether WeChat is installed, creates the
 * Tencent instance and sets isMyProject from the source. onClick sends the stored content through
 * MyShare or copies the link. The header's right text calls startProject, which opens the sponsor
 * or supporter detail screen and closes this one, because the back key is ignored here.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.UpdateEvent;
import com.jalrelix.android.util.share.MyShare;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

/**
 * 分享界面
 */
public class ShareActivity extends MyBaseActivity implements View.OnClickListener {

	/**
	 * Created in initview; it is used for the install check and registered again before each
	 * WeChat share.
	 */
	IWXAPI wxApi;
	// 微信朋友圈
	private String WEIXINF_SHARE = "WxF";
	
	// 微信
	private String WEIXIN_SHARE = "Wx";
	
	// 新浪微博
	private String SINA_SHARE = "Sina";
	
	// QQ
	private String QQ_SHARE = "Qq";
	
	// QQ空间
	private String QQZONE_SHARE = "Qqzone";
	
	/**
	 * Created once by checkTencentInstance and passed to every MyShare call; onActivityResult
	 * forwards results to the Tencent SDK only when it exists.
	 */
	private Tencent mTencent;
	
	private String name;
	
	private String title;

	private String desc;

	private String shareurl;
	
	private String picurl;
	
	private String from;

	private boolean tohome = false;

	/**
	 * True for the project's own sponsor and false for a supporter. It chooses the detail screen
	 * in startProject and is handed to MyShare before a Weibo share.
	 */
	private boolean isMyProject = true;

	int projectId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
		leftBtn.setVisibility(View.INVISIBLE);
		rightBtn.setVisibility(View.INVISIBLE);
		opinionBtn.setVisibility(View.INVISIBLE);
		leftIconText.setVisibility(View.INVISIBLE);
		rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.watch_crowdfundinfo);
        // Runs 800 ms after creation and asks MyActivityManager to close the last
        // ProjectDetailActivity and the launch, launch-success and target screens, so this screen
        // has already started when they close.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MyActivityManager.getMyActivityManager()
                .finishLastActivity(ProjectDetailActivity.class);
                MyActivityManager.getMyActivityManager()
                .finishActivity(LaunchCrowdfundingActivity.class);
                MyActivityManager.getMyActivityManager().finishActivity(LaunchCrowdfundingSucessActivity.class);
                MyActivityManager.getMyActivityManager().finishActivity(CrowdFundTargetActivity.class);
            }
        }, 800);
        L.e("rightTextsetOnClickListener");
        rightText.setOnClickListener(this);
    }

	public void initview() {
	    projectId = getIntent().getIntExtra("projectId", 0);
		title = getIntent().getStringExtra("title");
		desc = getIntent().getStringExtra("desc");
		shareurl = getIntent().getStringExtra("shareurl");
		picurl = getIntent().getStringExtra("picurl");
		from = getIntent().getStringExtra("fromfragment");
		tohome = getIntent().getBooleanExtra("tohome", false);
		wxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WEIXIN_APP_ID");
		// Without WeChat installed, the ll_share_one and ll_share_two rows are hidden and
		// share_no_weixin is shown instead.
		if (!wxApi.isWXAppInstalled()) {
		      findViewById(R.id.ll_share_one).setVisibility(View.GONE);
		      findViewById(R.id.ll_share_two).setVisibility(View.GONE);
		      findViewById(R.id.share_no_weixin).setVisibility(View.VISIBLE);
		} else {
		      findViewById(R.id.ll_share_one).setVisibility(View.VISIBLE);
		      findViewById(R.id.ll_share_two).setVisibility(View.VISIBLE);
		      findViewById(R.id.share_no_weixin).setVisibility(View.GONE);
		}
		TextView tv_share_circle = (TextView) findViewById(R.id.tv_share_circle);
		TextView tv_share_wechat = (TextView) findViewById(R.id.tv_share_wechat);
		TextView tv_share_weibo = (TextView) findViewById(R.id.tv_share_weibo);
		TextView tv_share_qq = (TextView) findViewById(R.id.tv_share_qq);
		TextView tv_share_space = (TextView) findViewById(R.id.tv_share_space);
		TextView tv_share_renren = (TextView) findViewById(R.id.tv_share_renren);
		TextView tv_share_link = (TextView) findViewById(R.id.tv_share_link);
		
		TextView tv_share_weibo_1 = (TextView) findViewById(R.id.tv_share_weibo_1);
		TextView tv_share_qq_1 = (TextView) findViewById(R.id.tv_share_qq_1);
		TextView tv_share_space_1 = (TextView) findViewById(R.id.tv_share_space_1);
		TextView tv_share_link_1 = (TextView) findViewById(R.id.tv_share_link_1);
		checkTencentInstance();
		// 判断进入方式是来自众筹者和支持者
		if (!StringUtils.isEmpty(from) && "SupportProjectFragment".equals(from)) {
			isMyProject = false;
			name = "supportsuccessshare";
			middleText.setText(R.string.raisemoney_support_suc);
			MyActivityManager.getMyActivityManager().finishActivity(PayOffSelectActivity.class);
			EventBus.getDefault().post(new UpdateEvent(1));
		} else if (!StringUtils.isEmpty(from) && "LaunchCrowdfundingFragment".equals(from)) {
			middleText.setText(R.string.modify_raisemoney_suc);
			isMyProject = true;
		} else {
			isMyProject = true;
			name = "shareaftersponsorsuccess";
			middleText.setText(R.string.crowdfund_succ);
		}
		tv_share_circle.setOnClickListener(this);
		tv_share_wechat.setOnClickListener(this);
		tv_share_weibo.setOnClickListener(this);
		tv_share_weibo_1.setOnClickListener(this);
		tv_share_qq.setOnClickListener(this);
		tv_share_qq_1.setOnClickListener(this);
		tv_share_space.setOnClickListener(this);
		tv_share_space_1.setOnClickListener(this);
		tv_share_renren.setOnClickListener(this);
		tv_share_link.setOnClickListener(this);
		tv_share_link_1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		HashMap<String, String> map;
	    switch (v.getId()) {
	        case R.id.tv_share_wechat:
	            map = new HashMap<String, String>();
	            map.put("type", "Wx");
	            wxApi.registerApp("YOUR_WEIXIN_APP_ID");
	            // The two WeChat cases differ only in the target string passed to MyShare, Wx for
	            // a chat and WxF for the friends circle; no Weibo API is passed.
	            MyShare.getIntance(this).sendShare(mContext, WEIXIN_SHARE, title, desc, picurl, shareurl, null, mTencent);
	            break;
	        case R.id.tv_share_circle:
	            map = new HashMap<String, String>();
	            map.put("type", "WxF");
	            wxApi.registerApp("YOUR_WEIXIN_APP_ID");
	            MyShare.getIntance(this).sendShare(mContext, WEIXINF_SHARE, title, desc, picurl, shareurl, null, mTencent);
	            break;
	        case R.id.tv_share_link:
	        case R.id.tv_share_link_1:
	            // Copies the raw share URL to the clipboard and confirms with a success tip;
	            // nothing is sent.
	            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
	            cmb.setText(shareurl);
	            CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.copy_sucess), R.mipmap.icon_succeed);
	            break;
	        case R.id.tv_share_weibo:
	        case R.id.tv_share_weibo_1:
	            map = new HashMap<String, String>();
	            map.put("type", "Sina");
	            // A new Weibo API object is created on each tap, and the owner flag is set on the
	            // MyShare instance before the share is sent.
	            IWeiboShareAPI weiBoapi = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_SINA_APP_KEY");
	            MyShare.getIntance(this).setIsMyProject(isMyProject);
	            MyShare.getIntance(this).sendShare(mContext, SINA_SHARE, title, desc, picurl, shareurl, weiBoapi, mTencent);
	            break;
	        case R.id.rightText:
	            L.e("rightText");
	            startProject();
	            break;
	        default:
	            break;
	    }
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the loading view whenever the screen leaves the foreground, such as when a share
		// app opens.
		dismissLoading();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mTencent != null) {
			// Hands the returned result to the Tencent SDK so a QQ flow can complete; the
			// listener's callbacks take no action.
			Tencent.onActivityResultData(requestCode, resultCode, data, new myIUiListener());
		}
	}

	class myIUiListener implements IUiListener {

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object arg0) {
		}

		@Override
		public void onError(UiError arg0) {
		}

	}

	protected void checkTencentInstance() {
		// Creates the instance only once; later calls keep the existing one.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		}
	}
	public void startProject() {
	    // Reuses all incoming extras, adds the project id and the source tag ShareFragment, then
	    // opens the detail screen and closes this one.
	    Bundle bundle = getIntent().getExtras();
	    bundle.putInt("id", projectId);
        bundle.putString("fromactivity", "ShareFragment");
	    if (isMyProject) {
	        startActivity(mContext, ProjectDetailSponsorActivity.class, bundle);
	    } else  {
	        startActivity(mContext, ProjectDetailSupporterActivity.class, bundle);
	    }
	    finish();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The empty body means the back key does nothing, so the screen is left through the right
	 * text.
	 */
	@Override
	public void onBackPressed() {
	};
	@Override
	protected int setLayoutId() {
		return R.layout.fragment_share;
	}

}
