/*
 * Shows the phone and weixin contact of the user who owns the project passed in the "pp" extra,
 * and hides each row whose value is empty. Tapping the TantuCommomView row opens that user's
 * personal homepage. getUserInfoString must run before setText, because setText reads the contact
 * and weixin fields it fills.
 */
package com.jalrelix.android.fragment.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.commonview.TantuCommomView;
import com.jalrelix.android.fragment.dynamic.PersonalHomepageActivity;
import com.jalrelix.android.util.StringUtils;

public class DetailContactInfoActivity extends MyBaseActivity {

    private Project mProject;
    /**
     * Both stay empty unless the project's user has non-empty values, and an empty value hides its
     * row.
     */
    String contact = "";
    String weixin = "";
    private EditText phone_num;
    private EditText wechat_num;
    private RelativeLayout phone_layout;
    private RelativeLayout wechat_layout;
    TantuCommomView view;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_detail_contact_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        leftBtn.setVisibility(View.VISIBLE);
        middleText.setText(R.string.contact_link);
    }

    public void initView() {
        phone_num = (EditText) findViewById(R.id.phone_num);
        wechat_num = (EditText) findViewById(R.id.wechat_num);
        phone_layout = (RelativeLayout) findViewById(R.id.phone_layout);
        wechat_layout = (RelativeLayout) findViewById(R.id.wechat_layout);
        view = (TantuCommomView) findViewById(R.id.detail_ownpage_item);
        mProject = (Project) getIntent().getSerializableExtra("pp");
        getUserInfoString();
        setText();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDynamic();
            }
        });
    }


    public void setText() {
        // With no project or no user, both fields stay empty and both rows are hidden.
        if (!StringUtils.isEmpty(contact)) {
            phone_num.setText(contact);
        } else {
            phone_layout.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(weixin)) {
            wechat_num.setText(weixin);
        } else {
            wechat_layout.setVisibility(View.GONE);
        }

    }

    private void getUserInfoString() {
        if (mProject != null && mProject.getUser() != null) {
            if (!StringUtils.isEmpty(mProject.getUser().getPhone())) {
                contact = mProject.getUser().getPhone();
            }
            if (!StringUtils.isEmpty(mProject.getUser().getWeixin())) {
                weixin = mProject.getUser().getWeixin();
            }
        }
    }

    private void toDynamic() {
        // Does nothing when the project or its user is missing. Otherwise it passes the user's uid
        // and name to the homepage screen.
        if (mProject == null || mProject.getUser() == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("uid", mProject.getUser().getUid());
        bundle.putString("name", mProject.getUser().getUname());
        startActivity(this, PersonalHomepageActivity.class, bundle);
    }
}
