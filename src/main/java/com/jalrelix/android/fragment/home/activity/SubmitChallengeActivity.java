/*
 * Collects a report on the project given by the "project_id" extra: a reason, a name, an ID card
 * number, a contact and optional photos. Photos are picked in SelectPhotoActivity and held in
 * Bimp's static lists. On submit, the fields are checked, then a new thread with its own Looper
 * runs releaseUpdate. releaseUpdate compresses and uploads the images first, then posts the form
 * along with the file names the server returned. On success it posts RefreshData, opens the
 * ChallengeActivity list, calls finishLastActivity for ChallengeActivity, deletes the temporary
 * image folder and finishes. Leaving through back or leftBtn clears the static photo lists.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.UiUtil.JalrelixInputFilter;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.Image.ImageOrVoiceDataBean;
import com.jalrelix.android.bean.PublicWay;
import com.jalrelix.android.util.Bimp;
import com.jalrelix.android.util.BitmapCache;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.NetUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.UploadPicUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.RefreshData;
import com.jalrelix.android.util.volley.RequestUrl;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SubmitChallengeActivity extends MyBaseActivity{

    private EditText mReasonEditText;
    private EditText mNameEditText;
    private EditText mCardEditText;
    private EditText mMobileEditText;

	/**
	 * Holds the parsed image-upload reply, or null when the upload threw an exception or returned
	 * an empty body. releaseUpdate and uploadContent both treat code 0 as success.
	 */
	ImageOrVoiceDataBean imageDataBean;
    private ImageView iv_launch_crowdfund_sphoto;
    private ImageView iv_launch_crowdfund_bg;
    private ImageView iv_launch_crowdfund_front;
	BitmapCache bitmapCache;
	/**
	 * Sent as project_id with the report and built into the challenge-list URL.
	 */
	private int mProjectId;

    @Override
	protected int setLayoutId() {
		return R.layout.submit_challenge_activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		topView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.real_header_height);
        headView.setLayoutParams(layoutParams);
		findView();
		
	}

	public void findView(){
        Bundle bundle = getIntent().getExtras();
		// The intent must carry extras. A missing "project_id" key gives 0 through Bundle.getInt.
		mProjectId = bundle.getInt("project_id");
		
		TextView middleText = (TextView) findViewById(R.id.middle_text);
		middleText.setText(getString(R.string.my_report));   //举报

		bitmapCache = new BitmapCache();

        PublicWay.num = 3;
		mReasonEditText = (EditText) findViewById(R.id.editText_reason);
		mNameEditText = (EditText) findViewById(R.id.nameEdit);
		mCardEditText = (EditText) findViewById(R.id.cardEdit);
		mMobileEditText = (EditText) findViewById(R.id.mobileEdit);

		mSubmit = (Button) findViewById(R.id.submit);
		
		iv_launch_crowdfund_sphoto = (ImageView) findViewById(R.id.iv_launch_crowdfund_sphoto);
		iv_launch_crowdfund_bg = (ImageView) findViewById(R.id.iv_launch_crowdfund_bg);
		iv_launch_crowdfund_front = (ImageView) findViewById(R.id.iv_launch_crowdfund_front);

		/** 过滤*/
		mReasonEditText.setFilters(new JalrelixInputFilter[]{new JalrelixInputFilter(900)});             //举报reason-->900
		mCardEditText.setFilters(new JalrelixInputFilter[]{new JalrelixInputFilter(18)});                //身份证number-->18

		// Returning true for an Enter key event marks it as handled, so Enter does nothing
		// further. Every other action falls through.
		mReasonEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		
		
		// The front image gets no click listener; only the two images and the submit button are
		// wired here.
		iv_launch_crowdfund_sphoto.setOnClickListener(this);
		iv_launch_crowdfund_bg.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}

	private Button mSubmit;
	/**
	 * volatile because the worker thread writes it and the UI thread reads it in onClick and
	 * onDestroy.
	 */
	private volatile Looper mSubmitLooper;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.leftBtn:
				// Clears the static photo lists so a later screen does not start with this
				// report's selections.
				if (null != Bimp.imageInfoBeans && Bimp.imageInfoBeans.size()>0){
					Bimp.imageInfoBeans.clear();
				}
				Bimp.tempSelectBitmapUpdate.clear();
				hide();
				finish();
				break;
			case R.id.iv_launch_crowdfund_sphoto:
				// Delayed through handler. Message 0 opens the photo picker and message 1 opens
				// the preview.
				handler.sendEmptyMessageDelayed(0, 100);
				break;
			case R.id.iv_launch_crowdfund_bg:
				handler.sendEmptyMessageDelayed(1, 100);
				break;

			case R.id.submit:
				if (showEmptyToast()){
					hide();
					if(NetUtil.isNetAvailable(mContext)){
						showLoadingCannotBack(getString(R.string.commit_now));   //提交中
						// Stops the previous submit thread's loop before starting a new one, so
						// only the newest worker stays alive.
						if (mSubmitLooper != null) {
							mSubmitLooper.quit();
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Gives the worker its own Looper so that code in releaseUpdate
								// needing one on the calling thread can run. loop() then blocks
								// until quit is called by the next submit or by onDestroy.
								Looper.prepare();
								mSubmitLooper = Looper.myLooper();
                                releaseUpdate();
								Looper.loop();
							}
						}).start();
					}else{
						CommonTipsDialog.showDialog(mContext, getString(R.string.no_net_tip), R.mipmap.icon_failure);
					}
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Checks the fields in order and shows a toast for the first empty one. Returns true only when
	 * all four are non-empty; text made only of spaces counts as filled.
	 */
	private boolean showEmptyToast(){
		if(mReasonEditText.getText().toString().isEmpty()){
            Tools.ToastMessage(mContext, getString(R.string.challenge_hint));
			return false;
		}
		if(mNameEditText.getText().toString().isEmpty()){
            Tools.ToastMessage(mContext, getString(R.string.no_info_name));
			return false;
		}
		if(mCardEditText.getText().toString().isEmpty()){
            Tools.ToastMessage(mContext, getString(R.string.no_info_id_card));  //身份证
			return false;
		}
		if(mMobileEditText.getText().toString().isEmpty()){
            Tools.ToastMessage(mContext, getString(R.string.no_info_contact));
			return false;
		}
		return true;
	}
	public void hide(){
		Tools.hideInput(SubmitChallengeActivity.this, mReasonEditText);
		Tools.hideInput(SubmitChallengeActivity.this, mNameEditText);
		Tools.hideInput(SubmitChallengeActivity.this, mCardEditText);
		Tools.hideInput(SubmitChallengeActivity.this, mMobileEditText);
	}

	public void selectPhotoShowOrHide(){
		// With two or more photos, the newest one is shown in bg and front is made visible. With
		// exactly one, only bg is shown. With none, both are hidden. A decoding exception leaves
		// the previous bitmap in place.
		if(Bimp.tempSelectBitmapUpdate.size() > 1){
			iv_launch_crowdfund_bg.setVisibility(View.VISIBLE);
			Bitmap bm=null;
			if(bitmapCache!=null){
				try {
					bm = bitmapCache.revitionImageSize(Bimp.tempSelectBitmapUpdate.get(Bimp.tempSelectBitmapUpdate.size()-1).getImagePath());
					iv_launch_crowdfund_bg.setImageBitmap((ImageLoaderRequest.getImageLoaderRequest().getBitmap(bm,50)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			iv_launch_crowdfund_front.setVisibility(View.VISIBLE);
		}else if(1 == Bimp.tempSelectBitmapUpdate.size()){
			iv_launch_crowdfund_front.setVisibility(View.GONE);
			iv_launch_crowdfund_bg.setVisibility(View.VISIBLE);
			Bitmap bm=null;
			if(bitmapCache!=null){
				try {
					bm = bitmapCache.revitionImageSize(Bimp.tempSelectBitmapUpdate.get(Bimp.tempSelectBitmapUpdate.size()-1).getImagePath());
					iv_launch_crowdfund_bg.setImageBitmap((ImageLoaderRequest.getImageLoaderRequest().getBitmap(bm,50)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			iv_launch_crowdfund_bg.setVisibility(View.GONE);
			iv_launch_crowdfund_front.setVisibility(View.GONE);
		}
	}

    /** 发布*/
    public void releaseUpdate()
    {
        // Gives up when photos exist but the upload did not come back with code 0. With no photos
        // selected, it goes on even though imageDataBean is null.
        uploadImgs();
        if (Bimp.imageInfoBeans.size() > 0 && (null == imageDataBean || imageDataBean.code != 0)) {
            dismissLoading();
            Tools.ToastMessage(mContext, getString(R.string.no_net_tip));
            return;
        }
        uploadContent(mReasonEditText.getText().toString(), mNameEditText.getText().toString(), mCardEditText.getText().toString(), mMobileEditText.getText().toString());
    }
    public void uploadImgs() {
        // Replaces the static list with compressed copies. Only paths that are existing regular
        // files are sent.
        Bimp.imageInfoBeans = (ArrayList) Bimp.copressImage(Bimp.tempSelectBitmapUpdate);
        List<File> list = new ArrayList<>();
        for (int i = 0; i < Bimp.imageInfoBeans.size(); i++) {
            File file = new File(Bimp.imageInfoBeans.get(i).getPath());
            if (file.isFile() && file.exists()) {
                list.add(file);
            }
        }
        // Reset before uploading so the result of an earlier submit is not reused.
        imageDataBean = null;
        try {
            String bodyMsg = "";
            // If the upload throws or returns an empty body, imageDataBean stays null.
            bodyMsg = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.PROJECT_ADD_CHALLENGE_IMG, bodyMsg, list);
            if (!StringUtils.isEmpty(bodyMsg)) {
                Gson gson = new Gson();
                imageDataBean = gson.fromJson(bodyMsg,ImageOrVoiceDataBean.class);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
	/**
	 * 上传动态内容信息
	 *
	 */

	public void uploadContent(String reason,String name,String cardNo,String mobile) {

		List<NameValuePair> params = new ArrayList<NameValuePair>();                     //必填项
		params.add(new BasicNameValuePair("project_id", mProjectId+""));                     //  *
		// The type is fixed at "3", which matches the type=3 filter in the list URL built by
		// toChallengeList.
		params.add(new BasicNameValuePair("type", "3"));                                     //  *(3)
		params.add(new BasicNameValuePair("remark",reason));                                 //  *
		params.add(new BasicNameValuePair("id_number",cardNo));                              //  *
		params.add(new BasicNameValuePair("real_name",name));                                //  *
		params.add(new BasicNameValuePair("contact",mobile));
		// 图片路径
		if(null != imageDataBean && imageDataBean.code == 0) {
			List<ImageOrVoiceDataBean.ImageBean> data = imageDataBean.data;                         //  *
            // Each returned file name is added as another repeated "thumbs[]" parameter, in the
            // server's order.
            for(int i=0;i<data.size();i++){
                ImageOrVoiceDataBean.ImageBean bean = imageDataBean.data.get(i);
                params.add(new BasicNameValuePair("thumbs[]", bean.file));
            }
		}
		String bodyMsg="";
		try {
			bodyMsg = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.PROJECT_ADD_CONFIRM, params);
			// An empty or non-JSON body throws here, and the catch below handles it the same way
			// as a network failure.
			final JSONObject json = new JSONObject(bodyMsg);
			// Code 0 means success. Any other code shows the server's "msg". Network or JSON
			// exceptions close the loading dialog and show the no-network tip.
			int code = json.getInt("code");
			if (code == 0) {

                Tools.ToastMessage(mContext, getString(R.string.apply_withdraw_success), R.mipmap.icon_succeed);
				dismissLoading();
				/** 刷新列表数据*/
				EventBus.getDefault().post(new RefreshData(0,mProjectId));
				/** 挑战列表页面*/
				toChallengeList();
				MyActivityManager.getMyActivityManager().finishLastActivity(ChallengeActivity.class);
				/** 删除图片*/
				if(Tools.deleteDirectory(Environment.getExternalStorageDirectory().toString() + File.separator + "dtemp" + File.separator) == true){
					Bimp.imageInfoBeans.clear();
					Bimp.tempSelectBitmapUpdate.clear();
				}
				finish();
			} else {
				dismissLoading();
                Tools.ToastMessageByCode(mContext, code, "" + json.getString("msg"));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			dismissLoading();
			Tools.ToastMessage(mContext, getString(R.string.no_net_tip));
		}
	}
	public void toChallengeList(){
		Bundle bundle = new Bundle();
		bundle.putInt("id",mProjectId);
		bundle.putBoolean("isSupport",true);
		// For example, mProjectId 12 gives CONFIRM_LIST_SHOW followed by "?project_id=12&type=3".
		bundle.putString("url", RequestUrl.CONFIRM_LIST_SHOW + "?project_id="+ mProjectId +"&type=3");
		startActivity(this,ChallengeActivity.class,bundle);
	}

	String[] args;

	/**
	 * Built while the activity is constructed on the main thread, so the delayed photo messages
	 * start activities from that thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					Intent it = new Intent(SubmitChallengeActivity.this,SelectPhotoActivity.class);
					it.putExtra("type", 1);
					startActivity(it);
					break;
                case 1:
                    //预览
                    Intent intent = new Intent(SubmitChallengeActivity.this, PreviewActivity.class);
                    intent.putExtra("type","update");
                    startActivity(intent);
                    break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the thumbnails when returning from the picker or the preview, since they
		// change Bimp's static list.
		selectPhotoShowOrHide();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the submit thread's loop so that the thread can finish.
		if (mSubmitLooper != null) {
			mSubmitLooper.quit();
		}
	}
	@Override
	public void onBackPressed() {
		// Clears the same static state as leftBtn, but only after the default back handling has
		// run.
		super.onBackPressed();
        if(null != Bimp.imageInfoBeans && Bimp.imageInfoBeans.size()>0){
            Bimp.imageInfoBeans.clear();
        }
		Bimp.tempSelectBitmapUpdate.clear();
		hide();
	}
}
