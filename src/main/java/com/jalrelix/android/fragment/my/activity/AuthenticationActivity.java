/*
 * Collects a person's real name, certificate type and number, and three certificate pictures for
 * identity review. When no phone is saved, it also collects a phone number and an SMS code.
 * Pictures come from the camera or a picture picker and return through onActivityResult, which
 * stores each path in the slot recorded in currentImg. A submit press first checks the fields in
 * showEmptyToast. It then starts a background thread with its own Looper, which runs uploadImgs
 * and then uploadContext. uploadContext merges the newly uploaded file names with the stored
 * originals and posts the form. Every failure on that thread is routed through mHandler to the UI
 * thread.
 */
package com.jalrelix.android.fragment.my.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalrelix.android.UiUtil.JalrelixInputFilter;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.Image.ImageOrVoiceDataBean;
import com.jalrelix.android.bean.pull.Authentication;
import com.jalrelix.android.bean.pull.Country;
import com.jalrelix.android.bean.pull.Select;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.commonview.adapters.AbstractWheelTextAdapter;
import com.jalrelix.android.commonview.views.WheelView;
import com.jalrelix.android.fragment.home.activity.ImageActivity;
import com.jalrelix.android.fragment.home.activity.SelectHeadPortraitActivity;
import com.jalrelix.android.util.Bimp;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.ImageDisplayUtil;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 功能描述：个人认证
 */
public class AuthenticationActivity extends MyBaseActivity implements View.OnClickListener {


    /**
     * Static, so the value is shared by every instance of this screen; initView puts it into the
     * name field only when it is not empty.
     */
    public static String nameString = "";  //保存真实姓名
    public static String codeString = "";  //保存证件号码
    /**
     * Local file paths set by selectImg for slots one to three. An empty path means no new
     * picture, so showEmptyToast and uploadContext fall back to the stored origin at the same
     * index in mAuthentication.
     */
    private String imgStringOne = "";  //保存图片一的地址
    private String imgStringTwo = "";  //保存图片二的地址
    private String imgStringThree = ""; //保存图片三的地址
    /**
     * Slot number 1, 2 or 3, set by the picture click cases before the picker opens; selectImg
     * uses it to pick the path field and view, and with 0 it fills no slot.
     */
    private int currentImg = 0;
    /**
     * Every bitmap decoded for display is kept here so onDestroy can recycle it.
     */
    private List<Bitmap> bitmapList = new ArrayList<>();
    /**
     * Read from the "type" intent extra in setView, defaulting to 0 when the extra is absent.
     */
    private int type = 0;
    private int project_id = 0;
    /**
     * Set true in onCreate and false once uploadContext gets a success code.
     */
    private boolean isSave = true;

    private EditText nameEditText;
    private EditText codeEditText;
    private ImageView imageViewOne;
    private ImageView imageViewTwo;
    private ImageView imageViewThree;
    private LinearLayout imageViewFour;
    private LinearLayout mMobileLayout;
    private EditText mMobileNum;
    private TextView mSendCode;
    private EditText mMobileCode;
    private Button mSubmit;
    private BottomDialog mPopupWindow;
    private VolleyProxy mQueue;
    private TimeCount mTime;
    private RelativeLayout mCardType;
    private RelativeLayout mMobileType;
    private BottomDialog mSelectWindow;
    /**
     * Static; setView resets it to 1 for each new screen before taking the cached type. setView
     * maps 1, 2 and 3 to identification, passport and other.
     */
    private static int typeCode = 1;
    private static String typeString = "";
    private TextView mIdentityText;
    private TextView mAreaText;
    private Authentication mAuthentication;
    /**
     * Dialling code sent with the phone number to both the SMS request and the submit; a
     * SELECT_MOBILE_AREA result replaces it.
     */
    private String mCountry = "86"; // 默认本地86
    private WheelView mWheelView;
    /**
     * When true, the next TimeCount tick calls onFinish and re-enables the send button early. The
     * SMS error handler and a failed submit set it; parseCode clears it.
     */
    private boolean isCancel = false;
    /**
     * Target file of the camera capture; the request-101 result reads its path, so it must be set
     * before that result arrives.
     */
    private File mFile;
    /**
     * Looper of the current submit thread. It is volatile because that thread writes it while the
     * UI thread reads it to quit the thread.
     */
    private volatile Looper mSubmitLooper;

    /**
     * 开始
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        topView.setVisibility(View.GONE);
        // Header height is replaced by the real_header_height dimension while the width stays
        // match-parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.height = getResources().getDimensionPixelOffset(com.jalrelix.android.R.dimen.real_header_height);
        headView.setLayoutParams(layoutParams);
        // Order matters: findView loads the views and mAuthentication, setView reads the intent
        // and prefills from mAuthentication, and initView then overlays any saved strings and slot
        // paths.
        findView();
        setView();
        initView();
        isSave = true;
        isCancel = false;
    }

    public void initView() {
        //证书名字
        if (!nameString.isEmpty()) {
            nameEditText.setText(nameString);
        }
        if (!codeString.isEmpty()) {
            codeEditText.setText(codeString);
        }
        if (!imgStringOne.isEmpty()) {
            Bitmap bitmap = Bimp.decodeBitmapFromPath(imgStringOne);
            bitmapList.add(bitmap);
            imageViewOne.setImageBitmap(bitmap);

        }
        if (!imgStringTwo.isEmpty()) {
            Bitmap bitmap = Bimp.decodeBitmapFromPath(imgStringTwo);
            imageViewTwo.setImageBitmap(bitmap);
            bitmapList.add(bitmap);
        }
        if (!imgStringThree.isEmpty()) {
            Bitmap bitmap = Bimp.decodeBitmapFromPath(imgStringThree);
            imageViewThree.setImageBitmap(bitmap);
            bitmapList.add(bitmap);
        }
    }

    /**
     * Besides looking up views, this gets the Volley proxy, creates a 60-second countdown that
     * ticks every second, and loads the cached Authentication. setView calls methods on
     * mAuthentication directly, so the cached value must not be null.
     */
    private void findView() {
        mQueue = VolleyProxy.getInstance();
        mTime = new TimeCount(60000, 1000); // 60秒，1秒钟
        mAuthentication = SaveUtil.getIntance().getmAuthentiaction();
        nameEditText = (EditText) findViewById(R.id.nameEdit);
        codeEditText = (EditText) findViewById(R.id.codeEdit);
        imageViewOne = (ImageView) findViewById(R.id.certificates_img_one);
        imageViewTwo = (ImageView) findViewById(R.id.certificates_img_two);
        imageViewThree = (ImageView) findViewById(R.id.certificates_img_three);
        imageViewFour = (LinearLayout) findViewById(R.id.certificates_img_four);
        mMobileLayout = (LinearLayout) findViewById(R.id.mobile_layout);
        mMobileNum = (EditText) findViewById(R.id.mobile_Edit);
        mMobileCode = (EditText) findViewById(R.id.mobile_code);
        mSubmit = (Button) findViewById(R.id.submit);
        mSendCode = (TextView) findViewById(R.id.sendText);
        mIdentityText = (TextView) findViewById(R.id.identityText);
        mCardType = (RelativeLayout) findViewById(R.id.card_type);
        mMobileType = (RelativeLayout) findViewById(R.id.mobile_type);
        mAreaText = (TextView) findViewById(R.id.AreaText);
        // Type 1 starts with filter argument 18; setView and onActivityResult switch to 200 for
        // other types and back to 18 for type 1.
        codeEditText.setFilters(new JalrelixInputFilter[]{new JalrelixInputFilter(18)});
    }

    /**
     * 设置属性
     */
    private void setView() {
        if (getIntent() != null) {
            // Both extras default to 0 when missing.
            type = getIntent().getIntExtra("type", 0);
            project_id = getIntent().getIntExtra("project_id", 0);
        }
        middleText.setText(R.string.authentication_personal_title);
        leftBtn.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        // The phone section appears only when the saved user has no "uphone". The same check
        // decides whether showEmptyToast requires the phone fields and whether uploadContext sends
        // them.
        if (StringUtils.isEmpty(SaveUtil.getIntance().getSaveUser("uphone"))) {
            mMobileLayout.setVisibility(View.VISIBLE);
        }
        mSubmit.setOnClickListener(this);
        imageViewOne.setOnClickListener(this);
        imageViewTwo.setOnClickListener(this);
        imageViewThree.setOnClickListener(this);
        imageViewFour.setOnClickListener(this);
        mCardType.setOnClickListener(this);
        mMobileType.setOnClickListener(this);
        mSendCode.setOnClickListener(this);
        typeCode = 1;
        // Only a cached status equal to CERT_STATUS_NOT_PASS prefills the form from the previous
        // submission; any other status just focuses the name field.
        if (mAuthentication.getCert_status() == ConstantString.CERT_STATUS_NOT_PASS) {
            // Types 2 and 3 need the wider 200 filter before the stored number is put in, so a
            // long stored value is not cut by the filter argument 18.
            if (mAuthentication.getCert_type() == 2 || mAuthentication.getCert_type() == 3) {
                codeEditText.setFilters(new JalrelixInputFilter[]{new JalrelixInputFilter(200)});
            }
            if (mAuthentication.getCert() != null && !mAuthentication.getCert().isEmpty()) {
                codeEditText.setText(mAuthentication.getCert());
            }
            if (mAuthentication.getReal_name() != null && !mAuthentication.getReal_name().isEmpty()) {
                nameEditText.setText(mAuthentication.getReal_name());
                nameEditText.setSelection(mAuthentication.getReal_name().length());
            }
            // A stored type outside 1 to 3 leaves typeCode at 1 and the label unchanged.
            if (mAuthentication.getCert_type() > 0 && mAuthentication.getCert_type() < 4) {
                typeCode = mAuthentication.getCert_type();
                if (typeCode == 1) {
                    mIdentityText.setText(getString(R.string.identification));
                } else if (typeCode == 2) {
                    mIdentityText.setText(getString(R.string.passport));
                } else if (typeCode == 3) {
                    mIdentityText.setText(getString(R.string.other));
                }
            }
            // The thumbnail array is read without a null check, so it must be present for a
            // rejected record. Indexes 0 to 2 fill the three views and empty URLs are skipped.
            // These thumbnails are only displayed: the slot paths stay empty, so a resubmit sends
            // the stored origin entries.
            for (int i = 0; i < mAuthentication.getCert_thumbs().length; i++) {
                String strUrl = mAuthentication.getCert_thumbs()[i];
                if (!strUrl.isEmpty()) {
                    if (i == 0) {
                        ImageDisplayUtil.getInstance().getImage(strUrl, imageViewOne);
                    } else if (i == 1) {
                        ImageDisplayUtil.getInstance().getImage(strUrl, imageViewTwo);
                    } else if (i == 2) {
                        ImageDisplayUtil.getInstance().getImage(strUrl, imageViewThree);
                    }
                }
            }
        } else {
            nameEditText.requestFocus();
        }
    }

    /**
     * 定义点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Handles both the page's own views and the buttons of the popup built in showWindow.
        switch (v.getId()) {
            case R.id.mobile_type:  //选择区号
                Bundle bundlem = new Bundle();
                bundlem.putString("title", getString(R.string.choose_mobile_area));
                // The chosen area returns to onActivityResult under SELECT_MOBILE_AREA as a
                // Country.
                startActivityForResul(this, SelectMobileActivity.class, bundlem, ConstantString.SELECT_MOBILE_AREA);
                break;
            case R.id.card_type:  //选择证件类型
                Bundle bundle = new Bundle();
                bundle.putString("select_content", mContext.getResources().getString(R.string.select_identity));
                bundle.putString("title", getString(R.string.choose_card));
                // The chosen type returns to onActivityResult under SELECT_IDENTITY as a Select.
                startActivityForResul(this, SelectActivity.class, bundle, ConstantString.SELECT_IDENTITY);
                break;
            case R.id.submit: //提交必要证件信息
                // showEmptyToast returns true only when no required item is missing; otherwise it
                // has already shown a toast.
                if (showEmptyToast()) {
                    Tools.hideInput(mContext, nameEditText);
                    Tools.hideInput(mContext, codeEditText);
                    if (NetUtil.isNetAvailable(mContext)) {
                        showLoadingCannotBack(getString(R.string.commit_now));
                        // Quitting the previous submit thread's Looper ends its loop() before a
                        // new thread starts.
                        if (mSubmitLooper != null) {
                            mSubmitLooper.quit();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {// 先上传图片，再提交认证信息
                                // The thread gets its own Looper before the uploads, so
                                // Looper-bound helpers that uploadContext may call from it have
                                // one. loop() then keeps the thread alive until
                                // mSubmitLooper.quit() runs, on the next submit or in onDestroy.
                                Looper.prepare();
                                mSubmitLooper = Looper.myLooper();
                                // uploadImgs must finish first because uploadContext reads the
                                // imageDataBean it leaves; both make blocking network calls on
                                // this thread.
                                uploadImgs();
                                uploadContext("");
                                Looper.loop();
                            }
                        }).start();
                    } else {
                        CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.no_net_tip), R.mipmap.icon_failure);
                    }
                }
                break;
            case R.id.certificates_img_one://选择一张图片
                // Records which slot the next picker result fills before the picker opens.
                currentImg = 1;
                getImageFromAlbum();
                break;
            case R.id.certificates_img_two://选择二张图片
                currentImg = 2;
                getImageFromAlbum();
                break;
            case R.id.certificates_img_three://选择三张图片
                currentImg = 3;
                getImageFromAlbum();
                break;
            case R.id.certificates_img_four://示例图片
                List<String> listImgs = new ArrayList<String>();
                // One asset URI is passed as the "srcList" array extra for ImageActivity to show.
                listImgs.add("assets://authentication_example.png");
                Intent intent = new Intent(mContext, ImageActivity.class);
                Bundle bundles = new Bundle();
                bundles.putStringArrayList("srcList", (ArrayList<String>) listImgs);
                intent.putExtras(bundles);
                startActivity(intent);
                break;
            case R.id.takephoto_Btn://照相
                mPopupWindow.dismiss();
                takePhoto();
                break;
            case R.id.select_phone_Btn://相册
                mPopupWindow.dismiss();
                getImageFromAlbum();
                break;
            case R.id.cancel_logBtn:
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.cancelpopText:
                if (mSelectWindow != null) {
                    mSelectWindow.dismiss();
                }
                break;
            case R.id.sendText:
                // An SMS request is sent only for a non-empty number, together with the currently
                // selected dialling code.
                if (StringUtils.isNotEmpty(mMobileNum.getText().toString())) {
                    parseCode(mCountry, mMobileNum.getText().toString());
                } else {
                    CommonTipsDialog.showDialog(this, getString(R.string.mobile_notnull), R.mipmap.icon_cancel);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the countdown at once, which disables the send button on each tick, then posts
     * country and phone to VERCODE_URL. On success, unless the screen is destroyed, it focuses the
     * code field and opens the keyboard. On error it sets isCancel and calls onFinish directly to
     * restore the button; the timer keeps ticking, and each later tick sees isCancel and calls
     * onFinish again.
     */
    private void parseCode(String country, String phone) {
        mTime.start();
        isCancel = false;
        Map<String, String> params = new HashMap<>();
        params.put("country", country);
        params.put("phone", phone);
        GsonRequest<Object> GsonRequest = new GsonRequest<>(Request.Method.POST, params,
                RequestUrl.VERCODE_URL, Object.class,
                new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object object) {
                        if (isDetory) {
                            return;
                        }
                        mMobileCode.requestFocus();
                        Tools.openInput(mContext, mMobileCode);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e("volleyError" + "+" + volleyError.getMessage());
                isCancel = true;
                mTime.onFinish();
            }
        });
        mQueue.add(GsonRequest);
    }

    @SuppressLint("SdCardPath")
    private void takePhoto() {
        // The camera is used only when external storage is mounted; the photo goes to
        // Jalrelix/img, which is created if missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File dir = new File(Environment.getExternalStorageDirectory(), "/Jalrelix/img");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The name comes from getPhotoFileName, and the request-101 result reads the path
                // back from mFile.
                mFile = new File(dir, getPhotoFileName());
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile));
                startActivityForResul(this, intent, 101);
            } catch (Exception e) {
            }
        } else {
            CommonTipsDialog.showDialog(this, getString(R.string.sd_sure), R.mipmap.icon_cancel);
        }
    }

    /**
     * The picker result returns under request 102 with the path in the "choose_path" extra.
     */
    private void getImageFromAlbum() {
        Intent intentImg = new Intent(AuthenticationActivity.this, com.jalrelix.android.fragment.home.activity.SelectHeadPortraitActivity.class);
        startActivityForResul(this, intentImg, 102);
    }

    @SuppressLint("SimpleDateFormat")
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'IMG' is literal, so names look like IMG_<yyyyMMdd>_<HHmmss>.jpg; with second
        // precision, two captures in the same second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 检验数据的合法性
     */
    private boolean showEmptyToast() {
        if (nameEditText.getText().toString().isEmpty()) {
            Tools.ToastMessage(mContext, getString(R.string.certificates_name_null));
            return false;
        }
        if (codeEditText.getText().toString().isEmpty()) {
            Tools.ToastMessage(mContext, getString(R.string.certificates_code_null));
            return false;
        }
        if (imgStringOne.isEmpty() && (mAuthentication.getCert_thumbs_origin() == null || mAuthentication.getCert_thumbs_origin().length <= 0
                || mAuthentication.getCert_thumbs_origin()[0].isEmpty())) {
            Tools.ToastMessage(mContext, getString(R.string.certificates_up_null));
            return false;
        }
        if (imgStringTwo.isEmpty() && (mAuthentication.getCert_thumbs_origin() == null || mAuthentication.getCert_thumbs_origin().length <= 1
                || mAuthentication.getCert_thumbs_origin()[1].isEmpty())) {
            Tools.ToastMessage(mContext, getString(R.string.certificates_down_null));
            return false;
        }
        if (imgStringThree.isEmpty() && (mAuthentication.getCert_thumbs_origin() == null || mAuthentication.getCert_thumbs_origin().length <= 2
                || mAuthentication.getCert_thumbs_origin()[2].isEmpty())) {
            Tools.ToastMessage(mContext, getString(R.string.certificates_user_null));
            return false;
        }
        // Phone number and SMS code are required only when the saved user has no "uphone".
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

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Response of uploadImgs. uploadContext consumes its data list from the front, removing each
     * entry as it is used, so slots with new pictures take uploaded names in slot order.
     */
    ImageOrVoiceDataBean imageDataBean;

    /**
     * Runs on the submit thread, and the update value is sent only together with the phone fields.
     * A non-zero code from the picture upload goes straight to mHandler. Otherwise it continues
     * when no slot has a new path, or when an upload response exists. Each slot with an empty path
     * sends the stored origin at its index; a slot with a path takes the next uploaded name.
     * Example: new pictures in slots 1 and 3 give data [f1, f3], and the result is f1, origin[1],
     * f3.
     */
    public void uploadContext(String update) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        if (imageDataBean != null && imageDataBean.code != 0) {
            mHandler.sendEmptyMessage(1);
            return;
        }
        // && binds tighter than ||, so this reads as (all three paths empty) || imageDataBean !=
        // null. New paths with a null response, from a failed or skipped upload, go to the error
        // message in the else branch.
        if (StringUtils.isEmpty(imgStringOne) && StringUtils.isEmpty(imgStringTwo) && StringUtils.isEmpty(imgStringThree) || imageDataBean != null) {


            if (imgStringOne.isEmpty()) {
                nvps.add(new BasicNameValuePair("cert_thumbs[]", mAuthentication.getCert_thumbs_origin()[0]));
            } else if (imageDataBean.data != null && imageDataBean.data.size() > 0) {
                ImageOrVoiceDataBean.ImageBean bean = imageDataBean.data.get(0);
                nvps.add(new BasicNameValuePair("cert_thumbs[]", bean.file));
                imageDataBean.data.remove(0);
            } else {
                mHandler.sendEmptyMessage(1);
                return;
            }

            if (imgStringTwo.isEmpty()) {
                nvps.add(new BasicNameValuePair("cert_thumbs[]", mAuthentication.getCert_thumbs_origin()[1]));
            } else if (imageDataBean.data != null && imageDataBean.data.size() > 0) {
                ImageOrVoiceDataBean.ImageBean bean = imageDataBean.data.get(0);
                nvps.add(new BasicNameValuePair("cert_thumbs[]", bean.file));
                imageDataBean.data.remove(0);
            } else {
                mHandler.sendEmptyMessage(1);
                return;
            }

            if (imgStringThree.isEmpty()) {
                nvps.add(new BasicNameValuePair("cert_thumbs[]", mAuthentication.getCert_thumbs_origin()[2]));
            } else if (imageDataBean.data != null && imageDataBean.data.size() > 0) {
                ImageOrVoiceDataBean.ImageBean bean = imageDataBean.data.get(0);
                nvps.add(new BasicNameValuePair("cert_thumbs[]", bean.file));
                imageDataBean.data.remove(0);
            } else {
                mHandler.sendEmptyMessage(1);
                return;
            }

            // typeCode is sent as a decimal string, for example "2" for the passport case.
            nvps.add(new BasicNameValuePair("cert_type", typeCode + ""));
            nvps.add(new BasicNameValuePair("cert", codeEditText.getText().toString()));
            nvps.add(new BasicNameValuePair("real_name", nameEditText.getText().toString()));
            if (StringUtils.isEmpty(SaveUtil.getIntance().getSaveUser("uphone"))) {
                nvps.add(new BasicNameValuePair("phone", mMobileNum.getText().toString()));
                nvps.add(new BasicNameValuePair("code", mMobileCode.getText().toString()));
                nvps.add(new BasicNameValuePair("country", mCountry));
                nvps.add(new BasicNameValuePair("update", update));
            }
            try {
                // Blocking POST of the form fields; an empty response falls to the request_faile
                // toast.
                String str = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.UPLOAD_USE_CERT_CONTEXT, nvps);
                if (!str.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.getInt("code");
                    // Code 0 stores the returned Authentication both here and in SaveUtil, and
                    // posts an AUDITING event. It then closes any open status screen and opens a
                    // new one with isHideBack and isFinish set.
                    if (code == 0) {
                        isSave = false;
                        dismissLoading();
                        JSONObject object = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        mAuthentication = gson.fromJson(object.toString(), Authentication.class);
                        EventBus.getDefault().post(new AuthenticationEvent(ConstantString.CERT_STATUS_AUDITING));
                        SaveUtil.getIntance().setmAuthentiaction(mAuthentication);
                        // Both tests check that the typed number is non-empty; only then is it
                        // saved as "uphone".
                        if (!mMobileNum.getText().toString().isEmpty() || !StringUtils.isEmpty(mMobileNum.getText().toString())) {
                            SaveUtil.getIntance().setStr("uphone", mMobileNum.getText().toString());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isHideBack", true);
                        bundle.putBoolean("isFinish", true);
                        MyActivityManager.getMyActivityManager().finishLastActivity(AuthenticationStatusActivity.class);
                        startActivity(mContext, AuthenticationStatusActivity.class, bundle);
                    } else {
                        isCancel = true;
                        dismissLoading();
                        // PHONE_BIND or PHONE_LOGIN shows the server message in a dialog that lets
                        // the user resubmit with update "1"; every other code gets
                        // ToastMessageByCode.
                        if (code == ConstantString.PHONE_BIND || code == ConstantString.PHONE_LOGIN) {
                            String msg = jsonObject.getString("msg");
                            showMydialog(mMobileCode.getText().toString(), mMobileNum.getText().toString(), msg);
                            return;
                        }
                        Tools.ToastMessageByCode(mContext, code, "" + jsonObject.getString("msg"));
                    }
                } else {
                    dismissLoading();
                    Tools.ToastMessage(mContext, getResources().getString(R.string.request_faile), R.mipmap.icon_failure);
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonTipsDialog.showDialog(mContext, mContext.getResources().getString(com.jalrelix.android.R.string.no_net_tip), R.mipmap.icon_failure);
                    }
                });
            }
        } else {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Continue uploads the pictures again and resubmits with update "1", then closes the dialog;
     * Cancel only closes it.
     */
    private void showMydialog(final String code, final String phone, String msg) {
        final JalrelixCommonDialog dialog;
        View view = getLayoutInflater().inflate(R.layout.school_dialog_view, null);
        TextView title_text = (TextView) view.findViewById(R.id.title_text);
        title_text.setText(msg);
        TextView ok_text = (TextView) view.findViewById(R.id.ok_text);
        ok_text.setText(getString(R.string.continue_));
        dialog = new JalrelixCommonDialog(AuthenticationActivity.this, R.style.customDialogStyle);
        ok_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImgs();
                uploadContext("1");
                dialog.dismiss();
            }
        });
        TextView cancel_text = (TextView) view.findViewById(R.id.cancel_text);
        cancel_text.setText(getString(R.string.cancel_text));
        cancel_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Sends the chosen pictures in slot order, one to three, skipping paths that are not existing
     * files. If none remain, nothing is sent. imageDataBean is null when nothing is sent or the
     * request throws.
     */
    public void uploadImgs() {
        // Cleared first so a response left by an earlier submit is never reused.
        imageDataBean = null;
        List<File> nvps = new ArrayList<File>();
        for (int j = 0; j < 3; j++) {
            String strImgPath = "";
            if (j == 0 && !imgStringOne.isEmpty()) {
                strImgPath = imgStringOne;
            } else if (j == 1 && !imgStringTwo.isEmpty()) {
                strImgPath = imgStringTwo;
            } else if (j == 2 && !imgStringThree.isEmpty()) {
                strImgPath = imgStringThree;
            }
            if (!strImgPath.isEmpty()) {
                File file = new File(strImgPath);
                if (file.isFile() && file.exists()) {
                    nvps.add(file);
                }
            }
        }
        if (nvps.size() <= 0) {
            return;
        }
        try {
            // Blocking multipart POST of the collected files; a non-zero code in the parsed
            // response is checked by uploadContext.
            String str = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.UPLOAD_CERT_IMG, "", nvps);
            Gson gson = new Gson();
            imageDataBean = gson.fromJson(str, ImageOrVoiceDataBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during field initialisation on the UI thread, so messages sent from the submit
     * thread run on the UI thread. Every message, whatever its what value, shows the upload
     * response msg, or no_net_tip when there is none, and dismisses the loading view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (imageDataBean == null) {
                Tools.ToastMessage(mContext, getString(R.string.no_net_tip), R.mipmap.icon_failure);
            } else {
                Tools.ToastMessage(mContext, imageDataBean.msg + "", R.mipmap.icon_failure);
            }
            dismissLoading();
        }
    };

    /**
     * The popup is built once and then reused; its three buttons route into the matching onClick
     * cases.
     */
    private void showWindow() {
        if (mPopupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popIView = inflater.inflate(R.layout.pop_userimage, null);
            Button btn_takephoto = (Button) popIView.findViewById(R.id.takephoto_Btn);
            Button btn_selectphone = (Button) popIView.findViewById(R.id.select_phone_Btn);
            Button btn_quit = (Button) popIView.findViewById(R.id.cancel_logBtn);
            btn_takephoto.setOnClickListener(this);
            btn_selectphone.setOnClickListener(this);
            btn_quit.setOnClickListener(this);
            mPopupWindow = new BottomDialog(this);
            mPopupWindow.setContentView(popIView);
        }
        mPopupWindow.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // Only a successful capture is used, and mFile, set in takePhoto, supplies the
                // path.
                if (resultCode == RESULT_OK) {//回调成功
                    selectImg(mFile.getPath());
                }
                break;
            case 102:
                if (data != null) {
                    String imgPath = data.getStringExtra("choose_path");
                    // selectImg calls isEmpty on this path, so the picker is expected to always
                    // return the "choose_path" extra.
                    selectImg(imgPath);
                }
                break;
            case ConstantString.SELECT_IDENTITY:
                if (data == null) {
                    return;
                }
                Select type = (Select) data.getSerializableExtra("result");
                // The number is cleared only when switching between type 1 and any other type. For
                // example, 2 to 1 clears it, but 2 to 3 keeps it, and both non-1 types share the
                // 200 filter.
                if (typeCode != 1) {
                    if (type.getNo() == 1) {
                        codeEditText.setText("");
                    }
                }
                if (typeCode == 1 && type.getNo() != 1) {
                    codeEditText.setText("");
                }
                typeCode = type.getNo();
                if (typeCode != 1) {
                    codeEditText.setFilters(new JalrelixInputFilter[]{new JalrelixInputFilter(200)});
                } else {
                    codeEditText.setFilters(new JalrelixInputFilter[]{new JalrelixInputFilter(18)});
                }
                mIdentityText.setText(type.getName());
                break;
            case ConstantString.SELECT_MOBILE_AREA:
                if (data == null) {
                    return;
                }
                Country country = (Country) data.getSerializableExtra("result");
                mCountry = country.getNo();
                // The chosen code is shown after a full-width plus sign and replaces mCountry for
                // later requests.
                mAreaText.setText("＋" + mCountry);
                break;
        }

    }

    /**
     * 选择图片
     */
    public void selectImg(String imgPath) {

        if (!imgPath.isEmpty()) {
            Bitmap picture = null;
            picture = Bimp.decodeBitmapFromPath(imgPath);
            if (currentImg == 1) {
                imageViewOne.setImageBitmap(picture);
                imgStringOne = imgPath;
            } else if (currentImg == 2) {
                imgStringTwo = imgPath;
                imageViewTwo.setImageBitmap(picture);
            } else if (currentImg == 3) {
                imgStringThree = imgPath;
                imageViewThree.setImageBitmap(picture);
            }
            bitmapList.add(picture);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the submit Looper ends that thread's loop. Recycling comes after
        // super.onDestroy and frees every decoded bitmap, so no view may draw them afterwards.
        dismissLoading();
        if (mSubmitLooper != null) {
            mSubmitLooper.quit();
        }
        for (Bitmap bm : bitmapList) {
            if (bm != null) {
                bm.recycle();
            }
        }
    }

    /**
     * Address adapter
     */
    private class AddressTextAdapter extends AbstractWheelTextAdapter {

        String[] list;

        protected AddressTextAdapter(Context context, String[] list, int currentItem,
                                     int minResource, int maxResource) {
            super(context, R.layout.item_birth_year, 0, currentItem, minResource, maxResource);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return list.length;
        }

        @Override
        protected String getItemText(int index) {
            // Concatenating with "" turns a null entry into the text "null" instead of throwing.
            return "" + list[index];
        }
    }

    /**
     * Both sizes are 14, so setTextviewSize currently gives the selected and other items the same
     * size.
     */
    private int maxsize = 14;
    private int minsize = 14;

    /**
     * Walks every text view the adapter holds and gives the one whose text equals the current item
     * maxsize and the rest minsize.
     */
    public void setTextviewSize(String curriteItemText, AddressTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(maxsize);
            } else {
                textvew.setTextSize(minsize);
            }
        }
    }

    /**
     * Returns the index of code in R.array.type, or 0 when it is absent, which cannot be told
     * apart from a match on the first entry.
     */
    private int getCountryItem(String code) {
        String[] mStrings = getResources().getStringArray(R.array.type);
        for (int i = 0; i < mStrings.length; i++) {
            if (code.equals(mStrings[i])) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Countdown that drives the SMS send button. Each tick disables it and shows the seconds left,
     * for example 59000 ms shows "(59)". onFinish restores the label, colour and clickability.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After destruction (isDetory) the timer is cancelled instead of touching views.
            if (isDetory && mTime != null) {
                mTime.cancel();
            } else {
                if (mSendCode != null) {
                    mSendCode.setText(getString(R.string.again_gettext));
                    mSendCode.setClickable(true);
                    mSendCode.setTextColor(getResources().getColor(R.color.code_color));
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isDetory && mTime != null) {
                mTime.cancel();
            } else if (isCancel) {
                onFinish();
            } else {
                mSendCode.setClickable(false);
                mSendCode.setTextColor(getResources().getColor(R.color.comm_gray_text));
                mSendCode.setText(getString(R.string.again_gettext) + "(" + millisUntilFinished / 1000 + ")");
            }
        }
    }

    @Override
    protected int setLayoutId() {
        return com.jalrelix.android.R.layout.activity_myauthentication;
    }
}
