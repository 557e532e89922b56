/*
 * Offers a choice between personal and enterprise verification. An enterprise tap opens
 * AuthenticationGroupActivity and closes the screen. A personal tap schedules runnable on the
 * shared handler to open AuthenticationActivity after 500 ms. Further quick taps cancel that
 * pending navigation and are counted, and enough of them open AuthenticationGroupActivity instead.
 */
package com.jalrelix.android.fragment.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.commonview.TantuCommomView;

/**
 * 选择认证（企业认证 or 个人认证）
 */
public class SelectAuthenticationActivity extends MyBaseActivity implements View.OnClickListener{

    /**
     * Static, so the handler and runnable are shared by all instances. removeCallbacks in
     * userOpreation only works because runnable is the same object that postDelayed queued.
     */
    private static Handler handler=new Handler();
    private TantuCommomView mPersonal,mGroup;

    /**
     * Counts quick taps after the tap that started a series. It is reset to 0 by a slow tap or
     * after the enterprise screen opens.
     */
    private int totalClick;
    private static Runnable runnable;
    /**
     * Time of the last personal tap. It starts at 0, so the first tap always takes the slow
     * branch.
     */
    private long firstClickTime;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView();
    }

    public void findView(){
        middleText.setText(getString(R.string.account_type));
        mPersonal = (TantuCommomView) findViewById(R.id.select_personal);
        mGroup = (TantuCommomView) findViewById(R.id.select_group);
        mPersonal.setOnClickListener(this);
        mGroup.setOnClickListener(this);
        // Rebuilt on every onCreate, so the static field always points at the newest instance's
        // navigation.
        runnable =new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(SelectAuthenticationActivity.this,AuthenticationActivity.class);
                startActivity(SelectAuthenticationActivity.this,intent);
                SelectAuthenticationActivity.this.finish();
            }
        };
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.left_btn_text:
                finish();
                break;
            case R.id.select_personal:
                //查看认证
                userOpreation();
                break;
            case R.id.select_group:
                //企业认证
                intent.setClass(SelectAuthenticationActivity.this,AuthenticationGroupActivity.class);
                startActivity(SelectAuthenticationActivity.this,intent);
                break;
        }
        // Every click except a personal tap closes this screen; a personal tap closes it once its
        // navigation runs.
        if (v.getId() != R.id.select_personal) {
            finish();
        }
    }

    /**
     * 进入隐藏得企业认证
     */
    private void userOpreation() {
        long currentMillis=System.currentTimeMillis();
        // Example: six taps 300 ms apart. The first tap posts runnable. Each later tap lands
        // within 500 ms of the one before it, removes runnable and raises totalClick from 1 to 5,
        // so the sixth tap opens the enterprise screen.
        if(currentMillis-firstClickTime<500){
            firstClickTime=currentMillis;
            handler.removeCallbacks(runnable);
            totalClick=totalClick+1;
            if(totalClick==5){
                Intent intent = new Intent();
                intent.setClass(SelectAuthenticationActivity.this,AuthenticationGroupActivity.class);
                startActivity(SelectAuthenticationActivity.this,intent);
                totalClick=0;
                finish();

            }
        }else{
            // A tap more than 500 ms after the previous one restarts the series. It schedules
            // navigation to AuthenticationActivity and clears the count.
            firstClickTime=System.currentTimeMillis();
            handler.postDelayed(runnable,500);
            totalClick=0;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int setLayoutId() {
        return R.layout.select_authentication_activity;
    }

}
