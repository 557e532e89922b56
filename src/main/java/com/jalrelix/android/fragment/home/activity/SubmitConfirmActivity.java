/*
 * Collects a confirmation for a project (a reason, a relationship picked in SelectActivity, a real
 * name, an ID number and a contact) and posts it to PROJECT_ADD_CONFIRM. The five inputs are
 * checked in a fixed order before anything is sent. mNo stays -1 until onActivityResult stores the
 * picked relationship, so submission is refused until a choice is made. On success the activity
 * broadcasts RefreshData, closes an open ConfirmActivity, opens a new one showing the confirm
 * list, and then finishes itself.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.UiUtil.JalrelixInputFilter;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Select;
import com.jalrelix.android.commonview.TantuCommomView;
import com.jalrelix.android.fragment.my.activity.SelectActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.NetUtil;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.RefreshData;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交确认信息
 */
public class SubmitConfirmActivity extends MyBaseActivity implements View.OnClickListener {

	private EditText mReasonEditText, mNameEditText, mCardEditText, mMobileEditText;
	private Button mSubmit;
	/**
	 * Read from the "project_id" extra in findView, so the launching intent must carry extras; it
	 * is used in the request params and the confirm-list URL.
	 */
	private int mProjectId;
	private TantuCommomView mRelationship;
	/**
	 * Last Select returned by the picker; only its name and number are used.
	 */
	private Select mSelect;
	/**
	 * -1 means no relationship has been chosen; showEmptyToast blocks submission while it holds,
	 * and onActivityResult replaces it with Select.getNo().
	 */
	private int mNo=-1;

	@Override
	protected int setLayoutId() {
		return R.layout.submit_confirm_activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the screen opens, even though it starts with
		// editable fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		topView.setVisibility(View.GONE);

		// Both dimensions start as MATCH_PARENT, then the height is replaced with the
		// real_header_height dimension, so the header spans the full width at a fixed height.
		RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ll.height = getResources().getDimensionPixelOffset(R.dimen.real_header_height);
		headView.setLayoutParams(ll);

		findView();

	}

	public void findView() {
		mProjectId = getIntent().getExtras().getInt("project_id");
		((TextView) findViewById(R.id.middle_text)).setText(getString(R.string.submit_confirmed));
		mReasonEditText = (EditText) findViewById(R.id.editText_confirm_reason);
		mRelationship = (TantuCommomView) findViewById(R.id.choose_relationship);
		//设置提示字体颜色
		mRelationship.setLeftTextViewColor(getResources().getColor(R.color.default_tips_gray_color));
		mNameEditText = (EditText) findViewById(R.id.nameEdit);
		mCardEditText = (EditText) findViewById(R.id.cardEdit);
		mMobileEditText = (EditText) findViewById(R.id.mobileEdit);
		mSubmit = (Button) findViewById(R.id.submit);
		// The reason field is given a limit of 900 and the card field 18, both through
		// JalrelixInputFilter.
		mReasonEditText.setFilters(new JalrelixInputFilter[] {new JalrelixInputFilter(900)});
		mCardEditText.setFilters(new JalrelixInputFilter[] {new JalrelixInputFilter(18)});
		// Returning true for an Enter key event consumes it so the multi-line reason gets no new
		// line; IME actions arrive with a null event and return false, keeping their default
		// handling.
		mReasonEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// 拦截回车键
				if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
		// The submit button and the relationship row both route to this activity's onClick.
		mSubmit.setOnClickListener(this);
		mRelationship.setOnClickListener(this);

	}

	/**
	 * reason  原因
	 * relation 关系 类型
	 * realName 真实姓名
	 * idNumber 身份证号
	 * contact  联系方式
	 */
	private void submit(String reason, int relation, String realName, String idNumber, String contact) {
		// Every value is sent as a string; the project id and relation number become text by
		// concatenation, and type is fixed at "2", the same type toConfirmList puts in its URL.
		Map<String, String> params = new HashMap<>();
		params.put("project_id", "" + mProjectId);
		params.put("type", "2");
		params.put("remark", reason);
		params.put("relation", relation + "");
		params.put("id_number", idNumber);
		params.put("real_name", realName);
		params.put("contact", contact);
		// On success the order is: clear loading, toast, broadcast the refresh, close the
		// ConfirmActivity, open a fresh confirm list, finish this screen.
		Response.Listener<Object> listener = new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				dismissLoading();
				Tools.ToastMessage(mContext, getString(R.string.apply_withdraw_success), R.mipmap.icon_succeed);
                // 刷新数据
				EventBus.getDefault().post(new RefreshData(0, mProjectId));

                // Runs before toConfirmList starts its new ConfirmActivity.
                MyActivityManager.getMyActivityManager().finishLastActivity(ConfirmActivity.class);
				toConfirmList();
				finish();
			}
		};

		// On failure only the loading state is cleared; the activity stays open with its input
		// intact, so the user can press submit again.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissLoading();
			}
		};

		// POST request whose response is parsed as a plain Object, because the success path
		// ignores the body.
		GsonRequest<Object> request = new GsonRequest<>(Request.Method.POST, params, RequestUrl.PROJECT_ADD_CONFIRM, Object.class, listener, errorListener);
		VolleyProxy.getInstance().add(request, this, this.getString(R.string.commit_now));

	}

	/**
	 * 进入确认列表
	 */
	public void toConfirmList() {
		// Example: project 15 gives the url CONFIRM_LIST_SHOW + "?project_id=15&type=2", along
		// with id 15 and isSupport true.
		Bundle bundle = new Bundle();
		bundle.putInt("id", mProjectId);
		bundle.putBoolean("isSupport", true);
		bundle.putString("url", RequestUrl.CONFIRM_LIST_SHOW + "?project_id=" + mProjectId + "&type=" + "2");
		startActivity(this, com.jalrelix.android.fragment.home.activity.ConfirmActivity.class, bundle);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.leftBtn:
				finish();
				break;
			case R.id.submit:
				// showEmptyToast has already shown the message for the first missing field, so
				// nothing more is done here.
				if (!showEmptyToast()) {

				} else {
					// Closes the keyboard for all four fields before either the request or the
					// no-network dialog appears.
					hide();
					if (NetUtil.isNetAvailable(mContext)) {
						submit(mReasonEditText.getText().toString(), mNo, mNameEditText.getText().toString(), mCardEditText.getText()
							.toString(), mMobileEditText.getText().toString());
					} else {
						CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.no_net_tip), R.mipmap.icon_failure);
					}

				}
				break;
			case R.id.choose_relationship:
				Bundle bundle = new Bundle();
				bundle.putString("select_content", mContext.getResources().getString(R.string.select_relationship));
				bundle.putString("title", getString(R.string.choose_relationship));
				// The chosen item comes back in onActivityResult under the same
				// SELECT_RELATIONSHIP request code.
				startActivityForResul(this, SelectActivity.class, bundle, ConstantString.SELECT_RELATIONSHIP);
				break;
		}

	}

	public void hide() {
		Tools.hideInput(this, mReasonEditText);
		Tools.hideInput(this, mNameEditText);
		Tools.hideInput(this, mCardEditText);
		Tools.hideInput(this, mMobileEditText);

	}

	/**
	 * Checks run in this order: reason, relationship, name, card and mobile. Only the first
	 * failure is toasted, and true is returned only when all of them pass. isEmpty means text made
	 * only of spaces still passes.
	 */
	private boolean showEmptyToast() {
		if (mReasonEditText.getText().toString().isEmpty()) {
			Tools.ToastMessage(mContext, getString(R.string.no_confirm_reason));
			return false;

		} else if (mNo == -1) {
			Tools.ToastMessage(mContext, getString(R.string.no_choose_relationship));
			return false;
		} else if (mNameEditText.getText().toString().isEmpty()) {
			Tools.ToastMessage(mContext, getString(R.string.no_info_name));
			return false;
		} else if (mCardEditText.getText().toString().isEmpty()) {
			Tools.ToastMessage(mContext, getString(R.string.no_info_id_card));
			return false;
		} else if (mMobileEditText.getText().toString().isEmpty()) {
			Tools.ToastMessage(mContext, getString(R.string.no_info_contact));
			return false;
		} else {
			return true;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes get only the base handling; a null data intent keeps the previous
		// choice and mNo unchanged.
		if (requestCode == ConstantString.SELECT_RELATIONSHIP) {
			if (data == null) {
				return;
			}
			mSelect = (Select) data.getSerializableExtra("result");
			// Switching from the gray tip color to the normal text color marks the row as filled
			// in.
			mRelationship.setLeftTextViewColor(getResources().getColor(R.color.text_middle_color));
			mRelationship.setLeftTextView(mSelect.getName());
			mNo = mSelect.getNo();
		}

	}
}
