/*
 * Shows one user's profile page, filled from a summary that the server returns for the "uid"
 * intent extra. onCreate registers the activity on the event bus and calls findView, which binds
 * the views, starts the load through getUserInfo and getUserData, and then attaches listeners. A
 * successful response is stored in mUserSummary and drives setUserInfoUIData and setDynamicUIData;
 * a failed one closes the page. Click handlers, the follow request in attention() and the
 * event-bus handlers all read or change that shared summary, so most of them depend on the first
 * response having arrived. Scrolling fades in the title bar through changeTitleBg.
 */
package com.jalrelix.android.fragment.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.UiUtil.PersonalScrollview;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.UserSummary;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.fragment.home.activity.AttentionActivity;
import com.jalrelix.android.fragment.home.activity.ImageActivity;
import com.jalrelix.android.fragment.home.activity.StartProjectActivity;
import com.jalrelix.android.fragment.my.activity.UserInfoActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.ImageDisplayUtil;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.LoginEvent;
import com.jalrelix.android.util.eventbus.event.SettingEvent;
import com.jalrelix.android.util.eventbus.event.UpdateEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener and scroll listener; onClick dispatches on view id, which
 * also covers the rows in the menu dialog because showWindow registers this activity on them.
 */
public class PersonalHomepageActivity extends MyBaseActivity implements
		View.OnClickListener, PersonalScrollview.ScrollViewListener {

	private RelativeLayout mTopTitle;
	private ImageButton mRightButton, mLeftButton;
	private RelativeLayout mHomepage;
	private PersonalScrollview mScrollview;
	private CircleImageView mUserImg;
	private TextView mUserName, mUserBlurb, mUserTel, mUserWX, mUserAddress,
			mUserLoc;
	private RelativeLayout mUserTelLayout, mUserWXLayout, mUserAddressLayout,
			mUserLocLayout;
	private RelativeLayout mSupportLayout, mFundsLayout, mAttentionLayout;
	private ImageLoaderRequest mLoader;
	/**
	 * Holds the summary from the most recent load response and stays null until then; attention()
	 * flips its follow flag, so after load it is the page's record of whether the viewer follows
	 * this user.
	 */
	private UserSummary mUserSummary;
	private TextView mSupportNum, mFundsNum, mAttentionNum;
	private TextView mNoSupport, mNoFunds, mNoAttention;
	private TextView mSupportProjectName, mSupportPeopleNum, mSuppoerMoney,
			mSupportTime;
	private TextView mFundsProjectName, mFundsPeopleNum, mFundsMoney, mFundsTime;
	private CircleImageView mAttentionUserImgOne, mAttentionUserImgTwo,
			mAttentionUserImgThree, mAttentionUserImgFour, mAttentionUserImgFive;
	private LinearLayout mUserInfoLayout;
	private RelativeLayout mUserSupport;
	private RelativeLayout mFunds;
	private RelativeLayout mAttention;
	/**
	 * Created once on first use and reused, unlike the image and save dialogs below, which are
	 * rebuilt on each call.
	 */
	private BottomDialog mPopupWindow;
	private BottomDialog mshowPopupWindow;
	private BottomDialog mySavePopupWindow;
	/**
	 * URL handed from showSaveWindow to saveListener, so the confirm tap knows which image to
	 * save.
	 */
	private String saveUrl;
	private View mTelLine, mAddressLine, mWxLine;
	private VolleyProxy volleyProxy;
	private RelativeLayout mBottomLayout;
	private Button mAttentionBtn;
	/**
	 * User id from the intent, 0 when the extra is absent; isMy(mUid) decides between own-page
	 * controls (edit profile) and other-user controls (follow, unfollow).
	 */
	private int mUid;
	private RelativeLayout user_authentication_personal;
	private TextView user_authentication_personal_text;
	private RelativeLayout user_authentication_group;
	private TextView user_authentication_group_text;
	private ImageView mAuthenticationImg;
	private View authentication_personal_line;
	private View authentication_group_line;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already set if the base class reads it
		// during its own setup.
		hasHeadView = false;
		super.onCreate(savedInstanceState);
		// On API 19 and up the status bar becomes translucent, so the page content can extend
		// under it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			window.addFlags(flagTranslucentStatus);
		}

		// The check keeps a second registration from being attempted if onCreate runs again on the
		// same instance.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		// findView both binds views and starts the network request, so the views exist before any
		// response callback touches them.
		findView();

	}

	@Override
	protected int setLayoutId() {
		return R.layout.personal_homepage_activity;
	}

	public void findView() {

		mLoader = ImageLoaderRequest.getImageLoaderRequest();

		mHomepage = (RelativeLayout) findViewById(R.id.homepage_layout);
		mScrollview = (PersonalScrollview) findViewById(R.id.scrollable);

		mTopTitle = (RelativeLayout) findViewById(R.id.top_layout);
		mRightButton = (ImageButton) findViewById(R.id.rightBtn);
		mLeftButton = (ImageButton) findViewById(R.id.leftBtn);

		mUserImg = (CircleImageView) findViewById(R.id.user_img);
		mUserName = (TextView) findViewById(R.id.user_name);
		mAuthenticationImg = (ImageView) findViewById(R.id.authentication_img);
		mUserBlurb = (TextView) findViewById(R.id.user_blurb);

		user_authentication_personal = (RelativeLayout) findViewById(R.id.user_authentication_personal);
		user_authentication_personal_text = (TextView) findViewById(R.id.user_authentication_personal_text);
		user_authentication_group = (RelativeLayout) findViewById(R.id.user_authentication_group);
		user_authentication_group_text = (TextView) findViewById(R.id.user_authentication_group_text);

		mUserInfoLayout = (LinearLayout) findViewById(R.id.user_info_layout);

		mUserTelLayout = (RelativeLayout) findViewById(R.id.user_tel);
		mUserTel = (TextView) findViewById(R.id.user_tel_text);
		mUserWXLayout = (RelativeLayout) findViewById(R.id.user_wx);
		mUserWX = (TextView) findViewById(R.id.user_wx_text);
		mUserAddressLayout = (RelativeLayout) findViewById(R.id.user_address);
		mUserAddress = (TextView) findViewById(R.id.user_address_text);
		mUserLocLayout = (RelativeLayout) findViewById(R.id.user_loc);
		mUserLoc = (TextView) findViewById(R.id.user_loc_text);

		mSupportNum = (TextView) findViewById(R.id.user_support_num);
		mNoSupport = (TextView) findViewById(R.id.user_support_content);
		mSupportLayout = (RelativeLayout) findViewById(R.id.user_support_layout);

		mSupportProjectName = (TextView) findViewById(R.id.support_project_name_text);
		mSupportPeopleNum = (TextView) findViewById(R.id.fundraising_support_text1);
		mSuppoerMoney = (TextView) findViewById(R.id.support_money_text);
		mSupportTime = (TextView) findViewById(R.id.support_time_text);

		mFundsNum = (TextView) findViewById(R.id.user_fundraising_num);
		mNoFunds = (TextView) findViewById(R.id.user_fundraising_content);
		mFundsLayout = (RelativeLayout) findViewById(R.id.fundraising_info_layout);

		mFundsProjectName = (TextView) findViewById(R.id.project_name_text);
		mFundsPeopleNum = (TextView) findViewById(R.id.fundraising_support_text);
		mFundsMoney = (TextView) findViewById(R.id.money_text);
		mFundsTime = (TextView) findViewById(R.id.time_text);

		mAttentionNum = (TextView) findViewById(R.id.user_attention_num);
		mNoAttention = (TextView) findViewById(R.id.user_attention_content);
		mAttentionLayout = (RelativeLayout) findViewById(R.id.img_layout);

		mAttentionUserImgOne = (CircleImageView) findViewById(R.id.attention_user_img1);
		mAttentionUserImgTwo = (CircleImageView) findViewById(R.id.attention_user_img2);
		mAttentionUserImgThree = (CircleImageView) findViewById(R.id.attention_user_img3);
		mAttentionUserImgFour = (CircleImageView) findViewById(R.id.attention_user_img4);
		mAttentionUserImgFive = (CircleImageView) findViewById(R.id.attention_user_img5);

		mUserSupport = (RelativeLayout) findViewById(R.id.user_support);
		mFunds = (RelativeLayout) findViewById(R.id.user_fundraising);
		mAttention = (RelativeLayout) findViewById(R.id.user_attention);

		mBottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		mAttentionBtn = (Button) findViewById(R.id.middle_button);

		mTelLine = findViewById(R.id.tel_line);
		mWxLine = findViewById(R.id.wx_line);
		mAddressLine = findViewById(R.id.address_line);

		authentication_personal_line = findViewById(R.id.authentication_personal_line);
		authentication_group_line = findViewById(R.id.authentication_group_line);

		// The request is queued before setListener runs; Volley delivers the response on the main
		// thread later, after this method has finished.
		getUserInfo();

		setListener();

	}

	public void setListener() {
		mScrollview.setScrollViewListener(this);
		mRightButton.setOnClickListener(this);
		mLeftButton.setOnClickListener(this);
		mUserSupport.setOnClickListener(this);
		mFunds.setOnClickListener(this);
		mAttention.setOnClickListener(this);
		mUserImg.setOnClickListener(this);
		mAttentionBtn.setOnClickListener(this);
	}

	public void getUserInfo() {
		mUid = getIntent().getIntExtra("uid", 0);
		// On one's own page the menu button is shown at once, since it offers the edit-profile
		// entry rather than unfollow.
		if (SaveUtil.getIntance().isMy(mUid)) {
			mRightButton.setVisibility(View.VISIBLE);
		}
		// The loading indicator is cleared in both callbacks: dismissDetailLoading on success,
		// dismissLoading before finish on error.
		showDetailLoading();
		getUserData(mUid);
	}

	/**
	 * Builds a uid query map, formats it onto the user endpoint and lets GsonRequest parse the
	 * body into a UserSummary; onActivityResult calls it again to refresh the page.
	 */
	public void getUserData(int uid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", "" + uid);

		volleyProxy = VolleyProxy.getInstance();
		Response.Listener<UserSummary> listener = new Response.Listener<UserSummary>() {
			@Override
			public void onResponse(UserSummary summary) {
				dismissDetailLoading();
				// The response is stored even when null, but the page content is filled and
				// revealed only when both the summary and its user are present; otherwise the root
				// layout keeps its layout-defined visibility.
				mUserSummary = summary;
				if (summary != null && summary.getUser() != null) {
					setUserInfoUIData(mUserSummary);
					setDynamicUIData(mUserSummary);
					mHomepage.setVisibility(View.VISIBLE);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Any network or parse failure closes the page instead of showing a partial
				// profile.
				dismissLoading();
				finish();
			}
		};
		String url = volleyProxy.formatUrl(RequestUrl.DYNAMIC_USER, map);
		L.e("url=" + url);
		GsonRequest<UserSummary> request = new GsonRequest<UserSummary>(url,
				UserSummary.class, listener, errorListener);
		volleyProxy.add(request);
	}

	public void setUserInfoUIData(UserSummary userSummary) {
		if (userSummary != null && userSummary.getUser() != null) {
			// When phone, WeChat, affiliation, province and city are all empty, the whole contact
			// block is hidden rather than left as a set of empty rows.
			if (StringUtils.isEmpty(userSummary.getUser().getPhone())
					&& StringUtils.isEmpty(userSummary.getUser().getWeixin())
					&& StringUtils.isEmpty(userSummary.getUser()
							.getBelong_to())
					&& StringUtils.isEmpty(userSummary.getUser()
							.getProvince())
					&& StringUtils.isEmpty(userSummary.getUser().getCity())) {
				mUserInfoLayout.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(userSummary.getUser().getAvatar())) {
				mLoader.get(mUserImg, userSummary.getUser().getAvatar());
			}
			mUserName.setText(userSummary.getUser().getUname());

			mUserBlurb.setText(userSummary.getUser().getDescription());

			// Certification type 1 shows the personal badge and row with the real name, type 2 the
			// group badge and row; any other value leaves the badge and both rows as the layout
			// defines them.
			if (userSummary.getUser().getIs_cert() == 1) {
				mAuthenticationImg
						.setImageResource(R.mipmap.img_homepage_personal);
				user_authentication_personal.setVisibility(View.VISIBLE);
				user_authentication_personal_text.setText(userSummary.getUser()
						.getReal_name());
			}
			if (userSummary.getUser().getIs_cert() == 2) {
				mAuthenticationImg.setImageResource(R.mipmap.img_homepage_group);
				user_authentication_group.setVisibility(View.VISIBLE);
				user_authentication_group_text.setText(userSummary.getUser()
						.getReal_name());
			}

			// The follow bar appears only for another user who is not yet followed. If the viewer
			// already follows, the menu button appears instead, giving access to unfollow; on
			// one's own page getUserInfo has already shown it.
			if (!userSummary.isFollow() && !SaveUtil.getIntance().isMy(mUid)) {
				mBottomLayout.setVisibility(View.VISIBLE);
			} else {
				if (userSummary.isFollow()) {
					mRightButton.setVisibility(View.VISIBLE);
				}
			}

			setPhone(userSummary.getUser().getPhone());
			setWx(userSummary.getUser().getWeixin());
			setAddress(userSummary.getUser().getBelong_to());
			// Location text is province alone, city alone, or both joined by a space; for province
			// "A" and city "B" it reads "A B". With both empty no branch runs and the row keeps
			// its layout visibility.
			if (!StringUtils.isEmpty(userSummary.getUser().getProvince())
					&& StringUtils.isEmpty(userSummary.getUser().getCity())) {
				mUserLocLayout.setVisibility(View.VISIBLE);
				mUserLoc.setText(userSummary.getUser().getProvince());
			} else if (StringUtils.isEmpty(userSummary.getUser().getProvince())
					&& !StringUtils.isEmpty(userSummary.getUser().getCity())) {
				mUserLocLayout.setVisibility(View.VISIBLE);
				mUserLoc.setText(userSummary.getUser().getCity());
			} else if (!StringUtils.isEmpty(userSummary.getUser().getProvince())
					&& !StringUtils.isEmpty(userSummary.getUser().getCity())) {
				mUserLocLayout.setVisibility(View.VISIBLE);
				mUserLoc.setText(userSummary.getUser().getProvince() + " "
						+ userSummary.getUser().getCity());
			}

			// hide the divider under the last visible contact row
			if (TextUtils.isEmpty(mUserLoc.getText())) {
				// These checks read the TextViews, not the summary, so they must run after
				// setPhone, setWx, setAddress and the location branch have set the text. For
				// example, with only a phone number, the address, WeChat and phone dividers are
				// all hidden.
				mAddressLine.setVisibility(View.GONE);
			}
			if ((TextUtils.isEmpty(mUserLoc.getText()))
					&& (TextUtils.isEmpty(mUserAddress.getText()))) {
				mWxLine.setVisibility(View.GONE);
			}
			if ((TextUtils.isEmpty(mUserLoc.getText()))
					&& (TextUtils.isEmpty(mUserAddress.getText()))
					&& (TextUtils.isEmpty(mUserWX.getText()))) {
				mTelLine.setVisibility(View.GONE);
			}
			if ((TextUtils.isEmpty(mUserLoc.getText()))
					&& (TextUtils.isEmpty(mUserAddress.getText()))
					&& (TextUtils.isEmpty(mUserWX.getText()))
					&& (TextUtils.isEmpty(mUserTel.getText()))) {
				// The certification row's divider is hidden only when all four contact rows are
				// empty, and only for the certification type that row belongs to.
				if (userSummary.getUser().getIs_cert() == 1)
					authentication_personal_line.setVisibility(View.GONE);
			}
			if ((TextUtils.isEmpty(mUserLoc.getText()))
					&& (TextUtils.isEmpty(mUserAddress.getText()))
					&& (TextUtils.isEmpty(mUserWX.getText()))
					&& (TextUtils.isEmpty(mUserTel.getText()))) {
				if (userSummary.getUser().getIs_cert() == 2)
					authentication_group_line.setVisibility(View.GONE);
			}
			// String.valueOf of an int is never empty, so each of these three counts is written
			// through getCount every time.
			if (!StringUtils.isEmpty(String.valueOf(userSummary
					.getSupportProjectsCount()))) {
				mSupportNum.setText(getCount(userSummary
						.getSupportProjectsCount()));
			}

			if (!StringUtils.isEmpty(String.valueOf(userSummary
					.getMyProjectsCount()))) {
				mFundsNum.setText(getCount(userSummary.getMyProjectsCount()));
			}
			if (!StringUtils.isEmpty(String.valueOf(userSummary.getFocus()))) {
				mAttentionNum.setText(getCount(userSummary.getFocus()));
			}

		}
	}

	/**
	 * setWx and setAddress follow the same show-or-hide pattern; those two are also reused by the
	 * SettingEvent handler for live profile edits.
	 */
	public void setPhone(String phone) {
		if (!StringUtils.isEmpty(phone)) {
			mUserTelLayout.setVisibility(View.VISIBLE);
			mUserTel.setText(phone);
		} else {
			mUserTelLayout.setVisibility(View.GONE);
		}
	}

	public void setWx(String wx) {
		if (!StringUtils.isEmpty(wx)) {
			mUserWXLayout.setVisibility(View.VISIBLE);
			mUserWX.setText(wx);
		} else {
			mUserWXLayout.setVisibility(View.GONE);
		}
	}

	public void setAddress(String address) {
		if (!StringUtils.isEmpty(address)) {
			mUserAddressLayout.setVisibility(View.VISIBLE);
			mUserAddress.setText(address);
		} else {
			mUserAddressLayout.setVisibility(View.GONE);
		}
	}

	public void setDynamicUIData(UserSummary userSummary) {

		if (userSummary != null && userSummary.getUser() != null) {
			// The latest supported project is shown only when the count is nonzero and a title
			// exists; otherwise the "none" placeholder appears. With a nonzero count
			// getLast_support() is read without a null check, so the response must include it in
			// that case.
			if (userSummary.getSupportProjectsCount() != 0
					&& userSummary.getLast_support().getTitle() != null) {
				mSupportLayout.setVisibility(View.VISIBLE);
				mSupportProjectName.setText(userSummary.getLast_support()
						.getTitle());
				// The support_count resource is used as a format pattern for the supporter count,
				// and the amount is shown after the has_raised prefix.
				mSupportPeopleNum.setText(String.format(
						getString(R.string.support_count), userSummary
								.getLast_support().getSupport_count()));
				mSuppoerMoney.setText(getString(R.string.has_raised)
						+ userSummary.getLast_support().getTotal_money());
				mSupportTime.setText(userSummary.getLast_support().getEndtime());
			} else {
				mNoSupport.setVisibility(View.VISIBLE);
			}

			// Same rule as the supported-project block, applied to the user's latest published
			// project and its own placeholder.
			if (userSummary.getMyProjectsCount() != 0
					&& userSummary.getLast_publish().getTitle() != null) {
				mFundsLayout.setVisibility(View.VISIBLE);
				mFundsProjectName.setText(userSummary.getLast_publish()
						.getTitle());
				mFundsPeopleNum.setText(String.format(
						getString(R.string.support_count), userSummary
								.getLast_publish().getSupport_count()));
				mFundsMoney.setText(getString(R.string.has_raised)
						+ userSummary.getLast_publish().getTotal_money());
				mFundsTime.setText(userSummary.getLast_publish().getEndtime());
			} else {
				mNoFunds.setVisibility(View.VISIBLE);
			}

			// All five avatar slots are hidden first, so a reload that returns fewer followers
			// does not leave old avatars showing.
			mAttentionUserImgOne.setVisibility(View.GONE);
			mAttentionUserImgTwo.setVisibility(View.GONE);
			mAttentionUserImgThree.setVisibility(View.GONE);
			mAttentionUserImgFour.setVisibility(View.GONE);
			mAttentionUserImgFive.setVisibility(View.GONE);
			if (userSummary.getFollowers() != null
					&& userSummary.getFollowers().size() != 0) {
				mNoAttention.setVisibility(View.GONE);
				mAttentionLayout.setVisibility(View.VISIBLE);
				// The loop runs over every follower, but the switch handles only indices 0 to 4,
				// so at most five avatars appear; with seven followers, indices 5 and 6 match no
				// case and are ignored.
				for (int i = 0; i < userSummary.getFollowers().size(); i++) {
					switch (i) {
					case 0:
						mAttentionUserImgOne.setVisibility(View.VISIBLE);
						mLoader.get(mAttentionUserImgOne, userSummary
								.getFollowers().get(0).getAvatar());
						break;
					case 1:
						mAttentionUserImgTwo.setVisibility(View.VISIBLE);
						mLoader.get(mAttentionUserImgTwo, userSummary
								.getFollowers().get(1).getAvatar());
						break;
					case 2:
						mAttentionUserImgThree.setVisibility(View.VISIBLE);
						mLoader.get(mAttentionUserImgThree, userSummary
								.getFollowers().get(2).getAvatar());
						break;
					case 3:
						mAttentionUserImgFour.setVisibility(View.VISIBLE);
						mLoader.get(mAttentionUserImgFour, userSummary
								.getFollowers().get(3).getAvatar());
						break;
					case 4:
						mAttentionUserImgFive.setVisibility(View.VISIBLE);
						mLoader.get(mAttentionUserImgFive, userSummary
								.getFollowers().get(4).getAvatar());
						break;
					}

				}
			} else {
				mAttentionLayout.setVisibility(View.GONE);
				mNoAttention.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Caps displayed counts at two digits: 99 gives "99", 100 gives "99+"; any value of 99 or
	 * below, negative included, is shown as its digits.
	 */
	public String getCount(int data) {
		if (data <= 99) {
			return String.valueOf(data);
		}
		return "99+";
	}

	// fades the title bar in over the first 138dp of scrolling
	private void changeTitleBg(int y) {
		int alpha = 0;
		// At or near the very top (offset 0 or 1) the title bar is hidden entirely rather than
		// drawn fully transparent.
		if (y <= 1) {
			mTopTitle.setVisibility(View.GONE);
		} else {
			mTopTitle.setVisibility(View.VISIBLE);
			// Opacity grows linearly with the offset in pixels. If dip2px(138) returns 276, then y
			// = 138 gives 0.5 × 255 = 127.5, truncated to 127, and any y of 276 or more is capped
			// at 255.
			alpha = (int) (((float) y / Tools.dip2px(this, 138)) * 255);
			alpha = alpha >= 255 ? 255 : alpha;
			// Only the alpha changes with scrolling; the red, green and blue parts stay fixed.
			mTopTitle.setBackgroundColor(Color.argb(alpha, 254, 76, 76));
		}
	}

	/**
	 * The menu dialog is built on first use. Its single visible option depends on isMy(mUid): edit
	 * profile on one's own page, unfollow on anyone else's. The choice is fixed at build time,
	 * which is consistent because mUid does not change after getUserInfo.
	 */
	public void showWindow() {
		if (mPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(
					R.layout.personal_support_pop, null);

			TextView mCancelBtn = (TextView) popupView
					.findViewById(R.id.cancel_btn);
			TextView mCancelAttention = (TextView) popupView
					.findViewById(R.id.cancel_attention);
			TextView mChangeAttention = (TextView) popupView
					.findViewById(R.id.change_attention);

			if (SaveUtil.getIntance().isMy(mUid)) {
				mChangeAttention.setVisibility(View.VISIBLE);
			} else {
				mCancelAttention.setVisibility(View.VISIBLE);
			}
			mCancelBtn.setOnClickListener(this);
			mCancelAttention.setOnClickListener(this);
			mChangeAttention.setOnClickListener(this);

			mPopupWindow = new BottomDialog(this);
			mPopupWindow.setContentView(popupView);
		}
		mPopupWindow.show();
	}

	private void dismissWindow() {
		// Guards against a dialog that was never built or is already closed.
		if (null != mPopupWindow && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			dismissWindow();
			break;
		case R.id.rightBtn:
			showWindow();
			break;
		case R.id.cancel_attention:
			// Passes the current follow state, so for a followed user this sends the unfollow
			// request.
			attention(mUserSummary.isFollow());
			dismissWindow();
			break;
		case R.id.change_attention:
			// Opens the edit-profile screen; changes made there come back through the SettingEvent
			// handler below.
			MyActivityManager.getMyActivityManager().startActivity(this,
					UserInfoActivity.class);
			dismissWindow();
			break;
		case R.id.leftBtn:
			finish();
			break;
		case R.id.user_support: {
			Bundle bundle = new Bundle();
			// Each of these profile-list cases reads mUserSummary, so a tap before the first
			// successful response would find it still null.
			bundle.putInt("id", mUserSummary.getUser().getUid());
			// Both list entries open the same screen; "project" false selects the supported
			// projects, true the user's own published projects.
			bundle.putBoolean("project", false);
			MyActivityManager.getMyActivityManager().startActivity(this, StartProjectActivity.class, bundle);
		}
			break;

		case R.id.user_fundraising: {
			Bundle bundle = new Bundle();
			bundle.putInt("id", mUserSummary.getUser().getUid());
			bundle.putBoolean("project", true);
			MyActivityManager.getMyActivityManager().startActivity(this, StartProjectActivity.class, bundle);
		}
			break;
		case R.id.user_attention:
			Intent intent = new Intent();
			intent.setClass(this, AttentionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("id", mUserSummary.getUser().getUid());
			intent.putExtras(bundle);
			// Request code 3 is checked in onActivityResult, which reloads the summary only when
			// this is the viewer's own page.
			startActivityForResult(intent, 3);
			break;
		case R.id.user_img:
			showIcon();
			break;
		case R.id.middle_button:
			// A logged-out viewer is sent to login with REQUEST_ATTENTION; the LoginEvent handler
			// then completes the follow once login succeeds.
			if (!SaveUtil.getIntance().isLogin()) {
				super.toLogin(MainActivity.REQUEST_ATTENTION);
			} else {
				attention(mUserSummary.isFollow());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked; any return from the followers screen on one's own page
		// triggers a full reload.
		if (requestCode == 3 && SaveUtil.getIntance().isMy(mUid)) {
			getUserData(mUid);
		}
	}

	/**
	 * After a login started from the follow button on another user's page, the follow is sent
	 * straight away. In every other case, including a login that shows this is the viewer's own
	 * page, the follow bar is hidden and the menu button shown.
	 */
	public void onEventMainThread(LoginEvent event) {
		if (SaveUtil.getIntance().isLogin()
				&& event.getRequestCode() == MainActivity.REQUEST_ATTENTION
				&& !SaveUtil.getIntance().isMy(mUid)) {
			// false here means "not following yet", which makes attention() send follow=1.
			attention(false);
		} else {
			mBottomLayout.setVisibility(View.GONE);
			mRightButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The argument is the current follow state: true sends follow=0 (unfollow) and false sends
	 * follow=1. The success handler branches on mUserSummary.isFollow() rather than on the
	 * argument, flips that flag, swaps the follow bar and menu button, and posts UpdateEvent 3 for
	 * an unfollow or 2 for a follow.
	 */
	public void attention(boolean follow) {
		VolleyProxy volleyProxy = VolleyProxy.getInstance();

		Response.Listener<Object> listener = new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				if (mUserSummary.isFollow()) {
					EventBus.getDefault().post(new UpdateEvent(3));
					mUserSummary.setIsFollow(false);
					mBottomLayout.setVisibility(View.VISIBLE);
					mRightButton.setVisibility(View.GONE);

					CommonTipsDialog.showDialog(PersonalHomepageActivity.this,
							getString(R.string.attention_cancel),
							R.mipmap.icon_succeed);
				} else {
					EventBus.getDefault().post(new UpdateEvent(2));
					mUserSummary.setIsFollow(true);
					mBottomLayout.setVisibility(View.GONE);
					mRightButton.setVisibility(View.VISIBLE);

					CommonTipsDialog.showDialog(PersonalHomepageActivity.this,
							getString(R.string.attention_sucess),
							R.mipmap.icon_succeed);
				}

			}
		};

		// A failed request leaves the follow state and the visible controls unchanged, and shows
		// nothing to the user.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		Map<String, String> map = new HashMap<String, String>();
		// The target id comes from the loaded summary, not from mUid, so the summary must already
		// be present.
		map.put("uid", "" + mUserSummary.getUser().getUid());
		if (follow) {
			map.put("follow", "0");
		} else {
			map.put("follow", "1");
		}
		GsonRequest<Object> request = new GsonRequest<Object>(Request.Method.POST,
				map, RequestUrl.ATTENTION, Object.class, listener,
				errorListener);
		volleyProxy.add(request);
	}

	private void showImage() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		int w = displayMetrics.widthPixels;
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.activity_show_image,
				null);
		ImageView imageView = (ImageView) popupView
				.findViewById(R.id.showimage);
		imageView.setLayoutParams(param);
		ImageDisplayUtil.getInstance().getthumbsImageNoLoading(
				mUserSummary.getUser().getAvatar(), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mshowPopupWindow.dismiss();
			}
		});

		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showSaveWindow(v, mUserSummary.getUser().getAvatar());
				return true;
			}
		});

		mshowPopupWindow = new BottomDialog(this);
		mshowPopupWindow.setContentView(popupView);
		mshowPopupWindow.show();
	}

	/**
	 * Opens the full-screen viewer with a one-item list holding the avatar URL; the cast is valid
	 * because the list is created as an ArrayList.
	 */
	public void showIcon() {
		List<String> list = new ArrayList<String>();
		list.add(mUserSummary.getUser().getAvatar());
		Intent intent = new Intent(mContext, ImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("srcList", (ArrayList<String>) list);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Reuses the pop_attention layout, hiding its take-photo button and divider and relabelling
	 * the confirm text as save; a new dialog is built on each call and the URL is kept in saveUrl.
	 */
	public void showSaveWindow(View v, String url) {
		saveUrl = url;
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater
				.inflate(R.layout.pop_attention, null);
		(popupView.findViewById(R.id.takephoto_Btn)).setVisibility(View.GONE);
		(popupView.findViewById(R.id.lineview)).setVisibility(View.GONE);
		TextView submitButton = (TextView) popupView
				.findViewById(R.id.ok_text);
		TextView cancelButton = (TextView) popupView
				.findViewById(R.id.cancel_text);
		submitButton.setText(this.getResources().getString(R.string.save_image));
		submitButton.setOnClickListener(saveListener);
		cancelButton.setOnClickListener(saveListener);

		mySavePopupWindow = new BottomDialog(this);

		mySavePopupWindow.setContentView(popupView);

		mySavePopupWindow.show();
	}

	/**
	 * Both buttons close the dialog; only the confirm button goes on to save the stored URL.
	 */
	View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mySavePopupWindow.dismiss();
			if (v.getId() == R.id.ok_text) {
				saveImage(saveUrl);
			}
		}
	};

	private void saveImage(String url) {
		try {
			// The timestamp gives each save its own file name, for example "Jalrelix1000.jpg" when
			// the clock reads 1000 ms.
			String name = "Jalrelix" + System.currentTimeMillis() + ".jpg";
			mLoader.saveImage(url, name, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Applies one edited profile field in place, without reloading the summary; company and school
	 * edits both go to the single address row.
	 */
	public void onEventMainThread(SettingEvent event) {
		if (event.getType() == ConstantString.PROFILE_TYPE_NAME) {
			mUserName.setText(event.getValue());
		} else if (event.getType() == ConstantString.PROFILE_TYPE_DESCRIPTION) {
			mUserBlurb.setText(event.getValue());
		} else if (event.getType() == ConstantString.PROFILE_TYPE_IMG) {
			mLoader.get(mUserImg, event.getValue());
		} else if (event.getType() == ConstantString.PROFILE_TYPE_WX) {
			setWx(event.getValue());
		} else if (event.getType() == ConstantString.PROFILE_TYPE_COMPANY
				|| event.getType() == ConstantString.PROFILE_TYPE_SCHOOL) {
			setAddress(event.getValue());
		}
		if (event.getType() == ConstantString.PROFILE_TYPE_LOCATION) {
			// Only null hides the location row; any other value, an empty string included, shows
			// the row with that text.
			if (event.getValue() != null) {
				mUserLocLayout.setVisibility(View.VISIBLE);
				mUserLoc.setText(event.getValue());
			} else {
				mUserLocLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScrollChanged(View v, int l, int t, int oldl, int oldt) {
		// t is the new vertical scroll offset, the only value the title fade uses.
		changeTitleBg(t);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering keeps the event bus from delivering events to, or holding on to, a
		// destroyed activity.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

}
