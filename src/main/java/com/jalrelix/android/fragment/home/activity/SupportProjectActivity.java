/*
 * Runs the screen where a user backs a project: it shows the project summary passed in the
 * launching intent, collects either a free amount or the contact details a reward needs, and pays
 * by Alipay, WeChat Pay or the account balance. The support button validates input, then starts a
 * worker thread that posts the order to the server and branches on payType. Alipay results return
 * through mHandler, WeChat results through a PayResultEvent, and balance payments finish at once.
 * Every success path records the method in the "selpayway" preferences, posts a ProjectUpdateEvent
 * and opens a follow-up screen. payType, umoney and successMoney are shared between the click
 * handler, the worker thread and these callbacks.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.UiUtil.JalrelixInputFilter;
import com.jalrelix.android.alipay.PayResult;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.base.ViewInject;
import com.jalrelix.android.bean.pull.PayOff;
import com.jalrelix.android.bean.pull.ThirdUser;
import com.jalrelix.android.fragment.my.activity.MobileChangeActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.NetUtil;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.UploadPicUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.PayResultEvent;
import com.jalrelix.android.util.eventbus.event.ProjectUpdateEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.IdentityHashMap;
import java.util.Map;

import org.json.JSONObject;

public class SupportProjectActivity extends MyBaseActivity implements View.OnClickListener {


    /**
     * 项目title
     */
    @ViewInject(R.id.project_title)
    private TextView project_title;
    /**
     * 项目配图头像
     */
    @ViewInject(R.id.head_photo)
    private ImageView head_photo;
    /**
     * 用户自定义金额
     */
    @ViewInject(R.id.et_money)
    private EditText et_money;
    /**
     * 项目支持、金额、人数、剩余时间信息
     */
    @ViewInject(R.id.support_info)
    private TextView support_info;

    /**
     * 选择支付方式文字
     */
    @ViewInject(R.id.select_paymethod)
    private TextView select_paymethod;

    @ViewInject(R.id.iv_treasure)
    private ImageView iv_treasure;

    @ViewInject(R.id.iv_wechat)
    private ImageView iv_wechat;

    @ViewInject(R.id.iv_balance)
    private ImageView iv_balance;

    @ViewInject(R.id.iv_common)
    private ImageView iv_common;

    @ViewInject(R.id.pay_method_common)
    private ImageView pay_method_common;

    @ViewInject(R.id.tv_balance)
    private TextView tv_balance;

    @ViewInject(R.id.tv_common)
    private TextView tv_common;

    /**
     * 选择支付方式线
     */
    @ViewInject(R.id.select_paymethod_line)
    private View select_payMethod_line;
    /**
     * 支付宝支付
     */
    @ViewInject(R.id.rl_treasure)
    private RelativeLayout rl_treasure;
    /**
     * 微信支付
     */
    @ViewInject(R.id.rl_wechat)
    private RelativeLayout rl_wechat;

    /**
     * 账户余额支付
     */
    @ViewInject(R.id.rl_balance)
    private RelativeLayout rl_balance;

    @ViewInject(R.id.rl_common)
    private RelativeLayout rl_common;
    /**
     * 立即支持
     */
    @ViewInject(R.id.btn_support)
    private Button btn_support;

    @ViewInject(R.id.user_info_input_layout)
    private LinearLayout mInfoLayout;

    @ViewInject(R.id.nameEdit)
    private EditText mNameEdit;
    @ViewInject(R.id.contactEdit)
    private EditText mContactEdit;
    @ViewInject(R.id.addressEdit)
    private EditText mAddressEdit;
    @ViewInject(R.id.otherEdit)
    private EditText mOtherEdit;

    @ViewInject(R.id.addressEdit_line)
    private TextView mAddressLineText;

    @ViewInject(R.id.support_protocol)
    private TextView mSupportProtocol;

    // wxapi info start ======================================================

    IWXAPI msgApi;
    PayReq req;
    // wxapi info end =====================================================

    @ViewInject(R.id.support_money)
    private LinearLayout supportInputLayout;

    /**
     * Overwritten in onCreate by the WeChat install check; it decides whether the WeChat row may
     * appear in the method list.
     */
    private boolean isWxInstall = true;

    private String title;


    /**
     * Message codes dispatched by mHandler; SDK_PAY_FLAG carries the map returned by the Alipay
     * task.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Fixed amount for a chosen reward, read from the "money" extra; used only when payOff is
     * present.
     */
    private int supportMoney = 0;

    /**
     * Project id from the "id" extra, sent to the server and carried in each ProjectUpdateEvent.
     */
    private int p_id;
    /**
     * Holds one of WEIXIN, ALIPAY or JALRELIX_ACCOUNT; it is read on the worker thread when the
     * order is sent, so it must be set before the support button is pressed.
     */
    private String payType;

    /**
     * Stays -1 until the server accepts an order; toSuccessActivity then passes it on as "money".
     */
    private int successMoney = -1;

    /**
     * True when no payoff was passed, meaning the amount comes from et_money instead of
     * supportMoney.
     */
    private boolean isCheckInput;

    /**
     * True only for a payoff whose id is not -1; it makes name and contact required and adds the
     * reward fields to the order.
     */
    private boolean isCheckUserInput;

    /**
     * Balance as text from the last user refresh; it stays null if the refresh fails, which blocks
     * balance payment in onClick.
     */
    String umoney;

    /**
     * These values are sent as the order's "type" parameter and stored under "type" in the
     * preferences.
     */
    public static final String WEIXIN = "weixin";
    public static final String ALIPAY = "alipay";
    public static final String JALRELIX_ACCOUNT = "account";

    @ViewInject(R.id.leftBtn)
    private ImageButton leftBtn ;
    @ViewInject(R.id.leftIconText)
    private TextView leftIconText ;
    @ViewInject(R.id.middleText)
    private TextView middleText;
    @ViewInject(R.id.rightBtn)
    private ImageButton rightBtn;


    /**
     * Reward chosen on the previous screen, or null for a free amount; its payoff id and
     * is_express flag drive which inputs show.
     */
    private PayOff payOff;

    /**
     * Preferences file "selpayway" with keys "type" (last successful method) and "supportfirst" (0
     * until a first success).
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread even though the pay thread sends the message.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            System.out.println("ry ----" +msg.what);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map that payV2 returned on the pay thread.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();

                    // Hides the progress shown when the support button started the order, before
                    // any dialog or navigation.
                    dismissLoading();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Records Alipay as the preferred method and sets supportfirst to 1, so
                        // the full method list is skipped next time.
                        saveSupportSuccessMessage(ALIPAY);
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        EventBus.getDefault().post(new ProjectUpdateEvent(p_id, ProjectUpdateEvent.TYPE_SUPPORT));
                        Bundle bundle = getIntent().getExtras();
                        // Finishes the last ProjectDetailSupporterActivity before the success
                        // screen opens.
                        MyActivityManager.getMyActivityManager().finishLastActivity(ProjectDetailSupporterActivity.class);
                        toSuccessActivity(bundle);
                        finish();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            CommonTipsDialog.showDialog(mContext,getString(R.string.pay_confirm), R.mipmap.icon_cancel);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            CommonTipsDialog.showDialog(mContext,getString(R.string.pay_cancel), R.mipmap.icon_cancel);
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Appends msg.obj to the check_end text.
                    CommonTipsDialog.showDialog(mContext,getString(R.string.check_end) + msg.obj, R.mipmap.icon_cancel);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_support_project;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        hasHeadView = false;
        super.onCreate(savedInstanceState);

        // Needed for onEventMainThread to receive WeChat results; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The WeChat API and the reusable PayReq are set up once here; genPayReq fills req and
        // sendPayReq sends it.
        msgApi = WXAPIFactory.createWXAPI(mContext, null);
        req = new PayReq();
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        // Editor is kept in a field so saveSupportSuccessMessage and initView can write with
        // commit.
        sp = getSharedPreferences("selpayway", MODE_PRIVATE);
        editor = sp.edit();
        //check is wechat installed.
        if (msgApi.isWXAppInstalled()) {
            isWxInstall = true;
        } else {
            isWxInstall = false;
        }
        // initView must run first because it reads the intent and sets payType; getUserData then
        // fetches the balance in the background.
        initView();
        getUserData();
    }

    /**
     * initialization
     */
    public void initView() {
        select_paymethod.setOnClickListener(this);
        rl_treasure.setOnClickListener(this);
        rl_wechat.setOnClickListener(this);
        rl_balance.setOnClickListener(this);
        rl_common.setOnClickListener(this);
        btn_support.setOnClickListener(this);
        leftIconText.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);

        middleText.setText(R.string.support_this);
        // Prefills contact fields with what saveSupporterInfo stored last time.
        mNameEdit.setText(SaveUtil.getIntance().getStr("ucontactname"));
        mContactEdit.setText(SaveUtil.getIntance().getStr("ucontact"));
        mAddressEdit.setText(SaveUtil.getIntance().getStr("uaddress"));
        mOtherEdit.setFilters(new JalrelixInputFilter[]{new JalrelixInputFilter(ConstantString.INPUT_LIMIT_SUPPORT_COMMENT)});
        mSupportProtocol.setText(Html.fromHtml("支持筹款表示已阅读并同意《<u>支持条款</u>》"));
        mSupportProtocol.setOnClickListener(this);

        if (getIntent() != null) {
            // Missing int extras default to 0, so an intent without "id" sends project id 0.
            p_id = getIntent().getIntExtra("id",0);
            String avatar = getIntent().getStringExtra("avatar");
            title = getIntent().getStringExtra("title");
            int totalMoney = getIntent().getIntExtra("totalmoney",0);
            String endTime = getIntent().getStringExtra("endtime");
            int projectcount = getIntent().getIntExtra("count",0);
            int targetmoney = getIntent().getIntExtra("targetmoney", 0);

            // Loads the avatar URL from the intent into the header image.
            ImageLoaderRequest.getImageLoaderRequest().get(head_photo,avatar);
            if(!StringUtils.isEmpty(title)) {
                project_title.setText(title);
            }
            supportMoney = getIntent().getIntExtra("money", 0);

            payOff = getIntent().getParcelableExtra("payoff");
            // Without a reward the user types an amount, and the reward contact block is hidden.
            if (payOff == null) {
                isCheckInput = true;
                supportInputLayout.setVisibility(View.VISIBLE);
                mInfoLayout.setVisibility(View.GONE);
            } else {
                isCheckInput = false;
                // A payoff id of -1 means the reward needs no contact details, so the contact
                // block stays hidden.
                if (payOff.getProject_payoff_id() == -1) {
                    isCheckUserInput = false;
                } else {
                    isCheckUserInput = true;
                    mInfoLayout.setVisibility(View.VISIBLE);
                    // is_express 0 hides the address field; onClick only requires an address when
                    // is_express is 1.
                    if (payOff.getIs_express() == 0) {
                        mAddressEdit.setVisibility(View.GONE);
                        mAddressLineText.setVisibility(View.GONE);
                    }
                }
                supportInputLayout.setVisibility(View.GONE);
                // Shows the fixed reward amount on the button; for example, with supportMoney 50
                // the label gets "（50元）" appended.
                btn_support.setText(btn_support.getText() + "（" + supportMoney + "元）");
            }

            // For totalmoney 1200, targetmoney 5000 and count 8 this reads "￥1200/5000    8人支持  "
            // followed by endtime.
            support_info.setText("￥" + totalMoney+"/"+targetmoney+"    " +projectcount+"人支持  "+endTime);
        }
        // Alipay is the starting method, so the common-method row shows the Alipay label and icon.
        payType = ALIPAY;
        if (!StringUtils.isEmpty(payType)) {
            if(ALIPAY.equals(payType)){
                tv_common.setText(R.string.treasure_pay);
                pay_method_common.setImageResource(R.mipmap.ico_pay_treasure);
            }else if(WEIXIN.equals(payType)){
                if(isWxInstall){
                    tv_common.setText(R.string.weixin_pay);
                    pay_method_common.setImageResource(R.mipmap.ico_pay_wechat);
                }else {
                    editor.putInt("supportfirst",0);
                    editor.commit();
                }
            }else if(JALRELIX_ACCOUNT.equals(payType)){
                tv_common.setText(String.format(getString(R.string.support_money),SaveUtil.getIntance().getSaveUser("umoney")));
                pay_method_common.setImageResource(R.mipmap.ico_pay_balance);
            }
        }
        // Shows the cached balance until getUserData returns a fresh one.
        tv_balance.setText(String.format(getString(R.string.support_money),SaveUtil.getIntance().getSaveUser("umoney")));

        // While supportfirst is 0, the Alipay and balance rows show directly and the common row
        // and selector link are hidden; WeChat stays hidden here in both branches.
        if(sp.getInt("supportfirst",0) == 0){
            rl_treasure.setVisibility(View.VISIBLE);
            rl_balance.setVisibility(View.VISIBLE);
            rl_common.setVisibility(View.GONE);
            select_paymethod.setVisibility(View.GONE);
            select_payMethod_line.setVisibility(View.GONE);
            if (isWxInstall) {
                rl_wechat.setVisibility(View.GONE);
                iv_wechat.setVisibility(View.GONE);
            }else {
                rl_wechat.setVisibility(View.GONE);
                iv_treasure.setVisibility(View.VISIBLE);
                payType = ALIPAY;
            }
        }
        // initWebView opens the intro page once; checkAliPay marks Alipay as selected and sets
        // payType.
        initWebView();
        checkAliPay();
    }

    private void showSupportWebView() {
        Bundle bundle = new Bundle();
        bundle.putString("url", RequestUrl.WEB_BEFORE_SUPPORT);
        startActivity(mContext, TransparentWebView.class, bundle);
    }

    private void initWebView() {
        // The "support_tip" flag is set right after the page is shown, so it opens only on the
        // first visit.
        if (!SaveUtil.getIntance().getTipShowed("support_tip")) {
            showSupportWebView();
            SaveUtil.getIntance().setTipShowed("support_tip");
        }
    }

    public void getUserData() {
        VolleyProxy proxy = VolleyProxy.getInstance();
        Response.Listener<ThirdUser> volleyListener = new Response.Listener<ThirdUser>() {
            @Override
            public void onResponse(ThirdUser response) {
                dismissLoading();
                if (response != null) {
                    // Saves the refreshed user and keeps its money as text; for example,
                    // getMoney() 120 gives umoney "120".
                    SaveUtil.getIntance().setSaveUser(response);
                    umoney = ""+response.getMoney();

                    // The common row repeats the balance only when balance payment is the current
                    // method.
                    if(JALRELIX_ACCOUNT.equals(payType)){
                        tv_common.setText(String.format(getString(R.string.support_money),umoney));
                    }
                    tv_balance.setText(String.format(getString(R.string.support_money),umoney));
                }
            }
        };
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                // On failure the labels show 0 but umoney keeps its old value, so balance payment
                // stays blocked if it was never loaded.
                if(JALRELIX_ACCOUNT.equals(payType)){
                    tv_common.setText(String.format(getString(R.string.support_money),0));
                }
                tv_balance.setText(String.format(getString(R.string.support_money),0));
            }
        };
        // Parses the REFRESH_USER response into ThirdUser and queues it through the shared
        // VolleyProxy.
        GsonRequest<ThirdUser> request = new GsonRequest<>(RequestUrl.REFRESH_USER, ThirdUser.class, volleyListener, errListener);
        proxy.add(request);
    }

    /**
     * 支付宝支付业务
     */
    public void pay(final String payInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on its own thread and posts its
        // result to mHandler as SDK_PAY_FLAG.
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(SupportProjectActivity.this);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onClick(View v) {
        // Each click first drops focus from the amount field and closes the keyboard.
        et_money.clearFocus();
        Tools.hideInput(this, et_money);      // 收起输入法键盘
        switch (v.getId()) {
            case R.id.leftBtn:
            case R.id.leftIconText:
                // Saves contact fields before leaving so they are prefilled next time.
                saveSupporterInfo();
                finish();
                break;
            case R.id.support_protocol:
                Tools.hideInput(this, getCurrentFocus());
                Bundle bundle =  new Bundle();
                bundle.putString("url", RequestUrl.SUPPORT_H5);
                bundle.putString("title",getString(R.string.support_rule));
                startActivity(mContext, WebViewActivity.class,bundle);
                break;
            case R.id.rightBtn:
                showSupportWebView();
                break;
            case R.id.select_paymethod:
                // Expands the full method list; the row matching the current payType is then
                // hidden because the common row already stands for it.
                rl_treasure.setVisibility(View.VISIBLE);

                if(isWxInstall){
                    rl_wechat.setVisibility(View.VISIBLE);
                }else {
                    rl_wechat.setVisibility(View.GONE);
                }
                rl_balance.setVisibility(View.VISIBLE);

                select_paymethod.setVisibility(View.GONE);
                select_payMethod_line.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(payType)) {
                    if (ALIPAY.equals(payType)) {
                        rl_treasure.setVisibility(View.GONE);
                    } else if (WEIXIN.equals(payType)) {
                        rl_wechat.setVisibility(View.GONE);
                    }else if (JALRELIX_ACCOUNT.equals(payType)) {
                        rl_balance.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.rl_treasure://支付宝支付
                // Alipay selection is shared with startup through checkAliPay.
                checkAliPay();
                break;
            case R.id.rl_wechat://微信支付
                // Picks WeChat and shows only its check mark.
                payType = WEIXIN;
                iv_balance.setVisibility(View.GONE);
                iv_treasure.setVisibility(View.GONE);
                iv_wechat.setVisibility(View.VISIBLE);
                iv_common.setVisibility(View.GONE);

                break;

            case R.id.rl_balance://账户余额支付
                // Picks the account balance; onClick later checks that umoney is loaded and large
                // enough.
                payType = JALRELIX_ACCOUNT;
                iv_balance.setVisibility(View.VISIBLE);
                iv_treasure.setVisibility(View.GONE);
                iv_wechat.setVisibility(View.GONE);
                iv_common.setVisibility(View.GONE);

                break;
            case R.id.rl_common://用户选择的常用支付方式
                // Uses the last successful method from the preferences, defaulting to "weixin"
                // when none is saved.
                payType = sp.getString("type", "weixin");
                iv_balance.setVisibility(View.GONE);
                iv_treasure.setVisibility(View.GONE);
                iv_wechat.setVisibility(View.GONE);
                iv_common.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_support:
                int supportMoneys;

                // Free-amount mode takes the amount from et_money; for example, "100" becomes 100.
                if (isCheckInput) {
                    if (StringUtils.isEmpty(et_money.getText().toString())) {
                        CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.supprot_money_null), R.mipmap.icon_cancel);
                        return;
                    }
                    String money = et_money.getText().toString().trim();
                    supportMoneys = StringUtils.StringToInt(money);
                } else {
                    // Reward mode checks name, then contact, then address for express rewards, and
                    // stops at the first empty one.
                    if (isCheckUserInput) {
                        if (StringUtils.isEmpty(mNameEdit.getText().toString())) {
                            CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.info_name), R.mipmap.icon_cancel);
                            return;
                        } else if (StringUtils.isEmpty(mContactEdit.getText().toString())) {
                            CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.info_contact), R.mipmap.icon_cancel);
                            return;
                        } else if (payOff.getIs_express() == 1 && StringUtils.isEmpty(mAddressEdit.getText().toString())) {
                            CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.info_address), R.mipmap.icon_cancel);
                            return;
                        }
                    }
                    // Stores contact details before paying and takes the fixed reward amount.
                    saveSupporterInfo();
                    supportMoneys = supportMoney;
                }
                // Balance payment needs a loaded balance; an empty umoney shows
                // balance_not_enough.
                if(JALRELIX_ACCOUNT.equals(payType) && StringUtils.isEmpty(umoney)){
                    CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.balance_not_enough), R.mipmap.icon_cancel);
                    break;
                }
                //超过5万，不能支持
                if (supportMoneys > ConstantString.MAX_SUPPORT_MONEY) {
                    CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.support_max), R.mipmap.icon_cancel);
                    return;
                }

                // Rejects an amount larger than the balance; for example, umoney "30" and an
                // amount of 50 show balance_not_enough.
                if(JALRELIX_ACCOUNT.equals(payType) && !StringUtils.isEmpty(umoney) && (double)supportMoneys > StringUtils.StringToInt(umoney)){
                    CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.balance_not_enough), R.mipmap.icon_cancel);
                    break;
                }

                // Amounts of 0 or less get the support_min dialog; a network check comes before
                // the order.
                if (supportMoneys >= 1) {
                    if (NetUtil.isNetAvailable(mContext)) {
                        showLoading(getResources().getString(R.string.pay_ing));
                        // The amount is copied into a final local for the worker thread.
                        final int money = supportMoneys;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // supportThisProject does a blocking POST, so it runs on this
                                // worker thread; the looper is prepared before the call and quit
                                // afterwards.
                                Looper.prepare();
                                supportThisProject(p_id, String.valueOf(money), payType);
                                Looper.myLooper().quit();
                                Looper.loop();
                            }
                        }).start();
                    } else {
                        CommonTipsDialog.showDialog(mContext, getResources().getString(R.string.no_net_tip), R.mipmap.icon_failure);
                    }
                } else {
                    CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.support_min), R.mipmap.icon_cancel);
                }
                break;
        }
    }

    /**
     * Sets Alipay as payType and shows only the Alipay check mark; used at startup and by the
     * Alipay row.
     */
    private void checkAliPay() {
        payType = ALIPAY;
        iv_balance.setVisibility(View.GONE);
        iv_treasure.setVisibility(View.VISIBLE);
        iv_wechat.setVisibility(View.GONE);
        iv_common.setVisibility(View.GONE);
    }

    /**
     * Persists the three contact fields under the keys that initView reads back.
     */
    private void saveSupporterInfo() {
        SaveUtil.getIntance().setStr("ucontactname", mNameEdit.getText().toString());
        SaveUtil.getIntance().setStr("ucontact", mContactEdit.getText().toString());
        SaveUtil.getIntance().setStr("uaddress", mAddressEdit.getText().toString());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base back handling so the contact fields are still saved on exit.
        saveSupporterInfo();
    }

    /**
     * get the sdk version. 获取SDK版本号
     */
    public void getSDKVersion() {
        // Shows the Alipay SDK version string in a dialog.
        PayTask payTask = new PayTask(this);
        String version = payTask.getVersion();
        CommonTipsDialog.showDialog(mContext,version, R.mipmap.icon_cancel);
    }

    /**
     * Runs on a worker thread: it posts the order synchronously, then hands the server's "data" to
     * the chosen payment path, and moves UI work onto the main thread with runOnUiThread.
     */
    public void supportThisProject(int id, final String money, String payTypeName) {

        // Each key is a distinct string literal, so each put adds exactly one entry.
        IdentityHashMap<String, String> params = new IdentityHashMap<>();

        params.put("id", id + "");
        params.put("money", money);
        params.put("type", payTypeName);
        // payOff is non-null here because isCheckUserInput is only set true when a payoff was
        // passed.
        if(isCheckUserInput){
            params.put("remark", mOtherEdit.getText().toString());
            params.put("project_payoff_id", String.valueOf(payOff.getProject_payoff_id()));
            params.put("contact_name", mNameEdit.getText().toString());
            params.put("contact", mContactEdit.getText().toString());
            params.put("address", mAddressEdit.getText().toString());
        }
        try {
            String json = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.SUPPORT_PROJECT,params);
            dismissLoading();
            L.e(" json = " + json);
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("code");
            // Code 0 means the order was accepted; any other code shows the server's "msg" text on
            // the UI thread.
            if (code == 0) {
                // Set before the payment branches so toSuccessActivity can read it later.
                successMoney = StringUtils.StringToInt(money);//支持成功的金额
                String info = jsonObject.getString("data");
                // 支付宝支付
                if (ALIPAY.equals(payTypeName)) {
                    // The "data" string is passed unchanged to Alipay as the order info.
                    pay(info);
                } else if (WEIXIN.equals(payTypeName)) {//微信支付
                    // genPayReq must fill req before sendPayReq sends it; the outcome arrives
                    // later as a PayResultEvent.
                    genPayReq(jsonObject);
                    sendPayReq();
                }else if(JALRELIX_ACCOUNT.equals(payTypeName)){//账户余额支付
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                            saveSupportSuccessMessage(JALRELIX_ACCOUNT);
                            // The balance is reduced locally; for example, umoney "200" and money
                            // "50" store 150 under "umoney".
                            int balance = StringUtils.StringToInt(umoney);
                            EventBus.getDefault().post(new ProjectUpdateEvent(p_id, ProjectUpdateEvent.TYPE_SUPPORT));

                            int newBalance = balance - StringUtils.StringToInt(money);
                            SaveUtil.getIntance().updataUserInfoBean("umoney",""+newBalance);
                            Bundle bundle = getIntent().getExtras();
                            MyActivityManager.getMyActivityManager().finishLastActivity(ProjectDetailSupporterActivity.class);
                            // The balance path also finishes the sponsor detail screen, which the
                            // Alipay and WeChat paths do not.
                            MyActivityManager.getMyActivityManager().finishLastActivity(ProjectDetailSponsorActivity.class);
                            toSuccessActivity(bundle);
                            finish();
                        }
                    });
                }
            } else {
                final String msg = jsonObject.getString("msg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonTipsDialog.showDialog(mContext, msg, R.mipmap.icon_cancel);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    CommonTipsDialog.showDialog(mContext, getString(R.string.pay_fail), R.mipmap.icon_cancel);
                }
            });
        }
    }

    public void saveSupportSuccessMessage(String type){
        // With supportfirst at 1, initView skips the first-use layout, and the common row reads
        // "type" back.
        editor.putString("type", type);
        editor.putInt("supportfirst",1);
        editor.commit();
    }

    /**
     * 生成微信服务器的支付参数
     *
     * @param jsonObj
     */
    private void genPayReq(JSONObject jsonObj) throws Exception {
        // "data" holds JSON text, so it is parsed a second time; a missing key throws and reaches
        // the pay_fail catch in supportThisProject.
        String info = jsonObj.getString("data");
        JSONObject jsonObject = new JSONObject(info);

        String partnerId2 = jsonObject.getString("partnerid");        // 财付通商户号
        String prepayId = jsonObject.getString("prepayid");        // 预支付订单号，app服务器调用“统一下单”接口获取
        String packageValue = jsonObject.getString("package");            // 商家根据财付通文档填写的数据和签名
        String nonceStr = jsonObject.getString("noncestr");            // 随机串，防重发
        String timeStamp2 = jsonObject.getString("timestamp");            // 时间戳，防重发
        String sign = jsonObject.getString("sign");            // 商家根据微信开放平台文档对数据做的签名

        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = partnerId2;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp2;
        req.sign = sign;

    }


    /**
     * 发起微信服务器支付请求
     */
    private void sendPayReq() {

        // Registers the app id again, then sends the req filled by genPayReq.
        if (msgApi != null) {
            msgApi.registerApp("YOUR_WECHAT_APP_ID");
            msgApi.sendReq(req);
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


    /**
     * Receives WeChat results through the EventBus registered in onCreate; the success case
     * mirrors the Alipay 9000 branch, while cancel and failure only show a toast and keep the
     * screen open.
     */
    public void onEventMainThread(PayResultEvent event) {
        switch (event.getType()) {
            case 0: // 支付成功
                saveSupportSuccessMessage(WEIXIN);
                dismissLoading();
                EventBus.getDefault().post(new ProjectUpdateEvent(p_id, ProjectUpdateEvent.TYPE_SUPPORT));
                Bundle bundle = getIntent().getExtras();
                MyActivityManager.getMyActivityManager().finishLastActivity(ProjectDetailSupporterActivity.class);
                toSuccessActivity(bundle);
                finish();

                break;
            case -2: // 用户取消
                Tools.ToastMessage(mContext, getString(R.string.pay_cancel), R.mipmap.icon_cancel);

                break;
            case -1: // 支付失败
                Tools.ToastMessage(mContext, getString(R.string.pay_fail), R.mipmap.icon_cancel);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before teardown so no PayResultEvent reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void toSuccessActivity(Bundle bundle) {
        // Replaces any incoming "money" extra with the amount the server accepted.
        bundle.putInt("money", successMoney);
        // Users with no stored phone go to phone binding with the support-success type, and the
        // rest go to the share screen.
        if (StringUtils.isEmpty(SaveUtil.getIntance().getSaveUser("uphone"))) {
            bundle.putInt("type", ConstantString.BIND_PHONE_TYPE_SUPPORT_SUCCESS);
            startActivity(mContext, MobileChangeActivity.class, bundle);
        }else {
            startActivity(mContext, SupportShareActivity.class, bundle);
        }
    }
}
