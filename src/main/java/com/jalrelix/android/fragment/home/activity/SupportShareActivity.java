/*
 * Confirms a successful support payment, showing the amount from the "money" extra with the header
 * buttons hidden and the back key disabled. During setup it finishes PayOffSelectActivity and
 * posts UpdateEvent(1), and 800 ms after creation it finishes the last ProjectDetailActivity. The
 * share area and the skip text both call startProject. startProject opens the sponsor or the
 * supporter detail page, depending on whether the "uid" extra is the current user, and then closes
 * this screen.
 */
package com.jalrelix.android.fragment.home.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.UpdateEvent;

/**
 * 支持成功分享界面
 */

public class SupportShareActivity extends MyBaseActivity implements View.OnClickListener {

    LinearLayout share;
    TextView notShare;
    int projectId;
    private TextView support_success_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initview();
        leftBtn.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);
        opinionBtn.setVisibility(View.INVISIBLE);
        leftIconText.setVisibility(View.INVISIBLE);
        rightText.setVisibility(View.INVISIBLE);
        middleText.setText(R.string.support_sucess);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                MyActivityManager.getMyActivityManager().finishLastActivity(ProjectDetailActivity.class);
            }
        }, 800);
        rightText.setOnClickListener(this);

    }

    public void initview() {
        projectId = getIntent().getIntExtra("id", 0);
        share = (LinearLayout) findViewById(R.id.support_share_layout);
        notShare = (TextView) findViewById(R.id.support_share_pass);
        // The share_pass string is rendered as HTML.
        notShare.setText(Html.fromHtml(getString(R.string.share_pass)));
        support_success_text = (TextView) findViewById(R.id.support_success_text);
        // The amount is appended as a plain number; for example money 50 shows the label followed
        // by "50", or "0" when the extra is absent.
        support_success_text.setText(getString(R.string.support_success_money) + getIntent().getIntExtra("money", 0));
        MyActivityManager.getMyActivityManager().finishActivity(PayOffSelectActivity.class);
        EventBus.getDefault().post(new UpdateEvent(1));
        share.setOnClickListener(this);
        notShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.support_share_layout:
                startProject(1);
                break;
            case R.id.support_share_pass:
                startProject(0);
                break;
        }
    }

    // state 0代表跳过,1 代表分享
    public void startProject(int state) {
        // Reuses the incoming extras, so money, uid and the other values pass on to the detail
        // page; this requires the launching intent to carry extras.
        Bundle bundle = getIntent().getExtras();
        bundle.putInt("id", projectId);
        // "share" is added only for the share choice; skipping leaves the key absent.
        if (state == 1) {
            bundle.putBoolean("share", true);
        }
        // The uid defaults to 0 when missing; isMy decides between the sponsor view and the
        // supporter view.
        if (SaveUtil.getIntance().isMy(getIntent().getIntExtra("uid", 0))) {
            startActivity(mContext, ProjectDetailSponsorActivity.class, bundle);
        } else {
            startActivity(mContext, ProjectDetailSupporterActivity.class, bundle);
        }
        // Finishing here means the success screen cannot be returned to from the detail page.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The empty body swallows the back key, so the screen can be left only through the share or
     * skip choices.
     */
    @Override
    public void onBackPressed() {
        //禁止返回键
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_support_share;
    }
}
