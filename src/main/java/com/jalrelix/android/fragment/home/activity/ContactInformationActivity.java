/*
 * Shows the user's saved contact fields (phone, area, school, company and wx) as rows, each filled
 * from SaveUtil or a placeholder when empty. Tapping a row opens the screen that edits that field,
 * choosing between two screens by whether a value is already saved. Edited values come back as
 * SettingEvents on EventBus and overwrite the matching row's text without rereading SaveUtil.
 * Registration lasts from onCreate to onDestroy.
 */
package com.jalrelix.android.fragment.home.activity;

import android.os.Bundle;
import android.view.View;

import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.commonview.TantuCommomView;
import com.jalrelix.android.fragment.my.activity.MobileActivity;
import com.jalrelix.android.fragment.my.activity.MobileChangeActivity;
import com.jalrelix.android.fragment.my.activity.SchoolActivity;
import com.jalrelix.android.fragment.my.activity.SchoolSearchActivity;
import com.jalrelix.android.fragment.my.activity.UserAreaActivity;
import com.jalrelix.android.fragment.my.activity.UserWxActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.SettingEvent;

public class ContactInformationActivity extends MyBaseActivity implements View.OnClickListener {
	private TantuCommomView mPhone;
	private TantuCommomView mArea;
	private TantuCommomView mSchool;
	private TantuCommomView mCompany;
	private TantuCommomView mWx;

	private SaveUtil mSaveUtil;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_contact_info;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// initView must precede setView, which writes into the views; setView also assigns
		// mSaveUtil, which onClick depends on.
		initView();
		setView();
		// These header views come from MyBaseActivity and are configured only after the layout's
		// own views are set up.
		leftBtn.setVisibility(View.VISIBLE);
		leftIconText.setVisibility(View.INVISIBLE);
		middleText.setText(R.string.launch_link);
		leftBtn.setOnClickListener(this);
	}

	/**
	 * 初始化控件相关属性
	 */
	public void initView() {
		mPhone = (TantuCommomView) findViewById(R.id.phoneView);
		mArea = (TantuCommomView) findViewById(R.id.areaView);
		mSchool = (TantuCommomView) findViewById(R.id.schoolView);
		mCompany = (TantuCommomView) findViewById(R.id.companyView);
		mWx = (TantuCommomView) findViewById(R.id.wxView);
		mPhone.setOnClickListener(this);
		mArea.setOnClickListener(this);
		mSchool.setOnClickListener(this);
		mCompany.setOnClickListener(this);
		mWx.setOnClickListener(this);
	}

	/* 设置控件值 */
	private void setView() {
		mSaveUtil = SaveUtil.getIntance();
		String wx = mSaveUtil.getSaveUser("uweixin");
		// Province and city are joined on two lines; for example, "A" and "B" give "A\nB".
		String area = mSaveUtil.getSaveUser("uprovince") + "\n" + mSaveUtil.getSaveUser("ucity");
		String school = mSaveUtil.getSaveUser("uschool");
		String company = mSaveUtil.getSaveUser("ucompany");
		// An empty phone shows the bind prompt instead of the add-info placeholder used by the
		// other rows.
		if (StringUtils.isEmpty(mSaveUtil.getSaveUser("uphone"))) {
			mPhone.setRightText(getString(R.string.bind_text));
		} else {
			mPhone.setRightText(mSaveUtil.getSaveUser("uphone"));
		}

		if (StringUtils.isEmpty(wx)) {
			mWx.setRightText(getString(R.string.add_info));
		} else {
			mWx.setRightText(wx);
		}
		// area 总含有换行符，所以按省份和城市判断是否为空
		if (StringUtils.isEmpty(mSaveUtil.getSaveUser("uprovince")) && StringUtils.isEmpty(mSaveUtil.getSaveUser("ucity"))) {
			mArea.setRightText(getString(R.string.add_info));
		} else {
			mArea.setRightText(area);
		}
		if (StringUtils.isEmpty(school)) {
			mSchool.setRightText(getString(R.string.add_info));
		} else {
			mSchool.setRightText(school);
		}
		if (StringUtils.isEmpty(company)) {
			mCompany.setRightText(getString(R.string.add_info));
		} else {
			mCompany.setRightText(company);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			finish();
			break;
		case R.id.phoneView:
			// With no saved phone the change screen opens; otherwise the phone screen opens.
			if (StringUtils.isEmpty(mSaveUtil.getSaveUser("uphone"))) {
				startActivity(mContext, MobileChangeActivity.class);
			} else {
				startActivity(mContext, MobileActivity.class);
			}
			break;
		case R.id.areaView:
			startActivity(mContext, UserAreaActivity.class);
			break;
		case R.id.schoolView:
			Bundle scholl = new Bundle();
			// The same two screens serve school and company; the "scholl" flag (true here, false
			// for company) tells them which field to edit.
			scholl.putBoolean("scholl", true);
			// Only an exact empty string opens the search screen; any other value, null included,
			// opens SchoolActivity.
			if ("".equals(mSaveUtil.getSaveUser("uschool"))) {
				startActivity(mContext, SchoolSearchActivity.class, scholl);
			} else {
				startActivity(mContext, SchoolActivity.class, scholl);
			}
			break;
		case R.id.companyView:
			Bundle company = new Bundle();
			company.putBoolean("scholl", false);
			if ("".equals(mSaveUtil.getSaveUser("ucompany"))) {
				startActivity(mContext, SchoolSearchActivity.class, company);
			} else {
				startActivity(mContext, SchoolActivity.class, company);
			}
			break;
		case R.id.wxView:
			startActivity(mContext, UserWxActivity.class);
			break;
		default:
			break;
		}
	}

	/* 接收EventBus传递的值 */
	public void onEventMainThread(SettingEvent event) {
		// Each event carries display text for one field; a location event replaces the whole area
		// row, and unknown types are ignored.
		switch (event.getType()) {
		case ConstantString.PROFILE_TYPE_SCHOOL:
			mSchool.setRightText(event.getValue());
			break;
		case ConstantString.PROFILE_TYPE_COMPANY:
			mCompany.setRightText(event.getValue());
			break;
		case ConstantString.PROFILE_TYPE_PHONE:
			mPhone.setRightText(event.getValue());
			break;
		case ConstantString.PROFILE_TYPE_LOCATION:
			mArea.setRightText(event.getValue());
			break;
		case ConstantString.PROFILE_TYPE_WX:
			mWx.setRightText(event.getValue());
			break;
		default:
			break;
		}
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
	protected void onDestroy() {
		// Unregistering here stops events reaching a destroyed activity's views.
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

}
