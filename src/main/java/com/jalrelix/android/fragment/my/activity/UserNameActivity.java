/*
 * Lets the user edit their display name and save it to the server. The stored "uname" value is
 * loaded into the edit field, and a text watcher enables the title bar's save text only while the
 * input holds a non-space character. Saving posts the trimmed name. On success it writes the name
 * back through SaveUtil, posts a SettingEvent with the name profile type on the EventBus and
 * closes the screen. The isDestory flag, set in onDestroy, stops a reply that arrives after
 * destruction from doing more than dismissing the loading indicator.
 */
package com.jalrelix.android.fragment.my.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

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

public class UserNameActivity extends MyBaseActivity implements View.OnClickListener {

    private EditText mNameEdit;
    private ImageView mClear;
    /**
     * Both are read from the saved user record in setView; name seeds the edit field when the
     * screen opens.
     */
    private String name, url;
    private SaveUtil mSaveUtil;
    private VolleyProxy mVolley;
    /**
     * Set false at the end of onCreate and true in onDestroy; the save callback checks it before
     * touching the UI or storage.
     */
    private boolean isDestory;//activity是否销毁

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        // findView must run before setView, because setView uses mSaveUtil, mNameEdit and mClear,
        // which findView assigns.
        findView();
        setView();
        isDestory = false;
    }

    private void findView() {
        mSaveUtil = SaveUtil.getIntance();
        mVolley = VolleyProxy.getInstance();
        mNameEdit = (EditText) findViewById(R.id.name_edit);
        // Only this screen makes the background view visible; the WeChat screen uses the same
        // layout and leaves it alone.
        findViewById(R.id.background).setVisibility(View.VISIBLE);
        mClear = (ImageView) findViewById(R.id.clear);
        mClear.setOnClickListener(this);
    }

    private void setView() {
        name = mSaveUtil.getSaveUser("uname");
        url = mSaveUtil.getSaveUser("uavatar");

        middleText.setText(R.string.name_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.save);
        rightText.setOnClickListener(this);

        mNameEdit.setText(name);
        mNameEdit.requestFocus();

        // The keyboard is opened after requestFocus so that typing goes straight into the name
        // field.
        Tools.openInput(this, mNameEdit);

        // 48 is the limit passed to JalrelixInputFilter here; the WeChat screen uses 30.
        mNameEdit.setFilters(new JalrelixInputFilter[]{new JalrelixInputFilter(ConstantString.INPUT_LIMIT_USER_NAME)});
        mNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown as soon as there is text, but emptying the field by
                // typing does not hide it; only a tap on the icon hides it again.
                if (s.length() > 0) {
                    mClear.setVisibility(View.VISIBLE);
                }
                // Only space characters are removed before the check, so "   " disables save and "
                // a " enables it.
                if (StringUtils.isNotEmpty(mNameEdit.getText().toString().replaceAll(" ", ""))) {
                    setRightTextEnable(true);
                } else {
                    setRightTextEnable(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.clear:
                mNameEdit.setText("");
                mClear.setVisibility(View.INVISIBLE);
                break;
            case R.id.rightText:
                Tools.hideInput(this, mNameEdit);
                // Checked again on click with trim(), which strips every leading and trailing
                // character up to U+0020. Input that the watcher allowed, such as only tabs, still
                // gets the empty-name dialog and sends no request.
                if (mNameEdit.getText().toString() != null && mNameEdit.getText().toString().trim().isEmpty()) {
                    CommonTipsDialog.showDialog(this, getString(R.string.name_not_null), R.mipmap.icon_cancel);
                } else{
                    saveName(url);
                }
                break;
            default:
                break;
        }
    }

    private void saveName(String url) {
        // The trimmed text is what gets sent, stored and broadcast. It is final because the
        // response callback captures it.
        final String nameStr = mNameEdit.getText().toString().trim();
        Map<String, String> params = new HashMap<String, String>();
        params.put("uname", nameStr);

        GsonRequest<Object> gsonRequest = new GsonRequest<Object>(Request.Method.POST, params, RequestUrl.USET_SET_NAME,
                Object.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                UserNameActivity.this.dismissLoading();
                // Loading is dismissed before this check, so the indicator is cleared even when
                // the activity is already gone.
                if(isDestory){
                    return;
                }
                CommonTipsDialog.showDialog(mContext, UserNameActivity.this.getString(R.string.change_sucess), R.mipmap.icon_succeed);
                mSaveUtil.setStr("uname", nameStr);
                EventBus.getDefault().post(new SettingEvent(nameStr, ConstantString.PROFILE_TYPE_NAME));
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the screen stays open and keeps the typed text; nothing is stored or
                // posted.
                UserNameActivity.this.dismissLoading();
            }
        });
        mVolley.add(gsonRequest, this, getString(R.string.change_img_now));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mNameEdit != null) {
            Tools.hideInput(this, mNameEdit);
        }
        // Besides the Tools helper, the soft keyboard is also hidden directly through
        // InputMethodManager, using the edit field's window token.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        //隐藏软键盘
        imm.hideSoftInputFromWindow(mNameEdit.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestory = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_user_name;
    }
}
