package com.jalrelix.android.fragment.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.util.SaveUtil;

/**
 * The bound phone number, with the way to change it (MobileChangeActivity, type 0).
 */
public class MobileActivity extends MyBaseActivity {

    private TextView mPhone;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_mobile_bound;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        middleText.setText("手机号");
        mPhone = (TextView) findViewById(R.id.mobile_bound_number);
        findViewById(R.id.mobile_bound_change).setOnClickListener(this);
    }

    /**
     * Read again on each return, so a number changed in MobileChangeActivity shows at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPhone.setText(SaveUtil.getIntance().getSaveUser("uphone"));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.mobile_bound_change) {
            startActivity(mContext, MobileChangeActivity.class);
        }
    }
}
