/*
 * Drives a phone-number login screen: the user picks a dialing code, asks the server for a
 * verification code, then posts phone and code to log in. Clicks go through onClick, which calls
 * parseCode to request the code and start a 60-second countdown on the send button, or mobileLogin
 * to post the login, save the returned ThirdUser, broadcast a result and finish. The area picker
 * returns through onActivityResult and replaces mCountry, which both requests send. The flags
 * isCancel and isDetory are shared by the request callbacks and TimeCount so the countdown can end
 * early after a failed request or stop once the activity is destroyed.
 */
package com.jalrelix.android.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.base.BaseActivity;
import com.jalrelix.android.bean.pull.Country;
import com.jalrelix.android.bean.pull.ThirdUser;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.fragment.my.activity.SelectMobileActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileLoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView mCancelText;
    private TextView mLoginText;
    private RelativeLayout mMobileType;
    private EditText mInputMobile;
    private EditText mInputCode;
    private TextView mSendCode;
    private Button mLogin;
    private BottomDialog mPopupWindow;
    private VolleyProxy mQueue;

    private String strCity = "中国大陆";
    /**
     * Dialing code sent as "country" in both requests; starts at "86" and is replaced only by the
     * area picker.
     */
    private String mCountry = "86";
    private String tempCity = "中国大陆";
    private String tempNo = "86";
    private TextView mAreaText;
    /**
     * Filled together with noCounts by initDatas, so index i in either list refers to the same
     * Country.
     */
    private ArrayList<String> arrCounts = new ArrayList<String>();
    private ArrayList<String> noCounts = new ArrayList<String>();
    private List<Country> list;

    private int maxsize = 14;
    private int minsize = 14;
    /**
     * Built once in initViews and reused for each code request; start() restarts it from the full
     * 60 seconds.
     */
    private TimeCount mTime;
    /**
     * Set in onDestroy; the timer and the login error callback check it before touching views or
     * showing dialogs.
     */
    private boolean isDetory = false;
    private String no;
    /**
     * Re-read from the phone field at the start of every click.
     */
    private String phone;
    /**
     * Set true when either request fails; the next timer tick then puts the send button back into
     * its retry state. parseCode clears it again.
     */
    private boolean isCancel=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_login);
        initViews();
        initDatas();
        isCancel=false;

    }

    private void initViews() {
        mQueue= VolleyProxy.getInstance();
        // 60000 ms total with a tick every 1000 ms, so the send button counts down about once per
        // second.
        mTime=new TimeCount(60000,1000);
        mCancelText=(TextView)findViewById(R.id.cancelText);
        mLoginText=(TextView)findViewById(R.id.loginText);
        mMobileType=(RelativeLayout)findViewById(R.id.mobile_type);
        mInputMobile=(EditText)findViewById(R.id.mobileEdit);
        mAreaText=(TextView)findViewById(R.id.AreaText);
        // Shows the keyboard as soon as the screen is built so the user can type the number at
        // once.
        openInput(this,mInputMobile);
        mSendCode=(TextView)findViewById(R.id.sendText);
        mInputCode=(EditText)findViewById(R.id.codeEdit);
        mLogin=(Button)findViewById(R.id.btn_mobile_login);
        mLogin.setOnClickListener(this);
        mCancelText.setOnClickListener(this);
        mLoginText.setOnClickListener(this);
        mInputMobile.setOnClickListener(this);
        mSendCode.setOnClickListener(this);
        mInputCode.setOnClickListener(this);
        mMobileType.setOnClickListener(this);

    }

    private void openInput (Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard visible through a toggle, whichever field has focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 关闭键盘输入
     * @param context 上下文
     * @param view 当前获取到焦点view
     */
    private void hideInput (Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard attached to this view's window; flag 0 sets no extra hide conditions.
        imm.hideSoftInputFromWindow (view.getWindowToken(), 0);
    }
    private void initDatas() {
        list = Tools.getCountryList(this);
        for(int i=0;i<list.size();i++){
            noCounts.add(list.get(i).getNo());
            arrCounts.add(list.get(i).getName());
        }
    }

    private void parseCode(String country,String phone){
        isCancel=false;
        // The countdown starts before the request is queued, so the send button locks at once; a
        // failure sets isCancel and the next tick unlocks it.
        mTime.start();
        Map<String,String > mapEntity=new HashMap<>();
        mapEntity.put("country",country);
        mapEntity.put("phone",phone);
        GsonRequest<Object> gsonRequest=new GsonRequest(Request.Method.POST,mapEntity, RequestUrl.VERCODE_URL,Object.class,
                new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {

                // The response body is not read; success only moves focus to the code field.
                mInputCode.requestFocus();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The running countdown sees this on its next tick and calls onFinish, so the user
                // can ask for a new code.
                isCancel=true;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Both requests send the same device-type and API-version headers.
                Map<String, String> map=new HashMap<>();
                map.put("DEVICE-TYPE","android");
                map.put("API-VERSION", "3.0");
                return map;
            }
        };
        mQueue.add(gsonRequest);
    }
    private void mobileLogin(String country,String phone,String code){
        Map<String,String > mapEntity=new HashMap<>();
        mapEntity.put("country",country);
        mapEntity.put("phone",phone);
        mapEntity.put("code",code);
        GsonRequest<ThirdUser> gsonRequest=new GsonRequest<ThirdUser>(Request.Method.POST,mapEntity,RequestUrl.MOBILE_LOGIN,ThirdUser.class,
                new Response.Listener<ThirdUser>() {
            @Override
            public void onResponse(ThirdUser response) {
                // The keyboard is hidden and the user saved through SaveUtil before updateUI
                // broadcasts and closes the screen.
                Tools.hideInput(MobileLoginActivity.this,mInputCode);
                ThirdUser thirdUser=response;
                Log.d("tags",response.toString());
                SaveUtil.getIntance().setSaveUser(thirdUser);
                updateUI("success");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Also ends any countdown still running from a code request.
                isCancel=true;
                // A server refusal or a missing network is a plain VolleyError and already shows
                // its message; the subclasses are transport and parse errors.
                if (!isDetory && error.getClass() != VolleyError.class){
                    CommonTipsDialog.showDialog(MobileLoginActivity.this,getString(R.string.request_faile),R.mipmap.icon_cancel);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map=new HashMap<>();
                map.put("DEVICE-TYPE","android");
                map.put("API-VERSION", "3.0");
                return map;
            }
        };
        mQueue.add(gsonRequest);
    }

    private void updateUI(String status) {
        // Sends a broadcast with action "mobile_result" and extra result "ok" for whatever
        // receiver listens for it, then closes this activity.
        Intent intent=new Intent("mobile_result");
        intent.putExtra("result","ok");
        sendBroadcast(intent);
        finish();
    }

    /**
     * Inner class, so it can read isDetory, isCancel and mSendCode from the activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {           //计时完毕时触发
            // After destroy it cancels itself instead of updating views.
            if (isDetory&&mTime!=null){
                mTime.cancel();
            }else {
                // Puts the button back to clickable, with the retry text and the code color.
                if (mSendCode!=null){
                    mSendCode.setText(getString(R.string.again_gettext));
                    mSendCode.setClickable(true);
                    mSendCode.setTextColor(getResources().getColor(R.color.code_color));
                }
            }

        }
        @Override
        public void onTick(long millisUntilFinished){  //计时过程显示
            if (isDetory&&mTime!=null){
                mTime.cancel();
            }else {
                // A failed request ends the countdown early by running the finish logic.
                if (isCancel){
                    onFinish();
                }else {
                    mSendCode.setClickable(false);
                    // Integer division drops the remainder, e.g. 45300 ms left shows "(45)".
                    mSendCode.setText(getString(R.string.again_gettext)+ "("+millisUntilFinished / 1000 +")");
                    mSendCode.setTextColor(getResources().getColor(R.color.comm_gray_text));
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        phone =mInputMobile.getText().toString().trim();
        switch (v.getId()){
            // Both the login button and the top login text run the same checks: an empty phone
            // shows one tip, an empty code another, and only when both are filled is mobileLogin
            // called.
            case R.id.btn_mobile_login:
            case R.id.loginText:
                String code=mInputCode.getText().toString().trim();
                // Negated check, so this branch runs when the phone field is empty after trimming.
                if (!StringUtils.isNotEmpty(phone)){
                    CommonTipsDialog.showDialog(this,getString(R.string.mobile_notnull),R.mipmap.icon_cancel);
                }else{
                    if (StringUtils.isNotEmpty(code)){
                        mobileLogin(mCountry,phone,code);
                    }else {
                        CommonTipsDialog.showDialog(this,getString(R.string.hintcode_text),R.mipmap.icon_cancel);
                    }
                }
                break;
            case R.id.cancelText:
                // Both fields' keyboards are hidden before leaving, whichever field had focus.
                hideInput(MobileLoginActivity.this,mInputMobile);
                hideInput(MobileLoginActivity.this,mInputCode);
                finish();
                break;
            case R.id.mobile_type:
                hideInput(MobileLoginActivity.this,mInputMobile);
                hideInput(MobileLoginActivity.this,mInputCode);
                Intent intent=new Intent(this, SelectMobileActivity.class);
                Bundle bundle=new Bundle();
                bundle.putString("title",getString(R.string.choose_mobile_area));
                intent.putExtras(bundle);
                // The chosen Country comes back in onActivityResult under the same request code.
                startActivityForResult(intent,ConstantString.SELECT_MOBILE_AREA);
                break;
            case R.id.sendText:
                // A code is requested only for a non-empty number; mCountry supplies the dialing
                // code.
                if (StringUtils.isNotEmpty(phone)){
                    parseCode(mCountry,phone);
                }else {
                    CommonTipsDialog.showDialog(this,getString(R.string.mobile_notnull),R.mipmap.icon_cancel);
                }
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==ConstantString.SELECT_MOBILE_AREA){
            // Leaving the picker without a choice gives null data, so the previous dialing code
            // stays.
            if (data==null){
                return;
            }
            Country country=(Country)data.getSerializableExtra("result");
            // Later code and login requests use the new dialing code; the label shows it after a
            // full-width plus sign.
            mCountry=country.getNo();
            mAreaText.setText("＋"+mCountry);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the activity as gone so late timer ticks and error callbacks leave the views
        // alone.
        isDetory=true;
    }

}
