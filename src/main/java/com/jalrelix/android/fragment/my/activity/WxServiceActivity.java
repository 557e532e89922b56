/*
 * Shows the WeChat service account's name under a title. The copy button puts that name on the
 * system clipboard and confirms with a success dialog.
 */
package com.jalrelix.android.fragment.my.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.base.MyBaseActivity;

/**
 * Tells how to reach the WeChat service account, where the balance is handled; its name can be
 * copied to search for it in WeChat.
 */
public class WxServiceActivity extends MyBaseActivity {

    /**
     * The copy handler reads this view's text when the button is clicked, so whatever the layout
     * shows is exactly what gets copied.
     */
    private TextView mServiceName;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_wx_service;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        middleText.setText("微信服务号");
        mServiceName = (TextView) findViewById(R.id.wx_service_name);
        findViewById(R.id.wx_service_copy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // MyBaseActivity handles the click first; this method then reacts only to the copy button.
        super.onClick(v);
        if (v.getId() == R.id.wx_service_copy) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // ClipboardManager.setText replaces the current clipboard contents with the name as
            // plain text.
            cmb.setText(mServiceName.getText());
            CommonTipsDialog.showDialog(mContext, getString(R.string.copy_sucess), R.mipmap.icon_succeed);
        }
    }
}
