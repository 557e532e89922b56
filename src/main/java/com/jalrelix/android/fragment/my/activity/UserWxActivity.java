/*
 * Lets the user edit their WeChat ID, reusing the name screen's layout with an extra tip view and
 * a custom hint. The stored "uweixin" value is loaded into the field. Saving posts the trimmed
 * text with a fixed type entry to the shared profile endpoint. On success the value is stored back
 * through SaveUtil, a SettingEvent with the WeChat profile type is posted on the EventBus, and the
 * screen closes. The save text stays enabled and nothing checks for empty input, so clearing the
 * field and saving submits an empty string.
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
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.SettingEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.HashMap;
import java.util.Map;

public class UserWxActivity extends MyBaseActivity implements View.OnClickListener {

    private EditText mWxEdit;
    private ImageView mClear;
    private String wx;
    private SaveUtil mSaveUtil;
    private VolleyProxy mVolley;
    /**
     * Set false at the end of onCreate and true in onDestroy; the response callback reads it
     * before touching the UI or storage.
     */
    private boolean isDestory;//activity是否销毁

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        findView();
        setView();
        isDestory = false;
    }

    private void findView() {
        mSaveUtil = SaveUtil.getIntance();
        mVolley = VolleyProxy.getInstance();
        // The field id comes from the shared name layout, which is why it is named name_edit.
        mWxEdit = (EditText) findViewById(R.id.name_edit);
        mClear = (ImageView) findViewById(R.id.clear);
        mClear.setOnClickListener(this);
    }

    private void setView() {
        wx = mSaveUtil.getSaveUser("uweixin");

        middleText.setText(R.string.wx_text);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.save);
        rightText.setOnClickListener(this);

        // This tip view is hidden in the shared layout by default and made visible only on this
        // screen.
        View view = findViewById(R.id.add_wx_tip);
        view.setVisibility(View.VISIBLE);

        mWxEdit.setText(wx);
        mWxEdit.requestFocus();
        // The hint replaces the layout's own hint, so an empty field prompts for a WeChat ID.
        mWxEdit.setHint(R.string.hint_wx);
        // 30 is the limit passed to JalrelixInputFilter here, versus 48 on the name screen.
        mWxEdit.setFilters(new JalrelixInputFilter[]{new JalrelixInputFilter(ConstantString.INPUT_LIMIT_USER_WEIXIN)});
        mWxEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // As on the name screen, the clear icon appears once there is text; only a tap on
                // it hides it again.
                if (s.length() > 0) {
                    mClear.setVisibility(View.VISIBLE);
                }
            }
        });
        // The keyboard is opened last, after focus, the filter and the watcher are in place.
        Tools.openInput(this, mWxEdit);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.clear:
                mWxEdit.setText("");
                mClear.setVisibility(View.INVISIBLE);
                break;
            case R.id.rightText:
                Tools.hideInput(this, mWxEdit);
                // Unlike the name screen, there is no empty check here; whatever remains after
                // trimming is sent.
                saveWx();
                break;
            default:
                break;
        }
    }

    private void saveWx() {
        final String wxStr = mWxEdit.getText().toString().trim();
        Map<String, String> params = new HashMap<String, String>();
        // The same fixed type entry goes with the weixin value on every request to this profile
        // endpoint.
        params.put("type", "5");
        params.put("weixin", wxStr);

        GsonRequest<Object> gsonRequest = new GsonRequest<Object>(Request.Method.POST, params, RequestUrl.UPDATE_PROFILE,
                Object.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                UserWxActivity.this.dismissLoading();
                // Loading is dismissed before this check, so the indicator clears even after
                // destruction.
                if(isDestory){
                    return;
                }
                CommonTipsDialog.showDialog(mContext, UserWxActivity.this.getString(R.string.change_sucess), R.mipmap.icon_succeed);
                mSaveUtil.setStr("uweixin", wxStr);
                EventBus.getDefault().post(new SettingEvent(wxStr, ConstantString.PROFILE_TYPE_WX));
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the indicator is dismissed; the typed value remains in the
                // field.
                UserWxActivity.this.dismissLoading();
            }
        });
        // Queued through the shared VolleyProxy with this activity and a message string; the
        // callbacks above dismiss the loading state.
        mVolley.add(gsonRequest, this, getString(R.string.change_now));
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mWxEdit != null) {
            Tools.hideInput(this, mWxEdit);
        }
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        //隐藏软键盘
        imm.hideSoftInputFromWindow(mWxEdit.getWindowToken(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, a late server reply neither shows a dialog nor stores the value.
        isDestory =true;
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
        // Same layout as the name screen; the differences are applied in setView.
        return R.layout.fragment_user_name;
    }
}
