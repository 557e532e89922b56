/*
 * Shows the user's saved school or company name, with the title and row label switched to match
 * the boolean "scholl" intent extra. The right title text opens SchoolSearchActivity and passes
 * the same flag under the same "scholl" key, which that screen reads.
 */
package com.jalrelix.android.fragment.my.activity;

import android.os.Bundle;
import android.view.View;

import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.commonview.TantuCommomView;
import com.jalrelix.android.util.SaveUtil;

/**
 * 输入页面
 *
 */
public class SchoolActivity extends MyBaseActivity implements View.OnClickListener{
    /**
     * True for school mode, false for company mode; it defaults to company when the extra is
     * absent.
     */
    boolean school;
    private TantuCommomView school_text;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_school;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        school = getIntent().getBooleanExtra("scholl", false);
        findView();
        setView();
        if (school) {
            middleText.setText(getString(R.string.school_text));
        } else {
            middleText.setText(getString(R.string.company_text));
        }

    }

    private void findView() {
        school_text = (TantuCommomView) findViewById(R.id.school_text);
    }

    private void setView() {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.change);
        rightText.setOnClickListener(this);
        if (school) {
            // Values come from the locally saved user fields "uschool" and "ucompany", which
            // SchoolSearchActivity overwrites after a successful change.
            school_text.setRightText(SaveUtil.getIntance().getSaveUser("uschool"));
            school_text.setLeftTextView(getString(R.string.school_text));
        } else {
            school_text.setRightText(SaveUtil.getIntance().getSaveUser("ucompany"));
            school_text.setLeftTextView(getString(R.string.company_text));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightText:
                Bundle bundle = new Bundle();
                // The key spelling must match the read in SchoolSearchActivity.onCreate, or that
                // screen falls back to company mode.
                bundle.putBoolean("scholl",school);
                startActivity(mContext, SchoolSearchActivity.class, bundle);

                break;
        }

    }

}
