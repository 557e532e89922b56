/*
 * Collects a group's name, address, contact name and certificate photos, plus a mobile number and
 * SMS code when no phone is saved for the user, and submits them for group verification. Opening
 * the screen fills fields from the saved Authentication and shows thumbnails of the photos held in
 * the shared Bimp lists. Submit validates the fields, then starts a thread with its own Looper
 * that compresses and uploads the images, and sends the text fields only if that upload returns
 * code 0. On success it saves the returned Authentication, posts an auditing event and opens the
 * status screen. onDestroy quits the upload Loopers, and a TimeCount countdown drives the resend
 * label on the code button.
 */
package com.jalrelix.android.fragment.my.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.Image.ImageOrVoiceDataBean;
import com.jalrelix.android.bean.PublicWay;
import com.jalrelix.android.bean.pull.Authentication;
import com.jalrelix.android.bean.pull.Country;
import com.jalrelix.android.fragment.home.activity.PreviewActivity;
import com.jalrelix.android.fragment.home.activity.SelectPhotoActivity;
import com.jalrelix.android.util.Bimp;
import com.jalrelix.android.util.BitmapCache;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.NetUtil;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.UploadPicUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.AuthenticationEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.jalrelix.android.view.JalrelixCommonDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AuthenticationGroupActivity extends MyBaseActivity implements View.OnClickListener {
    private EditText mGroupName;
    private EditText mGroupAddress;
    private EditText mGroupTrueName;
    private LinearLayout mMobileLayout;
    private EditText mMobileNum;
    private EditText mMobileCode;
    private Button mSubmit;//提交
    private RelativeLayout mMobileType;//手机区号
    private TextView mAreaText;
    private TextView mSendCode;
    private Authentication mAuthentication;

    private ImageView iv_launch_crowdfund_sphoto;
    private ImageView iv_launch_crowdfund_bg;
    private ImageView iv_launch_crowdfund_front;

    ImageOrVoiceDataBean imageDataBean;
    private VolleyProxy mQueue;
    private TimeCount mTime;//计时器
    /**
     * Country code sent with the SMS request and with the submission; it starts as "86" and is
     * replaced by the area chosen in onActivityResult.
     */
    private String mCountry = "86";
    /**
     * Set true when the SMS request fails or the server rejects a submission. While it is true,
     * each TimeCount tick calls onFinish instead of counting, so the code button stays clickable.
     * onCreate and parseCode reset it to false.
     */
    private boolean isCancel = false;
    BitmapCache bitmapCache;
    /**
     * Set true on create and set false once the server accepts the submission.
     */
    private boolean isSave = true;
    /**
     * Loopers of the submit worker threads. Worker threads add to it and onDestroy on the main
     * thread quits and clears it, so every access holds the list's own lock.
     */
    private final List<Looper> mUploadLoopers = new ArrayList<Looper>();
    @Override
    protected int setLayoutId() {
        return R.layout.authentication_group_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the form starts with
        // edit fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        topView.setVisibility(View.GONE);
        // Resizes the header to full width and to the real_header_height dimension, because
        // topView is hidden.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int height = getResources().getDimensionPixelOffset(R.dimen.real_header_height);
        layoutParams.height = height;
        headView.setLayoutParams(layoutParams);
        findView();
        isCancel = false;
        isSave = true;
    }

    public void findView() {
        // setView reads this Authentication's fields without a null check, so SaveUtil must
        // already hold one before the screen opens.
        mAuthentication = SaveUtil.getIntance().getmAuthentiaction();
        mQueue = VolleyProxy.getInstance();
        // 60000 ms total with 1000 ms ticks gives about 60 ticks. Each tick shows the whole
        // seconds left on the send button.
        mTime = new TimeCount(60000, 1000);// 构造CountDownTimer对象
        bitmapCache = new BitmapCache();
        PublicWay.num = 8;
        middleText.setText(getString(R.string.authentication_group_title));
        mGroupName = (EditText) findViewById(R.id.group_nameEdit);
        mGroupAddress = (EditText) findViewById(R.id.group_addressEdit);
        mGroupTrueName = (EditText) findViewById(R.id.group_tel_nameEditw);
        mMobileLayout = (LinearLayout) findViewById(R.id.mobile_layout);
        mMobileNum = (EditText) findViewById(R.id.mobile_Edit);
        mMobileCode = (EditText) findViewById(R.id.mobile_code);
        mSubmit = (Button) findViewById(R.id.submit);
        mSendCode = (TextView) findViewById(R.id.sendText);
        mMobileType = (RelativeLayout) findViewById(R.id.mobile_type);
        mAreaText = (TextView) findViewById(R.id.AreaText);
        iv_launch_crowdfund_sphoto = (ImageView) findViewById(R.id.iv_launch_crowdfund_sphoto);
        iv_launch_crowdfund_bg = (ImageView) findViewById(R.id.iv_launch_crowdfund_bg);
        iv_launch_crowdfund_front = (ImageView) findViewById(R.id.iv_launch_crowdfund_front);
        setView();
    }

    /**
     * The mobile number and code section is shown only when no "uphone" is saved. The same
     * condition decides what showEmptyToast checks and what uploadContent sends.
     */
    public void setView() {
        if (StringUtils.isEmpty(SaveUtil.getIntance().getSaveUser("uphone"))) {
            mMobileLayout.setVisibility(View.VISIBLE);
        }

        if (mAuthentication.getGroup_name() != null && !mAuthentication.getGroup_name().isEmpty()) {
            mGroupName.setText(mAuthentication.getGroup_name());
        }

        if (mAuthentication.getGroup_address() != null && !mAuthentication.getGroup_address().isEmpty()) {
            mGroupAddress.setText(mAuthentication.getGroup_address());
        }

        // The saved real name is filled in only when a group name is saved as well.
        if (mAuthentication.getReal_name() != null && !mAuthentication.getReal_name().isEmpty() && mAuthentication.getGroup_name() != null && !mAuthentication.getGroup_name().isEmpty()) {
            mGroupTrueName.setText(mAuthentication.getReal_name());
        }

        // The thumbnails come from Bimp.tempSelectBitmapUpdate, not from the saved cert_thumbs;
        // this check only decides whether to refresh them now.
        if (mAuthentication.getCert_thumbs() != null && mAuthentication.getCert_thumbs().length != 0) {
            selectPhotoShowOrHide();
        }

        // iv_launch_crowdfund_front gets no click listener, so only the sphoto and bg views open
        // photo screens.
        mSubmit.setOnClickListener(this);
        mMobileType.setOnClickListener(this);
        mSendCode.setOnClickListener(this);
        iv_launch_crowdfund_sphoto.setOnClickListener(this);
        iv_launch_crowdfund_bg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Hides the keyboard before any click is handled, including those on views outside the
        // switch.
        hide();
        switch (v.getId()) {
            case R.id.iv_launch_crowdfund_sphoto:
                // After 100 ms, message 0 opens SelectPhotoActivity with type 1 and message 1
                // opens PreviewActivity with type "update"; handleMessage does the start.
                handler.sendEmptyMessageDelayed(0, 100);
                break;
            case R.id.iv_launch_crowdfund_bg:
                handler.sendEmptyMessageDelayed(1, 100);
                break;
            case R.id.leftBtn:
                // Empties the shared photo lists before leaving, so the next visit starts with no
                // selected photos. onBackPressed does the same.
                if (Bimp.imageInfoBeans != null && Bimp.imageInfoBeans.size() > 0) {
                    Bimp.imageInfoBeans.clear();
                }
                Bimp.tempSelectBitmapUpdate.clear();
                finish();
                break;
            case R.id.mobile_type:
                Bundle mobile = new Bundle();
                mobile.putString("title", getString(R.string.choose_mobile_area));
                // The chosen area comes back in onActivityResult under SELECT_MOBILE_AREA.
                startActivityForResul(this, SelectMobileActivity.class, mobile, ConstantString.SELECT_MOBILE_AREA);
                break;
            case R.id.sendText:
                // An empty number shows a tip dialog and neither starts the countdown nor sends a
                // request.
                if (StringUtils.isNotEmpty(mMobileNum.getText().toString())) {
                    parseCode(mCountry, mMobileNum.getText()
                            .toString());
                } else {
                    CommonTipsDialog.showDialog(AuthenticationGroupActivity.this, getString(R.string.mobile_notnull), R.mipmap.icon_cancel);
                }
                break;
            case R.id.submit:
                // Only a form that passes every check in showEmptyToast and a live network reach
                // the upload.
                if (showEmptyToast()) {
                    if (NetUtil.isNetAvailable(mContext)) {
                        showLoadingCannotBack(getString(R.string.commit_now));
                        // The upload calls block, so they run on a new thread. Looper.prepare and
                        // registering the Looper come before releaseUpdate, so onDestroy can later
                        // quit Looper.loop and let the thread end.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                synchronized (mUploadLoopers) {
                                    mUploadLoopers.add(Looper.myLooper());
                                }
                                releaseUpdate();
                                Looper.loop();
                            }
                        }).start();
                    } else {
                        CommonTipsDialog.showDialog(mContext, getString(R.string.no_net_tip), R.mipmap.icon_failure);
                    }
                }
                break;
        }
    }

    //获取验证吗
    private void parseCode(String country, String phone) {
        // The countdown starts before the request is sent, so the button is locked at once. An
        // error later unlocks it through isCancel.
        mTime.start();
        isCancel = false;
        Map<String, String> params = new HashMap<String, String>();
        params.put("country", country);
        params.put("phone", phone);
        GsonRequest<Object> getSMSCode = new GsonRequest<Object>(Request.Method.POST, params, RequestUrl.VERCODE_URL, Object.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                // Once the activity is destroyed the response is ignored, so no view is touched.
                if (isDetory) {
                    return;
                }
                mMobileCode.requestFocus();
                Tools.openInput(mContext, mMobileCode);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e("volleyError+" + volleyError.getMessage());
                // Calling onFinish directly restores the button text. The timer keeps running, but
                // with isCancel true each later tick calls onFinish again.
                isCancel = true;
                mTime.onFinish();
            }
        });
        mQueue.add(getSMSCode);
    }

    /*
     *与服务器资料交互
     */
    public void releaseUpdate() {
        //上次照片
        uploadImgs();
        // Code 0 from the image upload is the only path to uploadContent. From here the update
        // argument is "", and only the dialog's Continue resends with "1".
        if (imageDataBean == null || imageDataBean.code != 0) {
            dismissLoading();
            Tools.ToastMessage(mContext, getResources().getString(R.string.request_faile), R.mipmap.icon_failure);
            return;
        }
        //上传内容
        uploadContent(mGroupName.getText().toString(), mGroupAddress.getText().toString(), mGroupTrueName.getText().toString(), mMobileNum.getText().toString(), mMobileCode.getText().toString(), "");
    }

    /**
     * 上传图片
     */
    public void uploadImgs() {
        // Replaces Bimp.imageInfoBeans with compressed copies of the selected bitmaps, so any
        // earlier list is discarded.
        Bimp.imageInfoBeans = (ArrayList) Bimp.copressImage(Bimp.tempSelectBitmapUpdate);
        List<File> files = new ArrayList<File>();
        for (int i = 0; i < Bimp.imageInfoBeans.size(); i++) {
            File file = new File(Bimp.imageInfoBeans.get(i).getPath());
            // Paths that are missing or not regular files are skipped without a message. The
            // upload still runs with whatever remains.
            if (file.isFile() && file.exists()) {
                files.add(file);
            }
        }

        // Cleared before each upload so a result from an earlier attempt is never reused.
        imageDataBean = null;
        try {
            String result = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.UPLOAD_CERT_IMG, "", files);
            // An empty result or a thrown exception leaves imageDataBean null, and releaseUpdate
            // stops before the content is sent.
            if (!StringUtils.isEmpty(result)) {
                imageDataBean = new Gson().fromJson(result, ImageOrVoiceDataBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传文字信息
     */
    public void uploadContent(String group_name, String group_address, String real_name, String phone, String code, String update) {
        // Builds form fields for a blocking HTTP post, so this runs off the main thread when
        // called from releaseUpdate.
        List<NameValuePair> paths = new ArrayList<NameValuePair>();
        paths.add(new BasicNameValuePair("group_name", group_name));
        paths.add(new BasicNameValuePair("group_address", group_address));
        paths.add(new BasicNameValuePair("real_name", real_name));
        // The phone, code, country and update fields are sent only when no phone is saved,
        // matching the visible mobile section.
        if(StringUtils.isEmpty(SaveUtil.getIntance().getSaveUser("uphone"))) {
            paths.add(new BasicNameValuePair("phone", phone));
            paths.add(new BasicNameValuePair("code", code));
            paths.add(new BasicNameValuePair("country", mCountry));
            paths.add(new BasicNameValuePair("update", update));
        }
        // Each file name the image upload returned becomes one repeated "cert_thumbs[]" field, in
        // the server's order. If imageDataBean is null or its code is not 0, no image field is
        // sent.
        if(imageDataBean != null && imageDataBean.code == 0){
            List<ImageOrVoiceDataBean.ImageBean> imagesBeans = imageDataBean.data;
            for(int i = 0; i < imagesBeans.size(); i ++){
                ImageOrVoiceDataBean.ImageBean imagesBean = imageDataBean.data.get(i);
                paths.add(new BasicNameValuePair("cert_thumbs[]", imagesBean.file));
            }
        }
        try {
            String string;
            string = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.UPLOAD_CERT_GROUP_CONTEXT, paths);
            // An empty response skips JSON parsing and shows the generic failure toast.
            if (!string.isEmpty()) {
                final JSONObject jsonObject = new JSONObject(string);
                // Code 0 means accepted. Any other code reaches the else branch with the server's
                // "msg".
                int res = jsonObject.getInt("code");
                if (res == 0) {
                    isSave = false;
                    Gson gson = new Gson();
                    dismissLoading();
                    // The local Authentication is replaced by the server's "data" object and then
                    // saved, so the next screen reads the new state.
                    mAuthentication = gson.fromJson(jsonObject.getJSONObject("data").toString(), Authentication.class);
                    // Subscribers receive the auditing status through the event bus.
                    EventBus.getDefault().post(new AuthenticationEvent(ConstantString.CERT_STATUS_AUDITING));
                    SaveUtil.getIntance().setmAuthentiaction(mAuthentication);
                    // Saving the phone means later visits hide the mobile section and stop sending
                    // phone fields. Either check is true exactly when phone is non-empty.
                    if (!phone.isEmpty() || !StringUtils.isEmpty(phone)) {
                        SaveUtil.getIntance().setStr("uphone", phone);
                    }
                    Bundle mBun = new Bundle();
                    mBun.putBoolean("isHideBack", true);
                    mBun.putBoolean("isFinish",true);
                    // Existing status and complete screens are finished first, so only the new
                    // status screen remains. It opens with isHideBack and isFinish set to true.
                    MyActivityManager.getMyActivityManager().finishLastActivity(AuthenticationStatusActivity.class);
                    MyActivityManager.getMyActivityManager().finishLastActivity(AuthenticationCompleteActivity.class);
                    startActivity(mContext, AuthenticationStatusActivity.class, mBun);
                    // Deletes the "dtemp" folder under external storage. The shared photo lists
                    // are cleared only if the delete reports success.
                    boolean delete = Tools.deleteDirectory(Environment.getExternalStorageDirectory().toString() + File.separator + "dtemp" + File.separator);
                    if (delete) {
                        Bimp.imageInfoBeans.clear();
                        Bimp.tempSelectBitmapUpdate.clear();
                    }
                } else {
                    isCancel = true;
                    dismissLoading();
                    // PHONE_BIND and PHONE_LOGIN codes open the confirmation dialog with the
                    // server's message instead of a toast.
                    if(res == ConstantString.PHONE_BIND || res == ConstantString.PHONE_LOGIN){
                        showMydialog(code,phone,jsonObject.getString("msg"));
                        return;
                    }
                    // Every other non-zero code is passed with its message to ToastMessageByCode.
                    Tools.ToastMessageByCode(mContext, res, "" + jsonObject.getString("msg"));
                }
            } else {
                dismissLoading();
                Tools.ToastMessage(mContext, getResources().getString(R.string.request_faile), R.mipmap.icon_failure);
            }
        } catch (Exception e) {
            // A thrown exception, including one from parsing the JSON, ends with the same failure
            // toast as an empty response.
            e.printStackTrace();
            dismissLoading();
            Tools.ToastMessage(mContext, getResources().getString(R.string.request_faile), R.mipmap.icon_failure);
        }
    }

    /***并存弹窗***/
    private void showMydialog(final String code,final String phone,String title){
        // Shows the server's message with Continue and Cancel buttons. Cancel only closes the
        // dialog.
        View layout = getLayoutInflater().inflate(R.layout.school_dialog_view,null);
        TextView textView = (TextView) layout.findViewById(R.id.title_text);
        textView.setText(title);
        TextView ok_text = (TextView) layout.findViewById(R.id.ok_text);
        ok_text.setText(getString(R.string.continue_));
        final JalrelixCommonDialog dialog = new JalrelixCommonDialog(AuthenticationGroupActivity.this, R.style.customDialogStyle);
        ok_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue uploads the images again and resubmits with update "1", reusing the
                // phone and code from the rejected attempt. Unlike releaseUpdate, it sends the
                // content whatever the upload result.
                uploadImgs();
                uploadContent(mGroupName.getText().toString(), mGroupAddress.getText().toString(), mGroupTrueName.getText().toString(), phone, code, "1");
                dialog.dismiss();
            }
        });
        TextView cancel_text = (TextView) layout.findViewById(R.id.cancel_text);
        cancel_text.setText(getString(R.string.cancel_text));
        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.show();
    }
    //验证空


    private boolean showEmptyToast() {
        // The checks run in screen order, and the first empty item shows its own toast and returns
        // false. For example, a filled name with an empty address stops at the address toast.
        if (mGroupName.getText().toString().isEmpty()) {
            Tools.ToastMessage(mContext, getString(R.string.no_group_name));
            return false;
        }

        if (mGroupAddress.getText().toString().isEmpty()) {
            Tools.ToastMessage(mContext, getString(R.string.no_group_address));
            return false;
        }

        if (mGroupTrueName.getText().toString().isEmpty()) {
            Tools.ToastMessage(mContext, getString(R.string.no_group_true_name));
            return false;
        }

        // At least one selected photo is required.
        if (Bimp.tempSelectBitmapUpdate == null || Bimp.tempSelectBitmapUpdate.size() == 0) {
            Tools.ToastMessage(mContext, getString(R.string.no_group_img));
            return false;
        }
        // The number and code are required only when no phone is saved, matching the visibility
        // set in setView.
        if (StringUtils.isEmpty(SaveUtil.getIntance().getSaveUser("uphone"))) {
            if (mMobileNum.getText().toString().isEmpty()) {
                Tools.ToastMessage(mContext, getString(R.string.no_info_contact));
                return false;
            }
            if (mMobileCode.getText().toString().isEmpty()) {
                Tools.ToastMessage(mContext, getString(R.string.no_info_contact_code));
                return false;
            }
        }
        return true;
    }

    public void selectPhotoShowOrHide() {
        // With two or more photos, the bg view shows the last one and the front view is shown too.
        // With exactly one, only bg is shown. With none, both are hidden.
        if (Bimp.tempSelectBitmapUpdate.size() > 1) {
            iv_launch_crowdfund_bg.setVisibility(View.VISIBLE);
            if (bitmapCache != null) {
                try {
                    // The last selected photo's path is decoded through the BitmapCache and passed
                    // to getBitmap with 50. If decoding throws, the error is printed and the view
                    // keeps its previous image.
                    Bitmap bitmap = bitmapCache.revitionImageSize(Bimp.tempSelectBitmapUpdate.get(Bimp.tempSelectBitmapUpdate.size() - 1).getImagePath());
                    iv_launch_crowdfund_bg.setImageBitmap(ImageLoaderRequest.getImageLoaderRequest().getBitmap(bitmap, 50));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            iv_launch_crowdfund_front.setVisibility(View.VISIBLE);
        } else if (1 == Bimp.tempSelectBitmapUpdate.size()) {
            iv_launch_crowdfund_front.setVisibility(View.GONE);
            iv_launch_crowdfund_bg.setVisibility(View.VISIBLE);
            if (bitmapCache != null) {
                try {
                    Bitmap bitmap = bitmapCache.revitionImageSize(Bimp.tempSelectBitmapUpdate.get(Bimp.tempSelectBitmapUpdate.size() - 1).getImagePath());
                    iv_launch_crowdfund_bg.setImageBitmap(ImageLoaderRequest.getImageLoaderRequest().getBitmap(bitmap, 50));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            iv_launch_crowdfund_bg.setVisibility(View.GONE);
            iv_launch_crowdfund_front.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ConstantString.SELECT_MOBILE_AREA) {
            // Leaving the area screen without a result gives null data, so the current country is
            // kept.
            if (data == null) {
                return;
            }
            // The "result" extra is read as a Country, and its number becomes mCountry and is
            // shown after a fullwidth plus sign.
            mCountry = ((Country) data.getSerializableExtra("result")).getNo();
            mAreaText.setText("＋" + mCountry);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent(AuthenticationGroupActivity.this, SelectPhotoActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    break;
                case 1:
                    Intent intent2 = new Intent(AuthenticationGroupActivity.this, PreviewActivity.class);
                    intent2.putExtra("type", "update");
                    startActivity(intent2);
                    break;
            }
        }
    };

    public void hide() {
        Tools.hideInput(this, mGroupName);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        // Quitting each registered Looper lets submit threads return from Looper.loop. The list is
        // then cleared.
        synchronized (mUploadLoopers) {
            for (Looper looper : mUploadLoopers) {
                looper.quit();
            }
            mUploadLoopers.clear();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the thumbnails each time the screen returns, for example from the selection or
        // preview screen.
        selectPhotoShowOrHide();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hide();
        // Clears the shared photo lists on back, as the leftBtn branch does.
        if (Bimp.imageInfoBeans != null && Bimp.imageInfoBeans.size() > 0) {
            Bimp.imageInfoBeans.clear();
        }
        Bimp.tempSelectBitmapUpdate.clear();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // After the activity is destroyed, the timer is cancelled and no view is updated.
            if (isDetory && mTime != null) {
                mTime.cancel();
                return;
            }
            if (mSendCode != null) {
                mSendCode.setText(getString(R.string.again_gettext));
                mSendCode.setClickable(true);
                mSendCode.setTextColor(getResources().getColor(R.color.code_color));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Same guard as onFinish, checked on every tick.
            if (isDetory && mTime != null) {
                mTime.cancel();
                return;
            }
            // After an SMS error or a rejected submission, each tick restores the retry state
            // instead of counting.
            if (isCancel) {
                onFinish();
            } else {
                mSendCode.setClickable(false);
                mSendCode.setTextColor(getResources().getColor(R.color.comm_gray_text));
                // Integer division turns milliseconds into whole seconds. For example, 45300 ms
                // left shows "(45)" after the retry text.
                mSendCode.setText(getString(R.string.again_gettext) + "(" + millisUntilFinished / 1000 + ")");
            }
        }
    }
}
