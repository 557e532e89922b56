/*
 * Settings screen. It shows the app version, opens the About screen, opens the privacy policy in
 * WebViewActivity, and handles logout through a bottom dialog. The dialog's buttons use this
 * activity as their listener, so a single onClick serves both the screen rows and the dialog.
 * Confirming logout opens MainActivity, closes the activities tracked by MyActivityManager and
 * clears the stored user data.
 */
package com.jalrelix.android.fragment.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.commonview.TantuCommomView;
import com.jalrelix.android.fragment.home.activity.WebViewActivity;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;

/**
 * 设置
 */
public class SettingtActivity extends MyBaseActivity implements View.OnClickListener {

    private TantuCommomView mAboutLayout;
    private Button mLogoutBtn;
    private TantuCommomView check_update;
    private TantuCommomView fm_tcv_protocol;
    // 自定义PopupWindow
    private BottomDialog mPopupWindow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView();
        rightBtn.setVisibility(View.INVISIBLE);
        opinionBtn.setVisibility(View.INVISIBLE);
        middleText.setText(R.string.setting);
    }

    private void findView() {
        mAboutLayout = (TantuCommomView) findViewById(R.id.aboutLayout);
        mLogoutBtn = (Button) findViewById(R.id.logoutBtn);
        check_update = (TantuCommomView) findViewById(R.id.check_update);
        fm_tcv_protocol = (TantuCommomView) findViewById(R.id.fm_tcv_protocol);

        // The version text replaces the row's right-hand text only when Tools.getVersionName
        // returns a non-empty value.
        if (!StringUtils.isEmpty(Tools.getVersionName(this))){
            check_update.getRightTextView().setText(Tools.getVersionName(this));
        }
        check_update.setOnClickListener(this);
        mAboutLayout.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        fm_tcv_protocol.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.aboutLayout:
                startActivity(mContext, AboutActivity.class);
                break;
            case R.id.logoutBtn:
                showWindow();
                break;
            // cancel_logBtn and logout_Btn are inflated from pop_logout. They reach this switch
            // only because showWindow registers this activity as their click listener.
            case R.id.cancel_logBtn:
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.fm_tcv_protocol:
                Intent intent = new Intent(this, WebViewActivity.class);
                // WebViewActivity reads the page address from the "url" extra.
                intent.putExtra("url", "https://app.example/misc/PrivacyPolicy");
                startActivity(intent);
                break;
            case R.id.logout_Btn:
                // mPopupWindow is non-null here because the logout_Btn listener is set only in
                // showWindow, which creates the dialog first.
                if (mPopupWindow.isShowing())
                    mPopupWindow.dismiss();
                // MainActivity is started before the tracked activities are finished, so a screen
                // remains after finishAllActivity. The saved user, release info and object list
                // are cleared after that.
                startActivity(new Intent(SettingtActivity.this, MainActivity.class));
                SettingtActivity.this.finish();
                // Called right after finish(), so the slide animation applies to leaving this
                // screen.
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                MyActivityManager.getMyActivityManager().finishAllActivity();
                SaveUtil.getIntance().clearUser();
                SaveUtil.getIntance().cleanReleaseInfoBean(this);
                SaveUtil.getIntance().clearObjectList(this);
                break;
        }
    }

    private void showWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.pop_logout, null, false);
        Button btnLogOut = (Button) popupView.findViewById(R.id.logout_Btn);
        Button btnCancel = (Button) popupView.findViewById(R.id.cancel_logBtn);
        // 绑定点击监听器
        btnLogOut.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // A new dialog is built on every logout tap. The field keeps only the latest one for the
        // dismiss calls above.
        mPopupWindow = new BottomDialog(this);
        mPopupWindow.setContentView(popupView);
        mPopupWindow.show();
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
        return R.layout.fragment_mysetting;
    }
}
