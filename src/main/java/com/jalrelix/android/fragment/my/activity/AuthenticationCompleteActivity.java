/*
 * Displays a completed identity verification for either a personal or a group account, choosing
 * the layout from the is_group value of the Authentication cached in SaveUtil. onCreate binds the
 * views, then setView fills them from that cache. If a required field is empty, setView also
 * requests the record from the server; the response is cached and the same views are refilled. For
 * personal accounts the more button opens a BottomDialog, whose confirm button closes it and opens
 * AuthenticationGroupActivity.
 */
package com.jalrelix.android.fragment.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Authentication;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

/**
 * 认证页
 */
public class AuthenticationCompleteActivity extends MyBaseActivity implements View.OnClickListener {
    private ImageView empty_image;
    private TextView name_text;
    private TextView code_text;
    private TextView card_text;
    private TextView name_group_text;
    private TextView mobile_group_text;
    private TextView contacts_group_text;
    private LinearLayout mGroupLayout;
    private LinearLayout mPersonalLayout;
    private ImageButton mGroupPop;
    private BottomDialog mPopupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setView writes into every field that findView assigns, so reversing these two calls
        // would throw a NullPointerException on the first setText.
        findView();
        setView();
    }

    /**
     * findViewById
     */
    private void findView() {
        name_text = (TextView) findViewById(R.id.name_text);
        code_text = (TextView) findViewById(R.id.code_text);
        card_text = (TextView) findViewById(R.id.card_text);
        mGroupPop = (ImageButton) findViewById(R.id.moreBtn);
        mPersonalLayout = (LinearLayout) findViewById(R.id.personal_layout);
        mGroupLayout = (LinearLayout) findViewById(R.id.group_layout);
        empty_image = (ImageView) findViewById(R.id.empty_image);
        name_group_text = (TextView) findViewById(R.id.name_group_text);
        contacts_group_text = (TextView) findViewById(R.id.contacts_group_text);
        mobile_group_text = (TextView) findViewById(R.id.mobile_group_text);
    }

    /**
     * 设置View
     */
    private void setView() {
        middleText.setText(getString(R.string.authentication_name));
        // If is_group matches neither constant, neither branch runs: both layouts keep their XML
        // visibility and only the click listener is attached.
        if (SaveUtil.getIntance().getmAuthentiaction().getIs_group() == ConstantString.IS_PERSONAL) {
            mPersonalLayout.setVisibility(View.VISIBLE);
            mGroupPop.setVisibility(View.VISIBLE);
            mGroupLayout.setVisibility(View.GONE);
            empty_image.setImageResource(R.mipmap.img_haspassed);
            Authentication authentication = SaveUtil.getIntance().getmAuthentiaction();
            // The request is asynchronous, so the views below are still filled at once with the
            // cached, possibly empty, values; the response overwrites them later.
            if (StringUtils.isEmpty(authentication.getReal_name()) || StringUtils.isEmpty(authentication.getCert())) {
                upDateAuthentication();
            }
            name_text.setText(authentication.getReal_name());
            code_text.setText(authentication.getCert());
            showCertType(authentication.getCert_type());
        }
        if (SaveUtil.getIntance().getmAuthentiaction().getIs_group() == ConstantString.IS_GROUP) {
            mGroupLayout.setVisibility(View.VISIBLE);
            mPersonalLayout.setVisibility(View.GONE);
            mGroupPop.setVisibility(View.GONE);
            empty_image.setImageResource(R.mipmap.img_group_haspassed);
            Authentication authentication = SaveUtil.getIntance().getmAuthentiaction();
            // For groups the check is on group name and contact name; the phone is not checked
            // because it comes from the saved user data, not from this record.
            if (StringUtils.isEmpty(authentication.getGroup_name()) || StringUtils.isEmpty(authentication.getReal_name())) {
                upDateAuthentication();
            }
            name_group_text.setText(authentication.getGroup_name());
            contacts_group_text.setText(authentication.getReal_name());
            mobile_group_text.setText(SaveUtil.getIntance().getSaveUser("uphone"));
        }
        mGroupPop.setOnClickListener(this);
    }

    /**
     * 1 maps to identification, 2 to passport and 3 to other; any other value, including 0, leaves
     * card_text with its previous text.
     */
    private void showCertType(int certType) {
        if (certType == 1) {
            card_text.setText(getString(R.string.identification));
        }
        if (certType == 2) {
            card_text.setText(getString(R.string.passport));
        }
        if (certType == 3) {
            card_text.setText(getString(R.string.other));
        }
    }

    /**
     * 从服务器获取用户认证信息
     */
    private void upDateAuthentication() {
        VolleyProxy.getInstance().add(new GsonRequest<>(RequestUrl.AUTHENTICATION, Authentication.class, new Response.Listener<Authentication>() {

            @Override
            public void onResponse(final Authentication authentication) {
                // The record is cached before the isDetory check, so a response arriving after the
                // activity is destroyed still updates the cache for later visits.
                SaveUtil.getIntance().setmAuthentiaction(authentication);
                if (isDetory)
                    return;
                // This branch reads is_group from the saved user integer, whereas setView reads it
                // from the cached Authentication. The two sources can differ, in which case the
                // views are not refilled.
                if (SaveUtil.getIntance().getSaveUserInt("is_group") == ConstantString.IS_PERSONAL) {
                    name_text.setText(authentication.getReal_name());
                    code_text.setText(authentication.getCert());
                    showCertType(authentication.getCert_type());
                }
                if (SaveUtil.getIntance().getSaveUserInt("is_group") == ConstantString.IS_GROUP) {
                    name_group_text.setText(authentication.getGroup_name());
                    contacts_group_text.setText(authentication.getReal_name());
                    mobile_group_text.setText(SaveUtil.getIntance().getSaveUser("uphone"));
                }
                // On success the loading indicator is dismissed only when the activity is still
                // alive, because the early return above skips this call.
                dismissLoading();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves both the cache and the views as setView left them; only
                // the loading indicator is cleared.
                dismissLoading();
            }
        }), this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_authentication_complete;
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
    public void onClick(View view) {
        // The base class sees every click first. Ids other than the three below fall through the
        // switch without any action here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.moreBtn:
                showWindow();
                break;
            case R.id.cancel_text:
                dismissWindow();
                break;
            // The dialog is closed before navigating, so it is not left showing over this activity
            // when the user returns.
            case R.id.ok_text:
                dismissWindow();
                startActivity(this, new Intent(this, AuthenticationGroupActivity.class));
                break;
        }
    }

    public void showWindow() {
        // The dialog is built once and reused. Its cancel and ok views call back into this
        // activity's onClick, which is where their ids are handled.
        if (mPopupWindow == null) {
            View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.pop_delproject_dialog, null);
            TextView title = (TextView) view.findViewById(R.id.takephoto_Btn);
            title.setText(getString(R.string.authentication_group_pop_content));
            TextView ok = (TextView) view.findViewById(R.id.ok_text);
            ok.setText(getString(R.string.authentication_group));
            TextView cancle = (TextView) view.findViewById(R.id.cancel_text);
            cancle.setOnClickListener(this);
            ok.setOnClickListener(this);
            mPopupWindow = new BottomDialog(this);
            mPopupWindow.setContentView(view);
        }
        mPopupWindow.show();
    }

    private void dismissWindow() {
        // Because of this guard, dismissing a dialog that was never built or is already hidden
        // does nothing instead of failing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

}
