/*
 * Sets up the about screen: setLayoutId returns its layout resource, and onCreate fills the title
 * bar and a version line built from BaseApplication.versionName.
 */
package com.jalrelix.android.fragment.my.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.jalrelix.android.BaseApplication;
import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;

/**
 * About the app: its name and version.
 */
public class AboutActivity extends MyBaseActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // middleText is inherited from MyBaseActivity and is used only after super.onCreate, so
        // the base class's setup has already run.
        middleText.setText("关于");
        ((TextView) findViewById(R.id.about_version)).setText("版本 " + BaseApplication.versionName);
    }
}
