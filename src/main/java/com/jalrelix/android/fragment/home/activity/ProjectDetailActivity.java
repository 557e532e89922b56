/*
 * Shows one crowdfunding project and routes the user's actions from it: supporting it or picking a
 * reward, sharing it, ending it, editing it, and opening sub-screens as fragments stacked over the
 * main view. Most actions read the shared myProject model, and those that do not check it for null
 * need it set before they run. onCreate registers for EventBus, reads the "id" and "fromactivity"
 * extras, creates the Tencent instance, binds views and listeners, and then builds the four
 * reusable fragments. When an action needs login, the pending reward is kept in mSelectPayOff and
 * the LoginEvent handler replays the action once login succeeds. Photo download runs on a worker
 * thread and reports back through handler, which then opens the crowdfunding editor.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.jalrelix.android.UiUtil.BackHandledInterface;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.adapter.ProjectDetailAdapter;
import com.jalrelix.android.base.BaseFragment;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.Image.ImageInfoBean;
import com.jalrelix.android.bean.Image.ImageItem;
import com.jalrelix.android.bean.pull.Comment;
import com.jalrelix.android.bean.pull.PayOff;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.bean.pull.Support;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.detail.ProjectDetailFragment;
import com.jalrelix.android.fragment.detail.ProjectRepayFragment;
import com.jalrelix.android.fragment.detail.ProjectSupporterFragment;
import com.jalrelix.android.fragment.detail.ProjectUpdateFragment;
import com.jalrelix.android.fragment.dynamic.PersonalHomepageActivity;
import com.jalrelix.android.fragment.home.ProjectDetailHeaderView;
import com.jalrelix.android.fragment.my.activity.BalanceActivity;
import com.jalrelix.android.util.Bimp;
import com.jalrelix.android.util.BitmapCache;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.ScreenInfo;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.UploadPicUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.LoginEvent;
import com.jalrelix.android.util.eventbus.event.ProjectUpdateEvent;
import com.jalrelix.android.util.eventbus.event.UpdateEvent;
import com.jalrelix.android.util.share.MyShare;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.jalrelix.android.view.JalrelixCommonDialog;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目详情
 */
public class ProjectDetailActivity extends MyBaseActivity implements View.OnClickListener, XListView.IXListViewListener, BackHandledInterface {
    /**
     * 左侧按钮
     */
    public static final int GET_DATA_L = 0;
    /**
     * 中间按钮
     */
    public static final int GET_DATA_M = 1;
    /**
     * 右侧按钮
     */
    public static final int GET_DATA_R = 2;

    /**
     * Values passed to toNextFragment to pick the sub-fragment; TYPE_CONFIRM has no case there and
     * falls to the default detail fragment.
     */
    public final static int TYPE_DETAIL = 1;
    public final static int TYPE_UPDATE = 2;
    public final static int TYPE_SUPPORT = 3;
    public final static int TYPE_REPAY = 4;
    public final static int TYPE_CONFIRM = 5;

    /**
     * 默认来源
     */
    public static final int SOURCE_DEFAULT = -99;
    /**
     * The download thread sends DOWNLOAD_SUCC as the what code of its message, and handler acts
     * only on that code.
     */
    public static final int DOWNLOAD_SUCC = 30000;
    public static final int DOWNLOAD_FAIL = 30001;
    /**
     * These status codes are compared with myProject.getStatus() and project_status; success and
     * fail block new support and turn the middle button into a link to an explanation page.
     */
    public static final int PROJECT_DOING = 1;// 1进行中
    public static final int PROJECT_SUCCESS = 2; //2成功
    public static final int PROJECT_FAIL = 3; // 3 失败
    public static final int PROJECT_NOT_PASS = 5;// 5未通过审核
    /**
     * Shares the value 1 with PROJECT_DOING but is compared only against getIs_del(), a separate
     * field.
     */
    public static final int PROJECT_DEL = 1;// 是否删除 0正常，1删除

    /**
     * Set in the LoginEvent handler from SaveUtil.isMy(uid); true sends the user to the sponsor
     * screen instead.
     */
    public boolean isMy;

    XListView myListView;
    ProjectDetailAdapter adapter;
    ImageView backImg;
    ImageView rightImg;
    RelativeLayout bottom_layout;

    TextView popCancel;
    ViewPager mPager;//页卡内容
    LinearLayout layout1, layout2, layout3, layout4, layout5;
    Button middleButton;
    /**
     * 评论数据源
     */
    List<Comment> dataList;
    /**
     * Shared project model read by the support, share, launch and fragment methods; only
     * setPayOffList and the two event handlers check it for null first.
     */
    public Project myProject;
    // 项目ID
    int projectId = 0;

    int targetMoney;
    int totalMoney;
    /**
     * Text for the deleted-project tip; when empty on first use it is replaced by the default
     * string resource and kept for later taps.
     */
    String del_reason = "";
    JalrelixCommonDialog deleteTipDialog;
    public String project_id = "project_id";
    private String fromactivity;
    /**
     * Channel keys passed to MyShare.sendShare, which uses them to pick the share target.
     */
    public String WEIXINF_SHARE = "WxF";//微信朋友圈
    public String WEIXIN_SHARE = "Wx";//微信
    public String SINA_SHARE = "Sina";//微博
    public String QQ_SHARE = "Qq";//QQ
    public String QQZONE_SHARE = "Qqzone";//qq空间
    private BottomDialog dialog;
    public BottomDialog myPopupWindow;
    private Tencent mTencent;
    FrameLayout listviewLayout;

    ImageButton backBtn;
    View bottom_layout_line;
    ProjectDetailHeaderView mHeader;
    /**
     * Reward the user chose before being sent to log in, so the LoginEvent handler can resume the
     * same choice; onsupport resets it to null so a plain support never reuses a stale reward.
     */
    PayOff mSelectPayOff;
    ArrayList<String> mImgList;

    /**
     * 当前是否为倒序
     */
    private boolean isAll = true;

    /**
     * 项目当前状态
     */
    int project_status = -1;
    /**
     * 项目内容状态，1审核中2未通过审核，3审核通过
     */
    int content_status = -1;
    /**
     * Sent as the "thumbs" char-sequence array to the crowdfunding editor in toLaunchCrowdFund.
     */
    String[] arr;
    FragmentManager mFragmentManager;
    /**
     * 公告Fragment
     */
    ProjectUpdateFragment updateFragment;
    /**
     * 回报Fragment
     */
    ProjectRepayFragment repayFragment;
    /**
     * 详情Fragment
     */
    ProjectDetailFragment detailFragment;
    /**
     * 支持者Fragment
     */
    ProjectSupporterFragment supportFragment;
    boolean isSupporterVisible = false;
    /**
     * Last type given to toNextFragment; together with isInMainFragment it decides which open
     * fragment gets refreshed after a result or update event.
     */
    int nowFragmentType = 0;
    static List<Support> mSupportList;

    /**
     * Forwarded as the "source" extra to the support screens; stays SOURCE_DEFAULT unless
     * something else sets it.
     */
    int source = SOURCE_DEFAULT;

    boolean isShare = false;
    /**
     * Becomes false once toNextFragment commits a fragment; refresh calls on fragments run only
     * while it is false.
     */
    boolean isInMainFragment = true;

    /**
     * Created with the no-argument constructor on the thread that builds the activity, so
     * handleMessage runs on the UI thread even though the download thread sends the message. The
     * isDestroyed check stops a new activity being started from a screen already torn down.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == DOWNLOAD_SUCC) {
                dismissLoading();
                if (!isDestroyed()) {
                    toLaunchCrowdFund();
                }
            }
        }
    };

    private int currentPage = 1;
    private int totalPage = 1;

    /**
     * Fetched last in onCreate; finishProject calls VolleyProxy.getInstance() directly instead of
     * reading this field.
     */
    VolleyProxy volleyProxy;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_project_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // creation runs.
        hasHeadView = false;
        super.onCreate(savedInstanceState);
        // Guarded because onPayOffClicked and onsupport also register, so repeated calls add no
        // second subscription.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A missing "id" extra leaves projectId at 0, which finishProject would then send as the
        // project id.
        projectId = getIntent().getIntExtra("id", 0);
        fromactivity = getIntent().getStringExtra("fromactivity");
        checkTencentInstance();
        findView();
        setView();
        initData();
        volleyProxy = VolleyProxy.getInstance();
    }

    private void initData() {
        // Each fragment is built once and reused every time toNextFragment opens it, so its state
        // lives on between openings; that is why the update and supporter fragments are cleared
        // before reuse.
        mFragmentManager = getSupportFragmentManager();
        updateFragment = new ProjectUpdateFragment();
        repayFragment = new ProjectRepayFragment();
        detailFragment = new ProjectDetailFragment();
        supportFragment = new ProjectSupporterFragment();
    }

    /**
     * dataList and mHeader are created only when null, so a second call keeps the existing list
     * and header; backBtn gets its listener here, while the other buttons get theirs in setView.
     */
    private void findView() {
        if (dataList == null)
            dataList = new ArrayList<Comment>();
        myListView = (XListView) findViewById(R.id.listView);
        if (mHeader == null) {
            mHeader = new ProjectDetailHeaderView(this);
        }

        backImg = (ImageView) findViewById(R.id.back_img);
        rightImg = (ImageView) findViewById(R.id.right_img);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        bottom_layout_line =   findViewById(R.id.bottom_layout_line);
        listviewLayout = (FrameLayout) findViewById(R.id.detail_listView_layout);
        middleButton = (Button) findViewById(R.id.middle_button);
        backBtn = (ImageButton) findViewById(R.id.leftBtn);
        backBtn.setOnClickListener(this);
        mPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void setView() {
        backImg.setOnClickListener(this);
        rightImg.setOnClickListener(this);
        middleButton.setOnClickListener(this);
    }


    /**
     * Opens the owner's home page with the owner's uid and name, so myProject and its user must
     * both be non-null.
     */
    public void toContactInfo() {
        Bundle bundle = new Bundle();
        bundle.putInt("uid", myProject.getUser().getUid());
        bundle.putString("name", myProject.getUser().getUname());
        MyActivityManager.getMyActivityManager().startActivity(ProjectDetailActivity.this, PersonalHomepageActivity.class, bundle);
    }

    /**
     * Pull-up and pull-down both go through getcommentUpdate, so loading more and refreshing
     * behave the same way.
     */
    @Override
    public void onLoadMore() {
        getcommentUpdate();
    }

    @Override
    public void onRefresh() {
        getcommentUpdate();
    }


    /**
     * -1 is the sentinel that tells the two-argument overload to leave "sort_type" out of the
     * arguments.
     */
    public void toNextFragment(int type) {
        toNextFragment(type, -1);
    }


    /**
     * Every fragment gets the project id and the serialized project; the switch adds extras for
     * each type, then the fragment is added over id_content and put on the back stack. Any
     * exception, such as a null myProject, is printed and the transaction is dropped, which leaves
     * isInMainFragment unchanged.
     */
    public void toNextFragment(int type, int sortType) {
        try {
            L.e("---  toNextFragment -- type = " + type);
            nowFragmentType = type;
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            bundle.putInt("id", myProject.getProject_id());
            bundle.putSerializable("project", myProject);
            switch (type) {
                case TYPE_DETAIL:
                    bundle.putInt("uid", myProject.getUid());
                    bundle.putParcelableArrayList("payoff", myProject.getPayoff());
                    // The detail fragment also needs the owner uid and the reward list.
                    fragment = detailFragment;
                    break;
                case TYPE_UPDATE:
                    fragment = updateFragment;
                    ((ProjectUpdateFragment) fragment).clearData();
                    break;
                case TYPE_SUPPORT:
                    fragment = supportFragment;
                    // Example: toNextFragment(TYPE_SUPPORT) passes -1, so no "sort_type" is put;
                    // toNextFragment(TYPE_SUPPORT, 2) puts sort_type=2.
                    if (sortType != -1) {
                        bundle.putInt("sort_type", sortType);
                    }
                    ((ProjectSupporterFragment) fragment).clearData();
                    break;
                case TYPE_REPAY:
                    fragment = repayFragment;
                    bundle.putParcelableArrayList("payoff", myProject.getPayoff());
                    break;
                // Catches TYPE_CONFIRM and any unknown value, showing the detail fragment.
                default:
                    fragment = detailFragment;
                    break;
            }
            fragment.setArguments(bundle);
            transaction.add(R.id.id_content, fragment);
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
            transaction.show(fragment);
            // With the back stack entry, the system Back key pops the fragment instead of
            // finishing the activity.
            transaction.addToBackStack(null);
            transaction.commit();
            isInMainFragment = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Required by BackHandledInterface; the selection is ignored.
     */
    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {

    }


    /**
     * Replaces the reward list on the current project so later support flows and fragment
     * arguments carry it; does nothing while no project is loaded.
     */
    public void setPayOffList(ArrayList<PayOff> list) {
        if (myProject != null)
            myProject.setPayoff(list);
    }


    /**
     * Handles a tap on one reward: when logged out it remembers the reward and sends the user to
     * log in with REQUEST_SUPPORT; when logged in it refuses finished projects and sold-out
     * rewards, then opens reward selection with this reward's id.
     */
    public void onPayOffClicked(PayOff mPayoffItem) {
        if (mPayoffItem == null)
            return;
        // Saved before the login check so the LoginEvent handler can call this method again with
        // the same reward.
        mSelectPayOff = mPayoffItem;
        if (!SaveUtil.getIntance().isLogin()) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            super.toLogin(MainActivity.REQUEST_SUPPORT, myProject.getProject_id());
        } else {
            if (myProject.getStatus() == PROJECT_SUCCESS || myProject.getStatus() == PROJECT_FAIL) {

                CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.payoff_crowd_stop),
                        R.mipmap.icon_cancel);
            } else {
                // A reward id of -1 skips the stock check. Example: id 12 with getRealLeft() 0
                // shows the sold-out dialog and returns, while id -1 with 0 left goes on.
                if (mPayoffItem.getProject_payoff_id() != -1) {
                    if (mPayoffItem.getRealLeft() == 0) {

                        CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.payoff_no_left),
                                R.mipmap.icon_cancel);
                        return;
                    }
                }
                // First thumbnail, or an empty string when there are none; same logic as
                // getPicUrls.
                String picUrl = "";
                if (myProject.getThumbs() != null && myProject.getThumbs().size() > 0) {
                    picUrl = myProject.getThumbs().get(0);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("id", myProject.getProject_id());
                bundle.putInt("uid", myProject.getUid());
                bundle.putInt("source", source);
                bundle.putString("avatar", myProject.getUser().getAvatar());
                bundle.putString("title", myProject.getTitle());
                bundle.putInt("totalmoney", myProject.getTotal_money());
                bundle.putString("endtime", myProject.getEndtime());
                bundle.putInt("count", myProject.getSupport_count());
                bundle.putInt("targetmoney", myProject.getTarget_money());
                bundle.putString("picurl", picUrl);
                bundle.putString("shareurl", myProject.getShare_url());
                bundle.putString("desc", myProject.getDesc());
                bundle.putString("from", "ProjectDetailFragment");
                // This extra is what tells the selection screen which reward to preselect;
                // onsupport's bundle leaves it out.
                bundle.putInt("payoffid", mPayoffItem.getProject_payoff_id());
                // Nothing opens when the project has no rewards.
                if (myProject.getPayoff() != null && myProject.getPayoff().size() > 0) {
                    bundle.putParcelableArrayList("payoff", myProject.getPayoff());
                    startActivity(ProjectDetailActivity.this, PayOffSelectActivity.class, bundle);
                }
            }
        }
    }


    /**
     * Starts a support with no reward chosen: when logged out it goes to login with
     * REQUEST_SUPPORT; otherwise it opens reward selection if rewards exist, or the direct support
     * screen if not. There is no status check here; the middle button calls this only when
     * project_status is neither success nor fail.
     */
    public void onsupport() {
        mSelectPayOff = null;
        if (!SaveUtil.getIntance().isLogin()) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            super.toLogin(MainActivity.REQUEST_SUPPORT, myProject.getProject_id());
        } else {
            String picUrl = "";
            if (myProject.getThumbs() != null && myProject.getThumbs().size() > 0) {
                picUrl = myProject.getThumbs().get(0);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("id", myProject.getProject_id());
            bundle.putInt("uid", myProject.getUid());
            bundle.putInt("source", source);
            bundle.putString("avatar", myProject.getUser().getAvatar());
            bundle.putString("title", myProject.getTitle());
            bundle.putInt("totalmoney", myProject.getTotal_money());
            bundle.putString("endtime", myProject.getEndtime());
            bundle.putInt("count", myProject.getSupport_count());
            bundle.putInt("targetmoney", myProject.getTarget_money());
            bundle.putString("picurl", picUrl);
            bundle.putString("shareurl", myProject.getShare_url());
            bundle.putString("desc", myProject.getDesc());
            bundle.putString("from", "ProjectDetailFragment");
            if (myProject.getPayoff() != null && myProject.getPayoff().size() > 0) {
                bundle.putParcelableArrayList("payoff", myProject.getPayoff());
                startActivity(ProjectDetailActivity.this, PayOffSelectActivity.class, bundle);
            } else {
                startActivity(ProjectDetailActivity.this, SupportProjectActivity.class, bundle);
            }
        }
    }

    /**
     * Builds a new dialog on each call that only its OK button can close; the listener dismisses
     * whichever dialog deleteTipDialog holds at click time.
     */
    public void showTipDialog(String tips) {
        deleteTipDialog = new JalrelixCommonDialog(this, R.style.customDialogStyle);
        deleteTipDialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.view_comm_dialog, null);
        Button button = (Button) view.findViewById(R.id.dialog_button_ok);
        TextView textView = (TextView) view.findViewById(R.id.dialog_title);
        textView.setText(tips);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteTipDialog.dismiss();
            }
        });
        deleteTipDialog.setContentView(view);
        deleteTipDialog.show();
    }

    /**
     * Sets the left and right padding of the ll_tabs row to the same dimension and keeps its top
     * and bottom padding; returns at once for a null view.
     */
    private void modifyPaddingOfPopDetail(View popView, int num) {
        if (popView == null)
            return;
        LinearLayout mTabs = (LinearLayout) popView.findViewById(R.id.ll_tabs);
        int tabPaddingLeftOrRight = getResources().getDimensionPixelOffset(R.dimen.detail_pop_padding_left_4);
        mTabs.setPadding(tabPaddingLeftOrRight, mTabs.getPaddingTop(), tabPaddingLeftOrRight, mTabs.getPaddingBottom());
    }

    /**
     * Runs the base click handling first, then acts on the view id: the two back buttons finish,
     * the right icon shares or explains a deletion, and the middle button supports or explains the
     * outcome.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.back_img:
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;

            case R.id.leftBtn:
                finish();
                break;

            // Logged-out users get the share dialog; logged-in users see the deletion reason only
            // for a deleted project, and otherwise the tap does nothing more.
            case R.id.right_img:
                if (!SaveUtil.getIntance().isLogin()) {
                    showSelectThreeShareDialog();
                    return;

                }
                if (myProject.getIs_del() == PROJECT_DEL) {
                    if (StringUtils.isEmpty(del_reason)) {
                        del_reason = getString(R.string.delete_reason_default);
                    }
                    showTipDialog(del_reason);
                    return;
                }
                break;
            case R.id.middle_button:
                // Uses the project_status field rather than myProject.getStatus(); with its
                // initial -1 the button goes to onsupport.
                if (project_status == PROJECT_SUCCESS) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", RequestUrl.PROJECT_SUCCESS_EXPLAIN);
                    bundle.putString("title", getString(R.string.project_success_explain));
                    MyActivityManager.getMyActivityManager().startActivity(this, WebViewActivity.class, bundle);
                } else if (project_status == PROJECT_FAIL) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", RequestUrl.PROJECT_FAIL_EXPLAIN);
                    bundle.putString("title", getString(R.string.project_fail_explain));
                    MyActivityManager.getMyActivityManager().startActivity(this, WebViewActivity.class, bundle);
                } else {
                    onsupport();
                }
                break;
            case R.id.pop_cancel:
                dismissMyPop();
                break;
        }

    }

    /**
     * 跳转到余额页面
     */
    public void toWithDraw() {
        MyActivityManager.getMyActivityManager().startActivity(mContext, BalanceActivity.class);
    }

    /**
     * POSTs project_id to FINISH_PROJECT while the proxy shows the "finishing" loading text. On
     * success it hides loading, posts UpdateEvent(3, projectId) so listening screens can react,
     * calls updateProject and, if asked, opens the balance page; on error it only hides loading.
     * The id comes from the intent extra, not from myProject, and the response body is not read.
     */
    public void finishProject(final boolean withdrawMoney) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("project_id", projectId + "");
        Response.Listener<Object> listner = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                dismissLoading();
                EventBus.getDefault().post(new UpdateEvent(3, projectId));
                updateProject();
                if (withdrawMoney) {
                    toWithDraw();
                }

            }
        };
        Response.ErrorListener errorListner = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                dismissLoading();
            }
        };
        GsonRequest<Object> mgrequest = new GsonRequest<>(Request.Method.POST,
                params, RequestUrl.FINISH_PROJECT,
                Object.class, listner, errorListner);

        VolleyProxy.getInstance().add(mgrequest, ProjectDetailActivity.this, getString(R.string.finishing));

    }

    /**
     * Returns the query string of an image URL that holds "?", "w=" and "h=" and splits into
     * exactly two parts, otherwise an empty string. Example: "pic.jpg?w=640&h=480" gives
     * "w=640&h=480", while "a?b?w=1&h=2" splits into three parts and gives "". The contains checks
     * scan the whole URL, not just the query.
     */
    public String getImageWH(String imageUrl) {
        String str = "";
        if (!StringUtils.isEmpty(imageUrl) && imageUrl.contains("w=") && imageUrl.contains("?") && imageUrl.contains("h=")) {
            // The backslashes escape '?', which is a regex metacharacter for String.split.
            String[] arrays = imageUrl.split("\\?");
            if (arrays != null && arrays.length == 2) {

                str = arrays[1];
                if (!StringUtils.isEmpty(str)) {
                    return str;
                }
            }
        }
        return str;
    }

    /**
     * 下载图片  发起众筹 带入部分图片
     */
    public void downloadPhoto(final List<String> mImgList) {
        // Shows a loading view that cannot be backed out of, then downloads each URL on a new
        // thread into the shared Bimp lists; when done it sends DOWNLOAD_SUCC to handler, which
        // hides loading and calls toLaunchCrowdFund.
        showLoadingCannotBack(getString(R.string.pre_change));
        final Message msg = Message.obtain();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Both shared lists are emptied first so images from an earlier selection do not
                // carry over.
                Bimp.tempSelectBitmap.clear();
                Bimp.imageInfoBeans.clear();
                for (int i = 0; i < mImgList.size(); i++) {
                    Bitmap bitmap = UploadPicUtil.getHttpBitmap(mImgList.get(i));
                    L.e("download getBitmap i = " + i);
                    if (bitmap != null) {
                        ImageItem item = new ImageItem();
                        ImageInfoBean imageInfoBean = new ImageInfoBean();
                        item.setBitmap(bitmap);
                        // The file index is the position in the input list, so a failed download
                        // leaves a gap in the numbering; a null path skips the image entirely.
                        String path = BitmapCache.saveBitmap(bitmap, i);
                        if (path == null) {
                            continue;
                        }
                        item.setImagePath(path);
                        item.setImageId(path.hashCode() + "");
                        Bimp.tempSelectBitmap.add(item);
                        imageInfoBean.setPath(path);
                        // Stores the size query of the source URL, e.g. "w=640&h=480", next to the
                        // saved file path.
                        imageInfoBean.setWhstr(getImageWH(mImgList.get(i)));
                        Bimp.imageInfoBeans.add(imageInfoBean);
                    }
                }
                L.e("download success");
                // Sent after the loop however many images were saved, so the editor opens even
                // when every download failed.
                msg.what = DOWNLOAD_SUCC;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 发起众筹
     */
    public void toLaunchCrowdFund() {
        // Fills the editor's extras from myProject, preferring the edited description desc_edit
        // when it is non-empty; "whetherIsPayoff" is set only when rewards exist, and a non-empty
        // audio URL is also saved into the release info with VOICEFLAG raised.
        Bundle bundle = new Bundle();
        bundle.putInt("projectId", myProject.getProject_id());
        bundle.putString("title", myProject.getTitle());
        if (!StringUtils.isEmpty(myProject.getDesc_edit())) {
            bundle.putString("desc", myProject.getDesc_edit());
        } else {
            bundle.putString("desc", myProject.getDesc());
        }

        bundle.putCharSequenceArray("thumbs", arr);
        bundle.putString("voice", myProject.getAudio_url());
        bundle.putString("shareurl", myProject.getShare_url());

        if (myProject.getPayoff() != null && myProject.getPayoff().size() > 0) {
            bundle.putBoolean("whetherIsPayoff", true);
        }

        bundle.putString("fromactivity", "ProjectDetailFragment");
        Log.e("", "myProject.getAudio_url()=" + myProject.getAudio_url());

        if (!StringUtils.isEmpty(myProject.getAudio_url())) {
            ConstantString.VOICEFLAG = true;
            SaveUtil.getIntance().updataReleaseInfoBean(this, "savevoice", myProject.getAudio_url());
        }

        Intent intent = new Intent(this, LaunchCrowdfundingActivity.class);
        intent.putExtras(bundle);
        // Started with request code 10000; onActivityResult finishes this screen when that request
        // returns result code 20000.
        super.startActivityForResul(this, intent,
                10000, true);
        dismissLoading();
    }


    /**
     * Forwards every result to Tencent first so QQ callbacks reach myIUiListener, then handles its
     * own codes: RESULT_OK for request 2 relabels the middle button; RESULT_OK for request 1
     * refreshes the open repay or detail fragment and the project; 10000 with 20000 finishes;
     * 10008 with data moves the detail pager to the "num" extra, defaulting to 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new myIUiListener());
        }

        if (resultCode == RESULT_OK && (requestCode == 1 || requestCode == 2)) {
            //支持成功或登录成功
            if (requestCode == 2) {
                middleButton.setText(getString(R.string.support_my));
            }
            if (requestCode == 1) {
                // A refresh runs only when a fragment was opened, its type matches, and it is
                // still added, so a fragment that is not attached is never called.
                if (!isInMainFragment) {
                    if (nowFragmentType == TYPE_REPAY && repayFragment.isAdded()) {
                        repayFragment.refresh();
                    } else if (nowFragmentType == TYPE_DETAIL && detailFragment.isAdded()) {
                        detailFragment.refresh();
                    }
                }
                updateProject();
            }
        }

        if (requestCode == 10000 && resultCode == 20000) {
            finish();
        }

        if (requestCode == 10008 && data != null) {
            detailFragment.updateViewPager(data.getIntExtra("num", 0));
        }
    }

    /**
     * Builds a new bottom share dialog on each call and stores it in dialog; a touch outside the
     * dialog closes it.
     */
    public void showSelectThreeShareDialog() {
        new ScreenInfo(this);
        dialog = new BottomDialog(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_common_sharedialog, null);
        initShareView(view);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Hides both WeChat options when WeChat is not installed. Each remaining option sends the
     * title, brief description, first thumbnail and share URL through MyShare with its channel
     * key; the two WeChat options register the app with the WeChat API first, and Weibo passes a
     * Weibo API instance and flags whether the current user owns the project.
     */
    public void initShareView(View popview) {
        TextView circle = (TextView) popview.findViewById(R.id.tv_share_circle);
        TextView wechat = (TextView) popview.findViewById(R.id.tv_share_wechat);
        TextView weibo = (TextView) popview.findViewById(R.id.tv_share_weibo);


        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        boolean installWX = api.isWXAppInstalled();
        if (!installWX) {
            circle.setVisibility(View.GONE);
            wechat.setVisibility(View.GONE);
        }

        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> umengData = new HashMap<String, String>();
                umengData.put("type", WEIXINF_SHARE);
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                api.registerApp("YOUR_WECHAT_APP_ID");
                MyShare.getIntance(ProjectDetailActivity.this).sendShare(mContext, WEIXINF_SHARE, myProject.getTitle(),
                        myProject.getBrief_description(), getPicUrls(),
                        myProject.getShare_url(), null, mTencent);
            }
        });
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> umengData = new HashMap<String, String>();
                umengData.put("type", WEIXIN_SHARE);
                IWXAPI api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
                api.registerApp("YOUR_WECHAT_APP_ID");
                MyShare.getIntance(ProjectDetailActivity.this).sendShare(mContext, WEIXIN_SHARE,
                        myProject.getTitle(), myProject.getBrief_description(),
                        getPicUrls(), myProject.getShare_url(), null, mTencent);
            }
        });

        weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> umengData = new HashMap<String, String>();
                umengData.put("type", SINA_SHARE);
                IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK
                        .createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
                MyShare.getIntance(ProjectDetailActivity.this).setIsMyProject(SaveUtil.getIntance().isMy(myProject.getUid()));
                MyShare.getIntance(ProjectDetailActivity.this).sendShare(mContext, SINA_SHARE,
                        myProject.getTitle(), myProject.getBrief_description(),
                        getPicUrls(), myProject.getShare_url(), mWeiboShareAPI, mTencent);
            }
        });

    }

    /**
     * First thumbnail URL, or an empty string when the list is null or empty.
     */
    public String getPicUrls() {
        String urls = "";
        if (myProject.getThumbs() != null) {
            if (myProject.getThumbs().size() != 0) {
                urls = myProject.getThumbs().get(0);
            }
        }

        return urls;
    }


    /**
     * Stops both the refresh and load-more indicators; does nothing before the list view is bound.
     */
    private void stopXListView() {
        if (myListView != null) {
            myListView.stopRefresh();
            myListView.stopLoadMore();
        }
    }

    /**
     * Replaces myPopupWindow on each call, so dismissMyPop closes only the most recent popup.
     */
    public void showMyPop(View view) {
        myPopupWindow = new BottomDialog(this);
        myPopupWindow.setContentView(view);
        myPopupWindow.show();
    }

    public void dismissMyPop() {
        if (myPopupWindow != null && myPopupWindow.isShowing()) {
            myPopupWindow.dismiss();
            return;
        }
    }

    /**
     * 获取之前的评论
     */
    private void getcommentUpdate() {
    }

    /**
     * 获取评论
     */
    public void detailComment() {
    }

    public void updateFootViewStatus() {

    }

    public void updateProject() {

    }


    /**
     * Acts only when a project is loaded, the event is for this project and the user is now logged
     * in. Owners are moved to the sponsor screen and this screen finishes; other users resume the
     * action that asked for login: support replays the saved reward or a plain support, comment
     * calls detailComment, and challenge confirmation opens the confirm page.
     */
    public void onEventMainThread(LoginEvent event) {
        if (myProject != null && event.getProjectId() == myProject.getProject_id() && SaveUtil.getIntance().isLogin()) {
            rightImg.setImageResource(R.drawable.ico_more_select);
            isMy = SaveUtil.getIntance().isMy(myProject.getUid());
            if (isMy) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", myProject.getProject_id());
                startActivity(ProjectDetailActivity.this, ProjectDetailSponsorActivity.class, bundle);
                finish();
            } else {
                if (event.getRequestCode() == MainActivity.REQUEST_SUPPORT) {
                    if (mSelectPayOff != null) {
                        onPayOffClicked(mSelectPayOff);
                    } else {
                        onsupport();
                    }
                } else if (event.getRequestCode() == MainActivity.REQUEST_COMMENT) {
                    detailComment();
                } else if (event.getRequestCode() == MainActivity.REQUEST_CHALLENGE_CONFIRM_LOGIN) {
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("project_id", myProject.getProject_id());
                    // Example: project 42 gives VERIFY_SHOW followed by "?project_id=42".
                    mBundle.putString("url", RequestUrl.VERIFY_SHOW + "?project_id=" + myProject.getProject_id());
                    startActivity(ProjectDetailActivity.this, ProjectDetailsConfirmActivity.class, mBundle);
                }
            }
        }
    }


    /**
     * 更新信息的更新模块
     *
     * @param event
     */
    public void onEventMainThread(ProjectUpdateEvent event) {
        // Ignores events before a project is loaded, for other projects, or of types other than
        // TYPE_UPDATE; the update fragment is refreshed only if it is the one open and attached,
        // while updateProject runs for every matching event.
        if (myProject == null)
            return;
        if (event.getProject_id() == myProject.getProject_id()) {
            if (event.getType() == ProjectUpdateEvent.TYPE_UPDATE) {
                if (!isInMainFragment && nowFragmentType == TYPE_UPDATE && updateFragment.isAdded()) {
                    updateFragment.refresh();
                }
                updateProject();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the shared image loader requests each time the screen stops being visible.
        ImageLoaderRequest.getImageLoaderRequest().clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering to a destroyed activity; the guard matches the
        // guarded registrations.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any loading view and stops header audio so playback does not continue behind
        // another screen; mHeader is always created in findView.
        dismissLoading();
        mHeader.stopAudio();
    }


    /**
     * Receives QQ results forwarded from onActivityResult; all three callbacks return without
     * doing anything.
     */
    class myIUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    protected void checkTencentInstance() {
        // Created once per activity instance with the application context; later calls keep the
        // existing instance.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        }
    }

    @Override
    public void onBackPressed() {
        // super pops a stacked fragment if one is open, otherwise it finishes; the reverse slide
        // animation is then applied in either case.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
