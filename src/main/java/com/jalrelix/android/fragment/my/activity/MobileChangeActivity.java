/*
 * Binds a phone number to the account, or changes it, by SMS verification code, with the screen
 * layout and the follow-up screen chosen by the integer "type" extra. onCreate reads the extras
 * first, then findView sets up the title bar and layouts for that type, setView wires the click
 * handlers, and initDatas loads the country list. Sending a code posts to the verification URL and
 * starts a 60-second TimeCount that locks the send button. Submitting posts phone, code and
 * country code to the bind endpoint, and on success stores the phone, posts a SettingEvent and
 * moves on according to type. Two server error prefixes instead open a dialog that resubmits with
 * an update flag.
 */
package com.jalrelix.android.fragment.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Country;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.fragment.home.activity.LaunchCrowdfundingSucessActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailActivity;
import com.jalrelix.android.fragment.home.activity.ShareActivity;
import com.jalrelix.android.fragment.home.activity.SupportShareActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.ProjectUpdateEvent;
import com.jalrelix.android.util.eventbus.event.SettingEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.jalrelix.android.view.JalrelixCommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileChangeActivity extends MyBaseActivity implements View.OnClickListener {
    private String tempCity = "中国大陆";
    private String tempNo = "86";
    private VolleyProxy mQueue;
    /**
     * Countdown for the resend button, created in findView as 60 seconds with 1-second ticks and
     * cancelled in onDestroy.
     */
    private TimeCount mTime;
    private BottomDialog mPopupWindow;
    private String strCity;
    /**
     * Dialling code sent as the "country" parameter by both requests; setView sets it to "86" and
     * onActivityResult replaces it with the picked country's number.
     */
    private String strNo;
    private TextView mAreaText;
    private TextView mSendCode;
    private RelativeLayout mMobileType;
    /**
     * Filled in initDatas in step with noCounts, so index i of both lists comes from the same
     * Country entry.
     */
    private ArrayList<String> arrCounts = new ArrayList<String>();
    private ArrayList<String> noCounts = new ArrayList<String>();
    private EditText mInputMobile;
    private EditText mInputCode;

    private int maxsize = 14;
    private int minsize = 14;

    private boolean isShowBack = false;
    /**
     * Picks the flow: compared with ConstantString constants for support-success and withdraw, and
     * with the literals 0, 2, 3 and 4 elsewhere.
     */
    private int type = 0;
    private int project_id = 0;
    private TextView changePhone;
    private TextView phoneNumber;
    private ImageView progessImg;
    private LinearLayout alreadyBindLayout;

    private RelativeLayout bindLayout;
    private TextView bind_phone_pass;

    /**
     * Reloaded from the mobile input, trimmed, at the start of every onClick.
     */
    private String phone;
    private String no;

    /**
     * When true, the next onTick calls onFinish instead of counting down, so the send button is
     * re-enabled while the timer keeps running; set on request errors and cleared when a code is
     * sent.
     */
    private boolean isCancel = false;

    /**
     * For types 2 and 3, true keeps the authentication header and moves on to
     * AuthenticationActivity after binding; false hides the header and relabels the right button.
     */
    private boolean rightIsShow = true;

    private boolean isFromDetail = false;

    private String title = "";
    private String desc = "";
    private String shareurl = "";
    private String picurl = "";

    /**
     * Guards against a second bind request while one is in flight; set after queuing and cleared
     * in both response listeners.
     */
    private boolean isCommiting = false;
    private TextView showText;

    private List<Country> list;

    private View authenticationTop;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_mobile_change;
    }

    /**
     * getStringExtra returns null for missing keys, so title, desc, shareurl and picurl can become
     * null even though their fields start as "".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            type = getIntent().getIntExtra("type", 0);
            project_id = getIntent().getIntExtra("project_id", 0);
            isShowBack = getIntent().getBooleanExtra("isShowBack", false);
            isFromDetail = getIntent().getBooleanExtra("isFromDetail", false);
            rightIsShow = getIntent().getBooleanExtra("rightIsShow", true);
            title = getIntent().getStringExtra("title");
            desc = getIntent().getStringExtra("desc");
            shareurl = getIntent().getStringExtra("shareurl");
            picurl = getIntent().getStringExtra("picurl");
        }
        // findView must run after the extras are read, because it branches on type and
        // rightIsShow, and before setView, which uses the views it finds.
        findView();
        setView();
        initDatas();
        isCancel = false;
    }

    /**
     * Sets up the base class title bar (middleText, leftBtn, leftIconText, rightText) and the bind
     * layouts for each type, then finds the input views and creates the timer.
     */
    private void findView() {
        showText = (TextView) findViewById(R.id.hint_text);
        bindLayout = (RelativeLayout) findViewById(R.id.bind_layout);
        alreadyBindLayout = (LinearLayout) (findViewById(R.id.already_bind_layout));
        authenticationTop = (View) findViewById(R.id.authentication_top);
        bind_phone_pass = (TextView) findViewById(R.id.bind_phone_pass);
        // Support-success flow: no back control, and a bind_phone_pass link that skips binding
        // through toSupportShare.
        if (type == ConstantString.BIND_PHONE_TYPE_SUPPORT_SUCCESS) {
            middleText.setText(getString(R.string.mobile_bind_text));
            leftBtn.setVisibility(View.INVISIBLE);
            leftIconText.setVisibility(View.INVISIBLE);
            showText.setVisibility(View.VISIBLE);
            showText.setText(getString(R.string.bind_mobile_hint_support));
            bind_phone_pass.setText(Html.fromHtml(getString(R.string.bind_phone_pass)));
            rightText.setText(getString(R.string.next_text));
            bind_phone_pass.setVisibility(View.VISIBLE);
            bind_phone_pass.setOnClickListener(this);
        } else if (type == ConstantString.BIND_PHONE_TYPE_WITHDRAW) {
            middleText.setText(getString(R.string.mobile_check));
            leftBtn.setVisibility(View.INVISIBLE);
            leftIconText.setText(getString(R.string.cancel_text));
            leftIconText.setOnClickListener(this);
            leftIconText.setVisibility(View.VISIBLE);
            rightText.setText(getString(R.string.next_text));
        } else if (type == 2 || type == 3) {
            middleText.setText(getString(R.string.authentication_name));
            rightText.setText(getString(R.string.next_text));
            changePhone = (TextView) findViewById(R.id.change_phone);
            phoneNumber = (TextView) findViewById(R.id.bind_phone_number);
            phoneNumber.setText(SaveUtil.getIntance().getSaveUser("uphone"));
            progessImg = (ImageView) findViewById(R.id.progess_img);
            // Places bindLayout below the header with a top margin; without these params the form
            // would not sit under the visible header.
            if (rightIsShow) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.authentication_top);
                layoutParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.common_margin_top_21), 0, 0);
                bindLayout.setLayoutParams(layoutParams);
            }
            authenticationTop.setVisibility(View.VISIBLE);
            // A saved phone shows the already-bound layout with its change link, hides the entry
            // form and shows the later progress image; an empty one keeps the form and shows step
            // one.
            if (!"".equals(SaveUtil.getIntance().getSaveUser("uphone"))) {
                alreadyBindLayout.setVisibility(View.VISIBLE);
                bindLayout.setVisibility(View.GONE);
                changePhone.setOnClickListener(this);
                progessImg.setBackgroundResource(R.mipmap.img_progress);
                showText.setVisibility(View.GONE);
            } else {
                showText.setText(getString(R.string.certificates_phone_hint));
                progessImg.setBackgroundResource(R.mipmap.img_progress_one);
            }

            // For type 3 the left control depends on where the user came from: the back arrow when
            // opened from project detail, otherwise a cancel text handled under left_btn_text.
            if (type == 3) {
                if (isFromDetail) {
                    leftBtn.setVisibility(View.VISIBLE);
                    leftIconText.setVisibility(View.GONE);
                } else {
                    leftBtn.setVisibility(View.GONE);
                    leftIconText.setVisibility(View.VISIBLE);
                    leftIconText.setText(getString(R.string.cancel_text));
                    leftIconText.setOnClickListener(this);
                }
                // With the header hidden, the right button gets the bind_mobile_text label;
                // onClick compares against that label to decide whether to submit.
                if (!rightIsShow) {
                    authenticationTop.setVisibility(View.GONE);
                    showText.setVisibility(View.VISIBLE);
                    showText.setText(getString(R.string.certificates_phone_hint1));

                    middleText.setText(getString(R.string.bind_mobile_title));
                    rightText.setText(getString(R.string.bind_mobile_text));
                }
            }

        } else {
            if ("".equals(SaveUtil.getIntance().getSaveUser("uphone"))) {
                middleText.setText(getString(R.string.smobile_bind));
            } else {
                middleText.setText(getString(R.string.bind_mobile_change_title));
            }
            showText.setText(getString(R.string.bind_mobile_hint));
            rightText.setText(R.string.commit);
        }

        mQueue = VolleyProxy.getInstance();
        mTime = new TimeCount(60 * 1000, 1000);
        mInputMobile = (EditText) findViewById(R.id.mobileEdit);
        mSendCode = (TextView) findViewById(R.id.sendText);
        mInputCode = (EditText) findViewById(R.id.codeEdit);
        mAreaText = (TextView) findViewById(R.id.AreaText);
        mMobileType = (RelativeLayout) findViewById(R.id.mobile_type);
        // The condition reduces to "header missing or GONE", so the keyboard opens on its own only
        // when the authentication header is not showing.
        if (authenticationTop == null || authenticationTop != null && authenticationTop.getVisibility() == View.GONE) {
            Tools.openInput(mContext, mInputMobile);
        }
        leftBtn.setOnClickListener(this);
    }

    /**
     * Resets the dialling code to "86"; any code picked before this call would be overwritten.
     */
    private void setView() {
        strCity = getString(R.string.country_text);
        strNo = "86";
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        mInputMobile.setOnClickListener(this);
        mSendCode.setOnClickListener(this);
        mInputCode.setOnClickListener(this);
        mMobileType.setOnClickListener(this);
    }

    /**
     * Copies each Country's number and name into the two parallel lists.
     */
    private void initDatas() {
        list = Tools.getCountryList(MobileChangeActivity.this);
        for (int i = 0; i < list.size(); i++) {
            noCounts.add(list.get(i).getNo());
            arrCounts.add(list.get(i).getName());
        }
    }

    /**
     * Starts the countdown before the request, so the button is locked at once, and clears
     * isCancel so the ticks show the remaining seconds.
     */
    private void parseCode(String city, final String phone) {
        mTime.start();
        isCancel = false;
        Map<String, String> params = new HashMap<String, String>();
        params.put("country", city);
        params.put("phone", phone);
        GsonRequest<Object> request =
                new GsonRequest<Object>(Request.Method.POST, params, RequestUrl.VERCODE_URL, Object.class,
                        new Response.Listener<Object>() {
                            @Override
                            public void onResponse(Object response) {
                                // Skips touching views once the activity is destroyed.
                                if (isDetory) {
                                    return;
                                }
                                mInputCode.requestFocus();
                                Tools.openInput(mContext, mInputCode);
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e("volleyError+" + volleyError.getMessage());
                        // Calls onFinish directly so the button is restored without waiting;
                        // isCancel makes later ticks restore it again while the timer runs out.
                        isCancel = true;
                        mTime.onFinish();
                    }
                });
        mQueue.add(request);
    }

    /**
     * Submits the binding; isUpdate adds update=1, and only the confirmation dialog passes true.
     */
    private void commit(final String phone, final String code, final boolean isUpdate) {
        // Returns with nothing sent while a previous bind request has not answered yet.
        if (isCommiting) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        params.put("phone", phone);
        params.put("country", strNo);
        if (isUpdate) {
            params.put("update", "1");
        }
        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                isCommiting = false;
                dismissLoading();
                if (isDetory) {
                    return;
                }
                // The event and the stored value below both use the phone that was actually
                // submitted.
                EventBus.getDefault().post(new SettingEvent(phone, ConstantString.PROFILE_TYPE_PHONE));
                SaveUtil.getIntance().setStr("uphone", phone);
                // Success routing by type; whatever branch runs, finish() below closes this screen
                // afterwards, including for types no branch matches.
                if (type == ConstantString.BIND_PHONE_TYPE_SUPPORT_SUCCESS) {
                    toSupportShare();
                } else if (type == 0) {
                    CommonTipsDialog.showDialog(mContext, getString(R.string.bind_sucess), R.mipmap.icon_succeed);
                } else if (type == ConstantString.BIND_PHONE_TYPE_WITHDRAW) {
                    // Forwards the id and money extras this screen was started with to the
                    // withdraw screen.
                    Bundle bundle = new Bundle();
                    bundle = new Bundle();
                    bundle.putInt("id", getIntent().getIntExtra("id", 0));
                    bundle.putInt("money", getIntent().getIntExtra("money", 0));
                    startActivity(mContext, WalletWithdrawActivity.class, bundle);
                    finish();
                } else if (type == 2 || type == 3 && rightIsShow) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isShowBack", isShowBack);
                    // Only type 3 forwards project_id and type; type 2 passes just isShowBack.
                    if (type == 3) {
                        bundle.putInt("project_id", project_id);
                        bundle.putInt("type", type);
                    }
                    startActivity(mContext, AuthenticationActivity.class, bundle);
                } else if (type == 3 && !rightIsShow) {
                    if (isFromDetail) {
                        Intent intent = new Intent(MobileChangeActivity.this, ProjectDetailActivity.class);
                        setResult(Activity.RESULT_OK, intent);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("projectId", project_id);
                        bundle.putString("title", title);
                        bundle.putString("desc", desc);
                        bundle.putString("shareurl", shareurl);
                        bundle.putString("picurl", picurl);
                        bundle.putString("fromfragment", "CrowdFundTargetFragment");
                        EventBus.getDefault().post(new ProjectUpdateEvent(project_id, ProjectUpdateEvent.TYPE_START));
                        startActivity(mContext, ShareActivity.class, bundle);
                    }

                }
                finish();
            }
        };

        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isCommiting = false;
                dismissLoading();
                String message = volleyError.getMessage();
                // error codes 600001/600002: ask the user before committing again with the update flag
                if (message != null && (message.startsWith(String.valueOf(ConstantString.PHONE_BIND))
                        || message.startsWith(String.valueOf(ConstantString.PHONE_LOGIN)))) {
                    // Drops the first six characters, the numeric code, and uses the rest as the
                    // dialog title; for example "600001abc" gives "abc", and a six-character
                    // message gives an empty title.
                    String dialogTitle = message.substring(6);
                    showMydialog(code, phone, dialogTitle);
                } else {
                    // Any other error, or a null message, just re-enables the send button.
                    isCancel = true;
                    mTime.onFinish();
                }
            }
        };

        GsonRequest<Object> request =
                new GsonRequest<Object>(Request.Method.POST, params, RequestUrl.BIND_PHONE, Object.class, listener,
                        errorlistener);
        VolleyProxy.getInstance().add(request, this);
        // Set after queuing; Volley delivers responses on the main thread, so when called from a
        // click neither listener can run and clear it before this line.
        isCommiting = true;
    }

    /**
     * Asks whether to continue after a bind-conflict error; continue resubmits the same phone and
     * code with the update flag, which works because the error listener cleared isCommiting before
     * opening this dialog.
     */
    private void showMydialog(final String code, final String phone, String title) {
        final View popView = getLayoutInflater().inflate(R.layout.school_dialog_view, null);
        TextView hintText = (TextView) popView.findViewById(R.id.title_text);

        hintText.setText(title);
        TextView okText = (TextView) popView.findViewById(R.id.ok_text);
        okText.setText(getString(R.string.continue_));
        final JalrelixCommonDialog dialog = new JalrelixCommonDialog(this, R.style.customDialogStyle);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                commit(phone, code, true);
                dialog.dismiss();
            }
        });

        TextView cancelText = (TextView) popView.findViewById(R.id.cancel_text);
        cancelText.setText(getString(R.string.cancel_text));
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(popView);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the switch handles this screen's own views.
        super.onClick(v);
        phone = mInputMobile.getText().toString().trim();
        switch (v.getId()) {
            case R.id.bind_phone_pass:
                toSupportShare();
                break;
            case R.id.cancelpopText:
                if (mPopupWindow != null)
                    mPopupWindow.dismiss();
                break;
            // Switches from the already-bound layout to the entry form and back to progress step
            // one, focusing the mobile field.
            case R.id.change_phone:
                alreadyBindLayout.setVisibility(View.GONE);
                bindLayout.setVisibility(View.VISIBLE);
                Tools.openInput(mContext, mInputMobile);
                progessImg.setBackgroundResource(R.mipmap.img_progress_one);
                showText.setVisibility(View.VISIBLE);
                showText.setText(getString(R.string.certificates_phone_hint));
                mInputMobile.requestFocus();

                break;
            case R.id.leftBtn:
                finish();
                break;
            case R.id.left_btn_text:
                // Type 3 cancel opens the project detail for project_id and asks MyActivityManager
                // to finish the last LaunchCrowdfundingSucessActivity.
                if (type == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", project_id);
                    startActivity(mContext, ProjectDetailActivity.class, bundle);
                    MyActivityManager.getMyActivityManager().finishLastActivity(LaunchCrowdfundingSucessActivity.class);
                } else if (type == ConstantString.BIND_PHONE_TYPE_WITHDRAW) {
                    finish();
                } else {
                    finish();
                }
                break;
            // Hides both keyboards and opens the country picker; the chosen code comes back in
            // onActivityResult under SELECT_MOBILE_AREA.
            case R.id.mobile_type:
                Tools.hideInput(MobileChangeActivity.this, mInputMobile);
                Tools.hideInput(MobileChangeActivity.this, mInputCode);
                Intent intent = new Intent(MobileChangeActivity.this, SelectMobileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.choose_mobile_area));
                intent.putExtras(bundle);
                startActivityForResult(intent, ConstantString.SELECT_MOBILE_AREA);
                break;

            case R.id.rightText:
                // Submits when the entry form is visible or the button carries the
                // bind_mobile_text label; otherwise the phone is already bound, so it goes
                // straight to AuthenticationActivity with type, isShowBack and project_id.
                if (bindLayout.getVisibility() == View.VISIBLE || getResources().getString(R.string.bind_mobile_text).equals(rightText.getText().toString())) {
                    String code = mInputCode.getText().toString().trim();
                    // The phone is checked before the code, so an empty phone shows its tip even
                    // if the code is also empty.
                    if (!StringUtils.isNotEmpty(phone)) {
                        CommonTipsDialog.showDialog(MobileChangeActivity.this, getString(R.string.mobile_notnull),
                                R.mipmap.icon_cancel);
                    } else if (StringUtils.isNotEmpty(code)) {
                        commit(phone, code, false);
                        Tools.hideInput(MobileChangeActivity.this, mInputCode);
                    } else {
                        CommonTipsDialog.showDialog(MobileChangeActivity.this, getString(R.string.hintcode_text),
                                R.mipmap.icon_cancel);
                    }
                } else {
                    Bundle b = new Bundle();
                    b.putInt("type", type);
                    b.putBoolean("isShowBack", isShowBack);
                    b.putInt("project_id", project_id);
                    startActivity(mContext, AuthenticationActivity.class, b);
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;
            // Sends the code to the currently selected dialling code, not the country name.
            case R.id.sendText:
                if (StringUtils.isNotEmpty(phone)) {
                    parseCode(strNo, phone);
                } else {
                    CommonTipsDialog.showDialog(MobileChangeActivity.this, getString(R.string.mobile_notnull),
                            R.mipmap.icon_cancel);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passes this screen's extras to the share screen as they are, then closes this one.
     */
    private void toSupportShare() {
        Bundle bundle = getIntent().getExtras();
        startActivity(mContext, SupportShareActivity.class, bundle);
        finish();
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops ticks arriving after destroy; TimeCount also checks isDetory
        // in case one is already queued.
        super.onDestroy();
        if (mTime != null)
            mTime.cancel();
        Tools.hideInput(MobileChangeActivity.this, mInputMobile);
        Tools.hideInput(MobileChangeActivity.this, mInputCode);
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
     * Inner timer that drives the send button's label, colour and clickability through the outer
     * fields.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Cancels instead of touching views once the activity is destroyed.
            if (isDetory && mTime != null) {
                mTime.cancel();
                return;
            }
            // Restores the "get again" label, colour and clickability; also reached early through
            // isCancel and from the error listeners.
            if (mSendCode != null) {
                mSendCode.setText(getString(R.string.again_gettext));
                mSendCode.setClickable(true);
                mSendCode.setTextColor(getResources().getColor(R.color.code_color));
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            if (isDetory && mTime != null) {
                mTime.cancel();
                return;
            }
            // An error during the countdown ends the visible count at the next tick.
            if (isCancel) {
                onFinish();
            } else {
                mSendCode.setClickable(false);
                mSendCode.setTextColor(getResources().getColor(R.color.comm_gray_text));
                // Whole seconds by integer division; for example 42300 ms left shows "(42)" after
                // the label.
                mSendCode.setText(getString(R.string.again_gettext) + "(" + millisUntilFinished / 1000 + ")");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned data counts as a choice.
        switch (requestCode) {
            // country code picked in SelectMobileActivity
            case ConstantString.SELECT_MOBILE_AREA:
                if (data != null) {
                    // Reads the picked Country under "result" and shows its number after a
                    // full-width plus sign, for example "＋1".
                    Country backCountry = (Country) data.getSerializableExtra("result");
                    strNo = backCountry.getNo();
                    mAreaText.setText("＋" + strNo);
                } else {
                    return;
                }
                break;
        }
    }

    /**
     * Type 4 ignores back entirely; type 3 opened from somewhere other than project detail also
     * reopens the project detail and finishes the last LaunchCrowdfundingSucessActivity.
     */
    @Override
    public void onBackPressed() {
        if (type != 4) {
            super.onBackPressed();
            if (type == 3 && !isFromDetail) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", project_id);
                startActivity(mContext, ProjectDetailActivity.class, bundle);
                MyActivityManager.getMyActivityManager().finishLastActivity(LaunchCrowdfundingSucessActivity.class);
            }
        }
    }

}
