/*
 * Shows the screen confirming that an identity submission is awaiting review. onCreate builds the
 * view, and setView reads two boolean intent extras. If isFinish was passed, a task posted 800 ms
 * later asks the shared activity manager to finish earlier screens of five listed types. The
 * go_home button logs an analytics event, posts an auditing status on the event bus, opens the
 * main screen and finishes this one. Analytics page timing starts in onResume and ends in onPause.
 */
package com.jalrelix.android.fragment.my.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.fragment.home.activity.LaunchCrowdfundingSucessActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailActivity;
import com.jalrelix.android.fragment.home.activity.StartProjectActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.AuthenticationEvent;
import com.umeng.analytics.MobclickAgent;

public class AuthenticationSucessActivity extends MyBaseActivity implements View.OnClickListener {


    /**
     * Defaults to false, which hides the left button and ignores the back key unless the intent
     * asks otherwise.
     */
    private boolean isShowBack = false;

    @Override
    protected int setLayoutId() {
        return R.layout.authentication_sucess;
    }

    private Button  go_home;
    private boolean isFinish = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView();
        setView();

        // Shortly after showing, close the screens that led here when requested
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // setView has already run in onCreate before this runs, so isFinish holds the
                // intent value here.
                if (isFinish) {
                    MyActivityManager.getMyActivityManager().finishLastActivity(LaunchCrowdfundingSucessActivity.class);
                    MyActivityManager.getMyActivityManager().finishLastActivity(StartProjectActivity.class);
                    MyActivityManager.getMyActivityManager().finishLastActivity(MainActivity.class);
                    MyActivityManager.getMyActivityManager().finishLastActivity(ProjectDetailActivity.class);
                    MyActivityManager.getMyActivityManager().finishLastActivity(AuthenticationActivity.class);
                }
            }
        }, 800);
    }

    private void findView() {
        go_home = (Button) findViewById(R.id.go_home);
    }

    private void setView() {
        middleText.setText(getString(R.string.authentication_commit));
        // A missing extra reads as false for both flags.
        if (getIntent() != null) {
            isShowBack = getIntent().getBooleanExtra("isShowBack", false);
            isFinish = getIntent().getBooleanExtra("isFinish", false);
        }
        if (!isShowBack) {
            leftBtn.setVisibility(View.INVISIBLE);
        } else {
            leftBtn.setVisibility(View.VISIBLE);
        }

        go_home.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        switch (id) {
            case R.id.go_home:
                MobclickAgent.onEvent(this, "Idcardsubmit_exit");
                // Posts the auditing status before this screen starts the main screen and finishes
                // itself.
                EventBus.getDefault().post(new AuthenticationEvent(ConstantString.CERT_STATUS_AUDITING));
                startActivity(mContext, MainActivity.class);
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.waite_audit_page));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.waite_audit_page));
    }

    @Override
    public void onBackPressed() {
        // With isShowBack false, the back key does nothing and go_home is the only exit from this
        // screen.
        if (isShowBack) {
            super.onBackPressed();
        }
    }
}
