/*
 * Lets the user submit a new school or company name that search did not find. The mode comes from
 * the boolean "school" extra, and the editor is prefilled with the "key" extra, which holds the
 * query typed on the search screen. A text watcher enables the commit button only while the
 * trimmed text is non-empty. The commit posts type and text to the profile-add endpoint. On
 * success it shows a tip, closes SchoolSearchActivity, closes SchoolActivity under a condition,
 * and finishes itself.
 */
package com.jalrelix.android.fragment.my.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.School;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 输入页面
 *
 */
public class SchoolAddActivity extends MyBaseActivity implements View.OnClickListener{
    /**
     * Read from the "school" extra, unlike the "scholl" key used by the other two screens;
     * SchoolSearchActivity sets it under this spelling.
     */
    private boolean school;
    private EditText school_text;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_school_add;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        school = getIntent().getBooleanExtra("school", false);
        findView();
        setView();
        if (school) {
            middleText.setText(getString(R.string.add_school));
            school_text.setHint(getString(R.string.add_school_hint));
        } else {
            middleText.setText(getString(R.string.add_company));
            school_text.setHint(getString(R.string.add_company_hint));
        }

    }

    private void findView() {
        school_text = (EditText) findViewById(R.id.name_edit);
    }

    private void setView() {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.commit);
        rightText.setOnClickListener(this);
        // The prefill happens before the watcher is attached, so it does not change the commit
        // button's enabled state.
        school_text.setText(getIntent().getStringExtra("key"));
        school_text.requestFocus();
        Tools.openInput(this, school_text);
        school_text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                L.e("onTextChanged==" + s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                L.e("beforeTextChanged==" + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                L.e("afterTextChanged==" + s);
                // Text made only of whitespace counts as empty and disables commit.
                if (school_text.getText().toString().trim().length() > 0) {
                    setRightTextEnable(true);
                } else {
                    setRightTextEnable(false);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Tools.hideInput(this, school_text);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightText:
                Map<String, String> map = new HashMap<String, String>();
                if(school){
                    // Type "1" marks a school and "2" a company, the same codes the search screen
                    // sends.
                    map.put("type","1");
                }else {
                    map.put("type","2");
                }
                // The text is sent as typed, without trimming.
                map.put("text",school_text.getText().toString());
                commitData(map);
                break;
        }

    }

    public void commitData(Map<String, String> map) {
        VolleyProxy volleyProxy = VolleyProxy.getInstance();
        com.android.volley.Response.Listener<School> successListener = new com.android.volley.Response.Listener<School>() {
            @Override
            public void onResponse(School response) {
                dismissLoading();
                // isDetory comes from the base class; a response that arrives after destroy is
                // dropped once the loading indicator is removed.
                if (isDetory) {
                    return;
                }
                CommonTipsDialog.showDialog(mContext, getString(R.string.add_success),R.mipmap.icon_succeed);
                if (school) {
                    // SchoolActivity is also closed when a school was already saved locally and
                    // left open when none was; the company branch follows the same rule with
                    // "ucompany".
                    if(SaveUtil.getIntance().getSaveUser("uschool").equals("")){

                    }else {
                        MyActivityManager.getMyActivityManager().finishActivity(SchoolActivity.class);
                    }
                } else {
                    if(SaveUtil.getIntance().getSaveUser("ucompany").equals("")){

                    }else {
                        MyActivityManager.getMyActivityManager().finishActivity(SchoolActivity.class);
                    }
                }
                // The search screen and this one are both closed on every success, so the user
                // returns past the search step.
                MyActivityManager.getMyActivityManager().finishActivity(SchoolSearchActivity.class);
                finish();

            }
        };
        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the loading indicator is dismissed; the screen and its text stay
                // for another try.
                dismissLoading();
            }
        };
        GsonRequest<School> request = new GsonRequest<School>(Request.Method.POST, map, RequestUrl.PROFILE_ADD, School.class, successListener, errorListener);
        volleyProxy.add(request, this);
    }

}
