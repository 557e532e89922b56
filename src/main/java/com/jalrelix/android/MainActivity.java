/*
 * Hosts the app's main screen: a pager of four tab fragments that cannot be swiped and is driven
 * by the bottom tab layouts, where the second tab, the fourth tab and the add button first require
 * login. onCreate sets up the shared singletons, EventBus and a connectivity receiver, and
 * enqueues user and authentication refresh requests; onActivityResult repeats the authentication
 * refresh after a successful login and opens the tab that asked for it. changeView is the single
 * path that restyles the tab icons and moves the pager. Its flags decide whether a fragment
 * reloads. A Handler rebuilds the pager adapter after the network returns. Back presses go to the
 * selected fragment first, then the fragment back stack, then a double-press-to-exit timer.
 */
package com.jalrelix.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.UiUtil.BackHandledInterface;
import com.jalrelix.android.UiUtil.DialogLoading;
import com.jalrelix.android.base.BaseActivity;
import com.jalrelix.android.base.BaseFragment;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.bean.pull.Authentication;
import com.jalrelix.android.bean.pull.ThirdUser;
import com.jalrelix.android.commonview.MyViewPager;
import com.jalrelix.android.fragment.dynamic.DynamicFragment;
import com.jalrelix.android.fragment.home.activity.CrowdFundTargetActivity;
import com.jalrelix.android.fragment.home.newhome.HomeFragment1;
import com.jalrelix.android.fragment.message.MessageFragment;
import com.jalrelix.android.fragment.my.MyFragment;
import com.jalrelix.android.login.LoginActivity;
import com.jalrelix.android.util.CallBack;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.ImageDisplayUtil;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.MessageTools;
import com.jalrelix.android.util.NetUtil;
import com.jalrelix.android.util.PermissionUtil;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.WindowStatusUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.AuthenticationEvent;
import com.jalrelix.android.util.eventbus.event.LoginEvent;
import com.jalrelix.android.util.eventbus.event.NewMessageTipEvent;
import com.jalrelix.android.util.permission.Permissions;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        BackHandledInterface {
    /**
     * Overlay shown by onResume whenever no user is logged in, and hidden otherwise.
     */
    private RelativeLayout loginLayout;
    private Button loginButton;
    HomeFragment1 homeFragment;
    DynamicFragment dynamicFragment;
    MessageFragment messageFragment;
    MyFragment myFragment;
    /**
     * These three flags are read and reset by changeView. Each is false only while its tab was the
     * last one chosen through changeView, so a fragment reloads only when its tab is chosen twice
     * in a row. For example, tabs 0, 1, 1 reload the dynamic fragment on the third call only.
     */
    private boolean isFirstDynamic = true;
    private boolean isMessage = true;
    private boolean isHome = true;
    /**
     * netChange holds the last connected state seen by wifiReceiver, so the adapter is rebuilt
     * once per reconnection. isFirst makes the receiver skip the first broadcast it gets.
     */
    private boolean netChange = false;
    private boolean isFirst = true;
    public static final String TAG = "MainActivity";
    /**
     * Each request code goes to LoginActivity both as the LOGIN_ID extra and as the
     * startActivityForResult code; onActivityResult switches on the code to decide which tab to
     * open after login.
     */
    public static final int REQUEST_DYNA = 0x7d1;
    public static final int REQUEST_MY = 0x7d2;
    public static final String LOGIN_ID = "login";
    public static final int REQUEST_SUPPORT = 0x7d3;
    public static final int REQUEST_ATTENTION = 0x7d4;
    public static final int REQUEST_ATTENTION_LIST = 0x7d5;
    public static final int REQUEST_RELEASE_CROWD = 0x7d6;
    public static final int REQUEST_COMMENT = 0x7d7;
    public static final int REQUEST_HOME_LOGIN = 0x7d8;
    public static final int REQUEST_CONFIRM_LOGIN = 0x7d9;
    public static final int REQUEST_CHALLENGE_LOGIN = 0x7da;
    public static final int REQUEST_CHALLENGE_CONFIRM_LOGIN = 0x7db;
    /**
     * Written only by the handler: true for a message with what == 200, false for any other,
     * including the what == 1 message that wifiReceiver posts.
     */
    public static boolean isNetWorkConnect = false;
    Context mContext;
    private VolleyProxy mQueue;
    MyViewPager mViewPager;
    LinearLayout layoutOne, layoutTwo, layoutThree, layoutFour;
    TextView textOne, textTwo, textThree, textFour;
    ImageView imgOne, imgTwo, imgThree, imgFour;

    /**
     * List order fixes the page positions 0 to 3 that onClick and changeView use: home, dynamic,
     * message, my.
     */
    List<Fragment> fragmentList;
    ImageView newMessageTip;
    private DialogLoading loading;
    private BaseFragment mBaseFragment;
    private boolean isToLogin = false;
    /**
     * Last position passed to changeView; the handler restores it after replacing the adapter,
     * because a new adapter would otherwise not keep the current page.
     */
    private int currentItem = 0;
    /**
     * Page the pager settled on after its last update, written in finishUpdate; -1 until the first
     * update.
     */
    int currenttab = -1;

    public int backCount;
    private String mId;
    private String mUserInfo;
    private SaveUtil mSaveUtil;
    /**
     * 屏幕宽度
     */
    public static int screenWidth;
    /**
     * 发现页添加的按钮
     */
    private ImageView am_iv_add;
    public static int dea;
    /**
     * Written twice in onCreate, first from the display metrics and then from getResources.
     */
    public static float density;
    private MyFrageStatePagerAdapter fragmentAdapter;
    // 底部按钮视图
    private View bottomView;
    private View bottomOverView;

    /**
     * Every call resets the resources to a default Configuration, so strings, colors and sizes
     * resolve as if the system settings were defaults, such as a font scale of 1. This also
     * affects the calls in changeView and onCreate.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Runs on the main thread. Message 1 is posted by wifiReceiver one second after the network
     * comes back. It swaps in a fresh adapter built over the same fragment instances, returns to
     * currentItem and hides the network tip.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    fragmentAdapter = new MyFrageStatePagerAdapter(getSupportFragmentManager());
                    mViewPager.setAdapter(fragmentAdapter);
                    fragmentAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(currentItem);
                    GsonRequest.dismissNetWorkTip();
                    break;

                default:
                    break;
            }

            if (msg.what == 200) {
                isNetWorkConnect = true;
            } else {
                isNetWorkConnect = false;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status-bar translucency is requested only on API level 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mContext = this;
        // The shared singletons are given this activity before anything uses them; mQueue and the
        // refresh requests at the end of onCreate depend on VolleyProxy being initialised here.
        VolleyProxy.getInstance().init(this);
        // Registration happens before the views exist, so event handlers must tolerate null views;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        GsonRequest.initContext(this);
        ImageLoaderRequest.getImageLoaderRequest().init(this);
        setContentView(R.layout.activity_main);
        mQueue = VolleyProxy.getInstance();
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        density = metrics.density;
        mSaveUtil = SaveUtil.getIntance();
        mUserInfo = mSaveUtil.getSaveUser("user");
        layoutOne = (LinearLayout) findViewById(R.id.layout_one);
        layoutTwo = (LinearLayout) findViewById(R.id.layout_two);
        layoutThree = (LinearLayout) findViewById(R.id.layout_three);
        layoutFour = (LinearLayout) findViewById(R.id.layout_four);
        imgOne = (ImageView) findViewById(R.id.img_one);
        imgTwo = (ImageView) findViewById(R.id.img_two);
        imgThree = (ImageView) findViewById(R.id.img_three);
        imgFour = (ImageView) findViewById(R.id.img_four);
        newMessageTip = (ImageView) findViewById(R.id.new_message_tip);
        textOne = (TextView) findViewById(R.id.text_one);
        textTwo = (TextView) findViewById(R.id.text_two);
        textThree = (TextView) findViewById(R.id.text_three);
        textFour = (TextView) findViewById(R.id.text_four);
        am_iv_add = (ImageView) findViewById(R.id.am_iv_add);
        am_iv_add.setOnClickListener(this);
        // 底部按钮视图
        bottomView = findViewById(R.id.ll_tabs);
        // Marks the first tab as selected to match the pager's initial page 0.
        layoutOne.setSelected(true);
        layoutOne.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        layoutThree.setOnClickListener(this);
        layoutFour.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.am_bt_login);
        loginLayout = (RelativeLayout) findViewById(R.id.am_rl_login);
        loginLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        mViewPager = (MyViewPager) findViewById(R.id.viewpager);
        mViewPager.setPageTransformer(false, null);
        fragmentList = new ArrayList<Fragment>();
        homeFragment = new HomeFragment1();
        dynamicFragment = new DynamicFragment();
        messageFragment = new MessageFragment();
        myFragment = new MyFragment();
        fragmentList.add(homeFragment);
        fragmentList.add(dynamicFragment);
        fragmentList.add(messageFragment);
        fragmentList.add(myFragment);
        // The message fragment gets the red-dot view so it can show or hide the dot itself.
        messageFragment.setMessageTipView(newMessageTip);
        fragmentAdapter = new MyFrageStatePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(fragmentAdapter);
        // With four pages, a limit of 4 keeps every other page in memory, so the state adapter
        // does not tear down fragments when tabs are switched.
        mViewPager.setOffscreenPageLimit(4);
        // Swiping is disabled; only changeView moves the pager, briefly re-enabling scrolling to
        // do so.
        mViewPager.canScroll = false;
        //  此处是判断是否是点击推送消息进入的，要是则处理该推送消息
        if (getIntent().getIntExtra("jspush", 0) == 1) {
            changeView(0, false);
            newMessageTip.setVisibility(View.GONE);
            if (NetUtil.isNetAvailable(MainActivity.this)) {
                if (messageFragment != null) {
                    messageFragment.update();
                }
            }
            dealNotificationStatus();
        }
        WindowStatusUtil.getInstance().setActivity(this);
        // Both values are read through getResources, so they use the default configuration set
        // there.
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;
        density = this.getResources().getDisplayMetrics().density;
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must be paired with unregisterReceiver in onDestroy.
        registerReceiver(wifiReceiver, mFilter);
        // Both calls only enqueue network requests; their results arrive later through the
        // listeners.
        try {
            refreshUser();
            updateauthentication();
        } catch (Exception e) {
            e.printStackTrace();
        }
        JPushInterface.setBadgeNumber(this, -1);
    }

    /**
     * Parses the "jsonstring" extra with Gson; a missing extra gives a null message, which is
     * ignored. ACTION_INDEX needs nothing more since home is already shown; ACTION_INDEX_TAB hands
     * the data id to the home fragment; every other type goes to MessageTools.
     */
    private void dealNotificationStatus() {
        String jsonstring = getIntent().getStringExtra("jsonstring");
        com.jalrelix.android.bean.pull.Message message = new Gson()
                .fromJson(jsonstring, com.jalrelix.android.bean.pull.Message.class);
        if (message != null) {
            if (message.getType() != ConstantString.ACTION_INDEX) {
                if (message.getType() == ConstantString.ACTION_INDEX_TAB) {
                    homeFragment.setMessageIndex(message.getData().getId());
                } else {
                    MessageTools.dealMessage(this, message);
                }
            }
        }
    }

    /**
     * Exceptions thrown while dispatching a touch are swallowed, and false is returned whether or
     * not a view handled the event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            super.dispatchTouchEvent(ev);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Fragments register themselves here so onBackPressed can offer them the back press first.
     */
    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        this.mBaseFragment = selectedFragment;
    }

    /**
     * getItem returns the pre-built instances from fragmentList instead of creating new ones, so
     * the references held by this activity stay valid after the handler rebuilds the adapter.
     */
    class MyFrageStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyFrageStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * Records the settled page in currenttab after every pager update; returns early when it
         * has not changed.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            if (mViewPager.getCurrentItem() == currenttab) {
                return;
            }
            currenttab = mViewPager.getCurrentItem();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        dismissLoading();
    }

    /**
     * Tabs 0 and 2 open directly. Tabs 1 and 3 and the add button need a login, and otherwise
     * start login with a request code that onActivityResult uses to continue.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_one:
                changeView(0, false);
                break;
            case R.id.layout_two:
                if (mSaveUtil.isLogin()) {
                    changeView(1, false);
                } else {
                    toLogin(REQUEST_DYNA);
                }
                break;
            case R.id.layout_three:
                changeView(2, false);
                break;
            case R.id.layout_four:
                if (mSaveUtil.isLogin()) {
                    changeView(3, false);
                } else {
                    toLogin(REQUEST_MY);
                }
                break;

            case R.id.am_bt_login:
                toLogin(REQUEST_HOME_LOGIN);
                break;
            case R.id.am_iv_add:
                if (!SaveUtil.getIntance().isLogin()) {
                    toLogin(REQUEST_RELEASE_CROWD);
                } else {
                    toCrowdFundTargetActivity();
                }
                break;
        }
    }

    /**
     * The same code is used as the extra and the request code. The activity manager starts the
     * screen, and the bottom slide-in animation is applied.
     */
    public void toLogin(int type) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra(LOGIN_ID, type);
        MyActivityManager.getMyActivityManager().startActivityForResult(
                this, intent, type, true);
        this.overridePendingTransition(R.anim.popshow_in_bottom, R.anim.empty);
    }

    /**
     * Only RESULT_OK is acted on. A new authentication request is enqueued, the token age is
     * checked, and login and authentication events are posted. The authentication event carries
     * the status already cached in SaveUtil, because the new request may not have returned yet.
     * This activity also subscribes to that event, and a status of 0 sends it to tab 0. After
     * that, logins from the dynamic or my tabs open that tab, and the dynamic and message
     * fragments reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e(TAG, "onActivityResult resultCode = " + resultCode
                + " --requestCode = " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                updateauthentication();
                VerificationToken();
                //  发送登录成功消息
                EventBus.getDefault().post(new LoginEvent(requestCode, resultCode));
                EventBus.getDefault().post(new AuthenticationEvent(SaveUtil.getIntance().getmAuthentiaction().getCert_status()));
                switch (requestCode) {
                    case REQUEST_DYNA:
                        changeView(1, true);
                        break;
                    case REQUEST_MY:
                        changeView(3, true);
                        myFragment.update();
                        break;
                }

                dynamicFragment.update();
                messageFragment.update();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 验证token 有效性
     *
     * @throws ParseException
     */
    private void VerificationToken() throws ParseException {
        // The result is whole days, not hours, since the millisecond difference is divided by
        // 3600, 1000 and 24. For example, a stored time 30 hours old gives 108,000,000 /
        // 86,400,000 = 1.25, truncated to 1, so the token is refreshed. A time 20 hours old gives
        // 0 and nothing happens.
        long mLong = mSaveUtil.getTime("utime");
        int hours = (int) ((System.currentTimeMillis() - mLong) / 3600 / 1000 / 24);
        if (hours > 0) {
            //  Token超过一天，更新下Token
            refreshToken();
        }
    }

    /**
     * Saves the returned user through SaveUtil on success; errors are ignored, so stored data
     * stays unchanged.
     */
    private void refreshToken() {
        GsonRequest request = new GsonRequest<>(
                RequestUrl.REFRESH_TOKEN,
                ThirdUser.class,
                new Response.Listener<ThirdUser>() {

                    @Override
                    public void onResponse(ThirdUser response) {
                        ThirdUser user = response;
                        mSaveUtil.setSaveUser(user);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        mQueue.add(request);
    }

    /**
     * Same pattern as refreshToken against the user endpoint: a success overwrites the saved user
     * and failures are ignored.
     */
    private void refreshUser() {
        GsonRequest request = new GsonRequest<>(
                RequestUrl.REFRESH_USER, ThirdUser.class,
                new Response.Listener<ThirdUser>() {

                    @Override
                    public void onResponse(ThirdUser response) {
                        ThirdUser user = response;
                        mSaveUtil.setSaveUser(user);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        mQueue.add(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!SaveUtil.getIntance().isLogin()) {
            loginLayout.setVisibility(View.VISIBLE);
            changeView(0, false);
        } else {
            loginLayout.setVisibility(View.GONE);
        }
        try {
            if (SaveUtil.getIntance().isLogin()) {
                VerificationToken();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        JPushInterface.onResume(this);
        //消除加载框
        dismissLoading();
    }

    // 更新认证状态
    private void updateauthentication() {
        VolleyProxy proxy = VolleyProxy.getInstance();
        Response.Listener<Authentication> successListener = new Response.Listener<Authentication>() {
            @Override
            public void onResponse(Authentication response) {
                mSaveUtil.setmAuthentiaction(response);
                EventBus.getDefault().post(new AuthenticationEvent(SaveUtil.getIntance().getmAuthentiaction().getCert_status()));
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        GsonRequest request = new GsonRequest<Authentication>(
                RequestUrl.AUTHENTICATION, Authentication.class,
                successListener,
                errorListener);
        proxy.add(request);
    }

    /**
     * Resets all four tabs to the unselected icon and color, then highlights the one at position
     * and updates the reload flags described above. Tab 3 reloads its fragment on every call; tab
     * 2 also hides the new-message dot. A position outside 0 to 3 leaves every tab unselected and
     * the flags unchanged.
     */
    public void changeView(int position, boolean isSmooth) {
        currentItem = position;
        imgOne.setBackgroundResource(R.mipmap.ico_home);
        textOne.setTextColor(mContext.getResources().getColor(
                R.color.text_small_color));
        imgTwo.setBackgroundResource(R.mipmap.ico_dynamic);
        textTwo.setTextColor(mContext.getResources().getColor(
                R.color.text_small_color));
        imgThree.setBackgroundResource(R.mipmap.ico_message);
        textThree.setTextColor(mContext.getResources().getColor(
                R.color.text_small_color));
        imgFour.setBackgroundResource(R.mipmap.ico_mine);
        textFour.setTextColor(mContext.getResources().getColor(
                R.color.text_small_color));
        switch (position) {
            case 0:
                imgOne.setBackgroundResource(R.mipmap.ico_home_selected);
                textOne.setTextColor(mContext.getResources().getColor(
                        R.color.head_view_bg));
                // The home fragment reloads only for a logged-in user who picks home again while
                // it is already the last chosen tab.
                if (!isHome && SaveUtil.getIntance().isLogin()) {
                    homeFragment.updateHome();
                }
                isHome = false;
                isFirstDynamic = true;
                isMessage = true;
                break;

            case 1:
                imgTwo.setBackgroundResource(R.mipmap.ico_dynamic_selected);
                textTwo.setTextColor(mContext.getResources().getColor(
                        R.color.head_view_bg));
                if (!isFirstDynamic
                        && NetUtil.isNetAvailable(MainActivity.this)) {
                    dynamicFragment.update();
                }
                isFirstDynamic = false;
                isHome = true;
                isMessage = true;
                break;
            case 2:
                newMessageTip.setVisibility(View.GONE);
                if (!isMessage && NetUtil.isNetAvailable(MainActivity.this)) {
                    messageFragment.update();
                }
                imgThree.setBackgroundResource(R.mipmap.ico_message_selected);
                textThree.setTextColor(mContext.getResources().getColor(
                        R.color.head_view_bg));
                isMessage = false;
                isHome = true;
                isFirstDynamic = true;
                break;
            case 3:
                myFragment.update();
                imgFour.setBackgroundResource(R.mipmap.ico_mine_selected);
                textFour.setTextColor(mContext.getResources().getColor(
                        R.color.head_view_bg));
                isHome = true;
                isFirstDynamic = true;
                isMessage = true;
                break;
        }
        // 临时允许滑动以切换页面，切换后再禁止
        mViewPager.canScroll = true;
        // Jumps without animation; scrolling is re-enabled only around this call.
        mViewPager.setCurrentItem(position, false);
        mViewPager.canScroll = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        dismissLoading();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    public void showLoading() {
        showLoading(getString(R.string.loading));
    }

    /**
     * Does nothing while offline. The dialog is created once and reused; its text is replaced only
     * by non-empty text, and show is skipped when it is already visible, so repeated calls do not
     * stack dialogs.
     */
    public void showLoading(String txt) {
        if (!NetUtil.isNetAvailable(this)) {
            return;
        }
        if (null == loading) {
            loading = new DialogLoading(this);
            loading.setCanceledOnTouchOutside(false);
        }
        if (!StringUtils.isEmpty(txt)) {
            loading.setContent(txt);
        }
        if (!loading.isShowing()) {
            loading.show();
        }
    }

    /**
     * Safe to call before any dialog exists; onStart, onResume and onPause all call it.
     */
    public void dismissLoading() {
        if (null != loading && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * true makes the bottom bar visible, false sets it to GONE, despite the method name.
     */
    public void hideTab(boolean shouldShow) {
        if (shouldShow) {
            bottomView.setVisibility(View.VISIBLE);
        } else {
            bottomView.setVisibility(View.GONE);
        }
    }


    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    long firstPressBackTime = 0;

    /**
     * 系统的返回键 监听
     */
    @Override
    public void onBackPressed() {
        if (mBaseFragment != null && mBaseFragment.onBackPressed()) {
            if (mBaseFragment != null) {
                if ("ShareFragment".equals(mBaseFragment.getTag())) {
                    hideTab(true);
                }
            }
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                long tempTime = 1400;
                long secondPressBackTime = System.currentTimeMillis();
                if (secondPressBackTime - firstPressBackTime > tempTime) {
                    Toast toast = new Toast(this);
                    LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflate.inflate(R.layout.dialog_no_net, null);
                    ImageView imageView = (ImageView) v.findViewById(R.id.image_id);
                    TextView msgtv = (TextView) v.findViewById(R.id.tv);
                    imageView.setImageResource(R.mipmap.icon_cancel);
                    msgtv.setText(R.string.sure_back);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setView(v);
                    toast.show();
                    firstPressBackTime = secondPressBackTime;

                } else {
                    MyActivityManager.getMyActivityManager().finishAllActivity();
                    super.onBackPressed();
                }
            } else {
                // The pop is asynchronous, so the count read next still includes the entry being
                // popped. A count of 1 therefore means the stack is about to become empty, and the
                // tab bar is shown again.
                getSupportFragmentManager().popBackStack();
                int count = getSupportFragmentManager().getBackStackEntryCount();
                if (count == 1) {
                    hideTab(true);
                }
            }
        }
    }

    /**
     * 显示新消息点
     *
     * @param event
     */
    public void onEventMainThread(NewMessageTipEvent event) {
        if (null != mViewPager && null != messageFragment && null != newMessageTip) {
            if (mViewPager.getCurrentItem() == 2) {
                messageFragment.update();
            } else {
                newMessageTip.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 认证状态为0时切换到首页
     *
     * @param event
     */
    public void onEventMainThread(AuthenticationEvent event) {
        if (event.getType() == 0) {
            changeView(0, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver and EventBus registrations made in onCreate, then clears the shared
        // image cache.
        super.onDestroy();
        unregisterReceiver(wifiReceiver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ImageDisplayUtil.getInstance().clearCache();
    }

    /**
     * First step of a chain: storage, then microphone, camera, location and phone, each started
     * only from the previous step's granted callback. A denial in any of the first four stops the
     * chain with a toast asking for that permission. The phone step opens CrowdFundTargetActivity
     * whether it is granted or not.
     */
    public void checkPermission() {
        List<String> permissions = Arrays.asList(Permissions.STORAGE);
        PermissionUtil.checkoutPermission(this, permissions,
                new CallBack() {
                    @Override
                    public void callBack(Object... args) {
                        checkMicrophonePermission();
                    }
                },
                new CallBack() {
                    @Override
                    public void callBack(Object... args) {
                        Toast.makeText(MainActivity.this, "请去权限设置页面授予存储权限！", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void checkMicrophonePermission() {
        List<String> permissions = Arrays.asList(Permissions.MICROPHONE);
        PermissionUtil.checkoutPermission(this, permissions, new CallBack() {
            @Override
            public void callBack(Object... args) {
                checkCameraPermission();
            }
        }, new CallBack() {
            @Override
            public void callBack(Object... args) {
                Toast.makeText(MainActivity.this, "请去权限设置页面授予麦克风权限！", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void checkCameraPermission() {
        List<String> permissions = Arrays.asList(Permissions.CAMERA);
        PermissionUtil.checkoutPermission(this, permissions, new CallBack() {
            @Override
            public void callBack(Object... args) {
                checkLocationPermission();
            }
        }, new CallBack() {
            @Override
            public void callBack(Object... args) {
                Toast.makeText(MainActivity.this, "请去权限设置页面授予相机权限！", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void checkLocationPermission() {
        List<String> permissions = Arrays.asList(Permissions.LOCATION);
        PermissionUtil.checkoutPermission(this, permissions, new CallBack() {
            @Override
            public void callBack(Object... args) {
                checkPhonePermission();
            }
        }, new CallBack() {
            @Override
            public void callBack(Object... args) {
                Toast.makeText(MainActivity.this, "请去权限设置页面授予位置权限！", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void checkPhonePermission() {
        List<String> permissions = Arrays.asList(Permissions.PHONE);
        PermissionUtil.checkoutPermission(this, permissions, new CallBack() {
            @Override
            public void callBack(Object... args) {
                Intent intent = new Intent(MainActivity.this, CrowdFundTargetActivity.class);
                MyActivityManager.getMyActivityManager().startActivity(MainActivity.this, intent);
            }
        }, new CallBack() {
            @Override
            public void callBack(Object... args) {
                Intent intent = new Intent(MainActivity.this, CrowdFundTargetActivity.class);
                MyActivityManager.getMyActivityManager().startActivity(MainActivity.this, intent);
            }
        });
    }

    /**
     * Reached from the add button for logged-in users; the target screen opens only at the end of
     * the permission chain.
     */
    public void toCrowdFundTargetActivity() {
        checkPermission();
    }

    public void TestUpload() {
    }

    /**
     * 添加网络变化监听,来判断当前网络是否有连接上
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (isFirst) {
                } else {
                    // 无移动网络的设备上 gprs 为 null
                    if ((gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected())) {
                        if (!netChange) {
                            netChange = true;
                            handler.sendEmptyMessageDelayed(1, 1000);
                        }
                    } else {
                        if (netChange) {
                            netChange = false;
                        }
                    }
                }
                isFirst = false;
            }
        }
    };
}
