/*
 * Lets the user edit a personal signature and save it to the profile server. initView loads the
 * locally saved "description" into the editor, opens the keyboard and adds a watcher that keeps a
 * remaining-count label current through getEditLen. Tapping the right title text hides the
 * keyboard and runs saveBlurb. saveBlurb posts the trimmed text and, only after the server reports
 * success, stores it locally, broadcasts a SettingEvent and closes the screen. The isDestory flag
 * is cleared in onCreate and set in onDestroy, so a late response does not touch a destroyed
 * activity.
 */
package com.jalrelix.android.fragment.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.UiUtil.JalrelixInputFilter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.SettingEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 活动 签名
 */
public class PersonalBlurbActivity extends MyBaseActivity implements View.OnClickListener{

    private TextView remind_left_input_word;
    /**
     * Read by the save success callback; it becomes true once onDestroy has run, and a response
     * that arrives after that is then ignored.
     */
    private boolean isDestory;
    private EditText editText_content;

    /**
     * Signature loaded from local storage at start; it only seeds the editor and is not updated
     * while the user types.
     */
    private String blurb;

    private VolleyProxy mVolley;
    private SaveUtil mSaveUtil;
    @Override
    protected int setLayoutId() {
        return R.layout.personal_blurb;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initView();
        leftBtn.setVisibility(View.VISIBLE);
        leftIconText.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);
        opinionBtn.setVisibility(View.INVISIBLE);
        rightText.setVisibility(View.VISIBLE);
        middleText.setText(R.string.blurb_text);
        rightText.setText(R.string.save);
        leftBtn.setOnClickListener(this);
        rightText.setOnClickListener(this);
        isDestory = false;
    }

    public void initView(){
        mSaveUtil = SaveUtil.getIntance();
        mVolley = VolleyProxy.getInstance();
        blurb = mSaveUtil.getSaveUser("description");
        editText_content = (EditText) findViewById(R.id.editText_content);
        remind_left_input_word = (TextView) findViewById(R.id.remind_left_input_word);

        editText_content.setText(blurb);
        editText_content.requestFocus();
        editText_content.setHint(R.string.blurb_myself);
        Tools.openInput(this, editText_content);
        if(!StringUtils.isEmpty(blurb)){
            // Sets the counter for the prefilled text right away, because the watcher is attached
            // only after setText and does not fire for it.
            getEditLen(blurb);
        }
        editText_content.addTextChangedListener(contentwatcher);
        // Caps input through the app's filter with 120 as its argument; the counter in getEditLen
        // uses its own formula and is not tied to this value.
        editText_content.setFilters(new JalrelixInputFilter[]{new JalrelixInputFilter(120)});
        editText_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reports Enter key events as handled, so the key does not reach the editor;
                // actions that arrive without a KeyEvent return false and keep the default
                // handling.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    //监听内容变化
    private TextWatcher contentwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {
                // Recomputes the counter from the full current text on every change.
                PersonalBlurbActivity.this.getEditLen(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public void getEditLen(String s){
        if(s != null){
            int count = 0;
            // Estimates characters left as 40 minus one third of the encoded byte length, using
            // the platform default charset. With UTF-8, 30 Chinese characters take 90 bytes, so 40
            // - 30 = 10 remain; 6 ASCII letters take 6 bytes, 6 / 3 = 2, leaving 38.
            count = 40 - s.getBytes().length / 3;
            // Negative results are clamped, so the label never shows a value below 0.
            if(count > -1) remind_left_input_word.setText(String.valueOf(count));
            else remind_left_input_word.setText("0");
        }
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        // Only the save text is handled here; other ids get no handling here beyond the super call
        // above.
        switch (v.getId()){
            case R.id.rightText:
                // Hides the keyboard before the request is queued.
                Tools.hideInput(this, editText_content);
                saveBlurb();
                break;
        }
    }

    private void saveBlurb(){
        // Trimmed and captured as final, so the success callback stores and broadcasts exactly the
        // text that was sent.
        final String blurbStr = editText_content.getText().toString().trim();

        Map<String, String> param = new HashMap<>();
        param.put("type", "6");//6签名
        param.put("description", blurbStr);

        Response.Listener<Object> successListener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                dismissLoading();
                // dismissLoading always runs first; the dialog, local save, event and finish are
                // skipped if the activity was already destroyed.
                if (!isDestory){
                    CommonTipsDialog.showDialog(mContext,getString(R.string.change_sucess),R.mipmap.icon_succeed);
                    // The local copy changes only after server success, so a failed request leaves
                    // the saved signature unchanged.
                    mSaveUtil.setStr("description", blurbStr);
                    EventBus.getDefault().post(new SettingEvent(blurbStr, ConstantString.PROFILE_TYPE_DESCRIPTION));
                    finish();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the loading indicator is removed; the screen stays open with the
                // edited text.
                dismissLoading();
            }
        };

        GsonRequest<Object> request = new GsonRequest<Object>(Request.Method.POST, param, RequestUrl.UPDATE_PROFILE, Object.class, successListener, errorListener);
        // Queued with a loading message, which dismissLoading in both listeners ends.
        mVolley.add(request,this,getString(R.string.change_now));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (editText_content != null) {
            Tools.hideInput(this, editText_content);
        }
        // Also hides the keyboard directly through the system input service, in addition to the
        // Tools call above.
        InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm1.hideSoftInputFromWindow(editText_content.getWindowToken(), 0); // 强制隐藏键盘
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        isDestory = true;
    }
}
