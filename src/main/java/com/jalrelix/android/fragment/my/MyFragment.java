/*
 * Shows the profile screen: the name, phone, avatar and certification status saved in SaveUtil,
 * plus three counters fetched from the server. Those counters are the user's own projects,
 * supported projects and follows. findView must run before setView, because it assigns mSaveUtil,
 * mImageLoader and every view that setView writes to. getUserData fills the counters and caches
 * the reply in mUserSummary. After that, EventBus events change the screen locally without a new
 * request: SettingEvent changes the name or avatar, AuthenticationEvent the certification text,
 * and UpdateEvent shifts one counter up or down. Tapping a row opens the matching activity through
 * MyActivityManager. The fragment registers with EventBus in onCreate and unregisters in
 * onDestroy, so it gets events even while its view is gone.
 */
package com.jalrelix.android.fragment.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.base.BaseActivity;
import com.jalrelix.android.base.BaseFragment;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.bean.pull.UserSummary;
import com.jalrelix.android.commonview.TantuCommomView;
import com.jalrelix.android.fragment.home.activity.AttentionActivity;
import com.jalrelix.android.fragment.home.activity.PayOffListActivity;
import com.jalrelix.android.fragment.home.activity.StartProjectActivity;
import com.jalrelix.android.fragment.home.activity.WebViewActivity;
import com.jalrelix.android.fragment.my.activity.AuthenticationCompleteActivity;
import com.jalrelix.android.fragment.my.activity.AuthenticationStatusActivity;
import com.jalrelix.android.fragment.my.activity.BalanceActivity;
import com.jalrelix.android.fragment.my.activity.SettingtActivity;
import com.jalrelix.android.fragment.my.activity.UserInfoActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.AuthenticationEvent;
import com.jalrelix.android.util.eventbus.event.SettingEvent;
import com.jalrelix.android.util.eventbus.event.UpdateEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心fragment
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout mUserLayout;
    private LinearLayout mRaiseLayout;
    private LinearLayout mSupportLayout;
    private LinearLayout mCareLayout;
    private TantuCommomView mMyBalanceLayout;
    private TantuCommomView mProblemLayout;
    private TantuCommomView mSettingLayout;
    private TantuCommomView feedback;

    private CircleImageView mUserImage;
    private TextView mUsername;
    private TextView mPhone;
    private TextView mRaiseText;
    private TextView mSupportText;
    private TextView mCareText;
    /**
     * True from onCreateView until onDestroyView; update() does nothing while it is false.
     */
    private boolean isViewCreate = false;
    private TantuCommomView authenticationView;
    private TantuCommomView repayView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers once per fragment instance, not per view, so event handlers can run while no
        // view exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_my, container, false);
        isViewCreate = true;
        findView(rootView);
        setView();
        // A saved uid of 0 or less means no logged-in user, so no counters are requested and the
        // labels keep their layout text.
        if (0 < mSaveUtil.getSaveUserInt("uid")) {
            getUserData();
        }
        middleText.setText(mName);
        ((BaseActivity)getActivity()).fragmentId = R.id.my_fragment;
        rootViewPlug(rootView);
        return rootView;
    }

    public void update() {
        // setView writes to views, so without a live view it returns before doing anything.
        if (!isViewCreate) {
            return;
        }
        setView();
        middleText.setText(mName);
        // Unlike onCreateView, this requests counters without checking the saved uid first.
        getUserData();
    }

    //询问网络得到每一个tab的信息
    public void getUserData() {
        Map<String, String> para = new HashMap<>();
        // The saved integer uid is sent as its decimal string.
        para.put("uid", mSaveUtil.getSaveUserInt("uid") + "");
        VolleyProxy proxy = VolleyProxy.getInstance();
        Response.Listener<UserSummary> listener = new Response.Listener<UserSummary>() {
            @Override
            public void onResponse(UserSummary data) {
                // Only an attached fragment updates the labels; mUserSummary is kept so later
                // UpdateEvents adjust these counts locally.
                if (data != null && isAdded()) {
                    mUserSummary = data;
                    mSupportText.setText(data.getSupportProjectsCount() + "个");
                    mCareText.setText(data.getFollowUserCount() + "");
                    mRaiseText.setText(data.getMyProjectsCount() + "个");
                }
            }
        };
        // A failed request leaves the counters as they were, and mUserSummary stays null if
        // nothing has arrived yet.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };
        String url = proxy.formatUrl(RequestUrl.User_INFO_COUNT, para);
        proxy.add(new GsonRequest<>(url, UserSummary.class, listener, errorListener));
    }

    /**
     * Stays null until the first successful getUserData; the UpdateEvent handler does nothing
     * while it is null.
     */
    private UserSummary mUserSummary;

    private void findView(View v) {
        // These two must be set before setView, which reads mSaveUtil and loads the avatar through
        // mImageLoader.
        mImageLoader = ImageLoaderRequest.getImageLoaderRequest();
        mSaveUtil = SaveUtil.getIntance();
        mRaiseText = (TextView) v.findViewById(R.id.raiseText);
        mSupportText = (TextView) v.findViewById(R.id.supportText);
        mCareText = (TextView) v.findViewById(R.id.careText);
        mUserLayout = (RelativeLayout) v.findViewById(R.id.userinfo);
        mRaiseLayout = (LinearLayout) v.findViewById(R.id.raiseLayout);
        mSupportLayout = (LinearLayout) v.findViewById(R.id.supportLayout);
        mCareLayout = (LinearLayout) v.findViewById(R.id.careLayout);
        mMyBalanceLayout = (TantuCommomView) v.findViewById(R.id.mybalanceLayout);
        mProblemLayout = (TantuCommomView) v.findViewById(R.id.problemLayout);
        feedback = (TantuCommomView) v.findViewById(R.id.feedback);
        mSettingLayout = (TantuCommomView) v.findViewById(R.id.settingLayout);

        mUserImage = (CircleImageView) v.findViewById(R.id.user_icon);
        mUsername = (TextView) v.findViewById(R.id.username);
        mPhone = (TextView) v.findViewById(R.id.phone);
        authenticationView = ((TantuCommomView) v.findViewById(R.id.authentication_view));
        repayView =  ((TantuCommomView) v.findViewById(R.id.repay_view));

        // One listener serves every row; onClick tells them apart by view id.
        authenticationView.setOnClickListener(this);
        repayView.setOnClickListener(this);
        mUserLayout.setOnClickListener(this);
        mRaiseLayout.setOnClickListener(this);
        mSupportLayout.setOnClickListener(this);
        mCareLayout.setOnClickListener(this);
        mMyBalanceLayout.setOnClickListener(this);
        mProblemLayout.setOnClickListener(this);
        feedback.setOnClickListener(this);
        mSettingLayout.setOnClickListener(this);
    }

    private ImageLoaderRequest mImageLoader;
    private SaveUtil mSaveUtil;
    /**
     * Saved user name, shown both in the title bar and under the avatar.
     */
    private String mName;

    private void setView() {
        // Guards a call to setView that comes before findView has assigned mSaveUtil.
        if (mSaveUtil == null) {
            mSaveUtil = SaveUtil.getIntance();
        }
        mName = mSaveUtil.getSaveUser("uname");
        String imageURL = mSaveUtil.getSaveUser("uavatar");
        // An empty saved phone shows the "no bound phone" text instead.
        if (!StringUtils.isEmpty(mSaveUtil.getSaveUser("uphone"))) {
            mPhone.setText(mSaveUtil.getSaveUser("uphone"));
        } else {
            mPhone.setText(getString(R.string.no_bind_phone));
        }
        // Only a value starting with "http" is loaded; null or any other value shows the default
        // head image.
        if(null != imageURL && imageURL.startsWith("http")){
            mImageLoader.get(mUserImage, imageURL);
        }else{
            mUserImage.setImageResource(R.mipmap.ico_head_default);
        }
        mUsername.setText(mName);
        // cert_status is 1-based against the string array, e.g. status 1 shows entry 0, so the
        // saved status must lie from 1 to the array length.
        authenticationView.setRightText(getResources().getStringArray(R.array.cert_status)
                [mSaveUtil.getmAuthentiaction().getCert_status()-1]);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // A fresh bundle per click, filled only by the cases that pass extras.
        Bundle bundle = new Bundle();
        MyActivityManager myActivityManager = MyActivityManager.getMyActivityManager();
        switch (v.getId()) {
            case R.id.mybalanceLayout:
                myActivityManager.startActivity(getActivity(), BalanceActivity.class);
                break;
            case R.id.authentication_view:
                // A passed certification opens the completion screen; every other status opens the
                // status screen, with an empty bundle.
                if(mSaveUtil.getmAuthentiaction().getCert_status() == ConstantString.CERT_STATUS_PASS){
                    Intent intent = new Intent(getActivity(),AuthenticationCompleteActivity.class);
                    myActivityManager.startActivity(getActivity(),intent);
                }else{
                    myActivityManager.startActivity(getActivity(),AuthenticationStatusActivity.class,bundle);
                }
                break;

            case R.id.userinfo:
                myActivityManager.startActivity(getActivity(), UserInfoActivity.class);
                break;
            case R.id.careLayout:
                bundle.putInt("id", mSaveUtil.getSaveUserInt("uid"));
                myActivityManager.startActivity(getActivity(), AttentionActivity.class, bundle);
                break;
            // The own-projects row and the supported-projects row open the same activity, told
            // apart by "project" being true or false; both pass the saved uid as "id".
            case R.id.raiseLayout:
                bundle.putInt("id", mSaveUtil.getSaveUserInt("uid"));
                bundle.putBoolean("project", true);
                myActivityManager.startActivity(getActivity(), StartProjectActivity.class, bundle);
                break;
            case R.id.supportLayout:
                bundle.putInt("id", mSaveUtil.getSaveUserInt("uid"));
                bundle.putBoolean("project", false);
                myActivityManager.startActivity(getActivity(), StartProjectActivity.class, bundle);
                break;
            case R.id.repay_view:
                 myActivityManager.startActivity(getActivity(), PayOffListActivity.class);
                break;
            case R.id.problemLayout:
                // The FAQ row reuses the generic web view, passing the page address and title as
                // extras.
                bundle.putString("url", RequestUrl.QUESTION_H5);
                bundle.putString("title", getString(R.string.common_question));
                myActivityManager.startActivity(getActivity(), WebViewActivity.class, bundle);
                break;
            case R.id.settingLayout:
                myActivityManager.startActivity(getActivity(), SettingtActivity.class);
                break;
        }
    }

    public void onEventMainThread(SettingEvent settingEvent) {
        // A name change updates both the title bar and the name label; an avatar change loads the
        // new address directly, without the "http" check that setView applies.
        if (settingEvent.getType() == ConstantString.PROFILE_TYPE_NAME) {
            middleText.setText(settingEvent.getValue());
            mUsername.setText(settingEvent.getValue());
        } else if (settingEvent.getType() == ConstantString.PROFILE_TYPE_IMG) {
            mImageLoader.get(mUserImage, settingEvent.getValue());
        }
    }

    public void onEventMainThread(AuthenticationEvent authenticationEvent) {
        // Only types 1 to 4 are shown, e.g. type 2 shows entry 1 of cert_status; any other type is
        // ignored.
        if (0 < authenticationEvent.getType() && authenticationEvent.getType() < 5) {
            authenticationView.setRightText(getResources().getStringArray(R.array.cert_status)[authenticationEvent.getType() - 1]);
        }
    }

    public void onEventMainThread(UpdateEvent event) {
        // Without a fetched summary there is no base count to adjust, so the event is dropped.
        if (mUserSummary == null) {
            return;
        }

        // Adjusts counters locally by one step: 0 lowers own projects, 1 raises supported
        // projects, 2 and 3 raise and lower the follow count (e.g. 5 becomes 6 on type 2); other
        // types do nothing.
        switch (event.getType()) {
            case 0:
                mUserSummary.setMyProjectsCount(mUserSummary.getMyProjectsCount() - 1);
                mRaiseText.setText(mUserSummary.getMyProjectsCount() + "个");
                break;
            case 1:
                mUserSummary.setSupportProjectsCount(mUserSummary.getSupportProjectsCount() + 1);
                mSupportText.setText(mUserSummary.getSupportProjectsCount() + "个");
                break;
            case 2:
                mUserSummary.setFocus(mUserSummary.getFocus() + 1);
                mCareText.setText(mUserSummary.getFocus() + "");
                break;
            case 3:
                mUserSummary.setFocus(mUserSummary.getFocus() - 1);
                mCareText.setText(mUserSummary.getFocus() + "");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the bus drops this fragment when it is
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets update() skip work while the view is gone; event handlers still run and write to
        // the old view fields.
        isViewCreate = false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the saved phone on every resume, so a phone bound in another activity shows on
        // return.
        if (!StringUtils.isEmpty(mSaveUtil.getSaveUser("uphone"))) {
            mPhone.setText(mSaveUtil.getSaveUser("uphone"));
        } else {
            mPhone.setText(getString(R.string.no_bind_phone));
        }
    }
}
