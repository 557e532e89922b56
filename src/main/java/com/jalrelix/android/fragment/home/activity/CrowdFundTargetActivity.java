/*
 * Runs the last step of starting a fundraising project. The user enters a target amount, sees the
 * deadline date and the reward count, opens side screens for content, contact, deadline and
 * rewards, and then publishes. Values pass between these screens through a string-keyed draft held
 * by SaveUtil (money, time, countTime, title, content, project_payoff_id, savevoice), and onResume
 * reads it back into the views each time the screen shows. Publishing checks the amount on the UI
 * thread, then on a worker thread uploads the photos, then the voice, then a form that uses both
 * results. On success it clears the draft, temporary files and Bimp's static image lists, posts a
 * ProjectUpdateEvent and opens the new project's detail screen.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.adapter.RepayAddedAdapter;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.Image.ImageInfoBean;
import com.jalrelix.android.bean.Image.ImageOrVoiceDataBean;
import com.jalrelix.android.bean.launchcrowd.ReleaseCrowdSucBean;
import com.jalrelix.android.bean.pull.LaunchCrowdHint;
import com.jalrelix.android.commonview.TantuCommomView;
import com.jalrelix.android.util.Bimp;
import com.jalrelix.android.util.NetUtil;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.UploadPicUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.ProjectUpdateEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 众筹目标页面
 */
public class CrowdFundTargetActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Despite its name, this field is the target amount input: contentwatcher saves its text under
     * the draft key "money", the launch button checks it against 200, and uploadContent sends it
     * as targetMoney.
     */
    private EditText deadline;
    /**
     * Opens LaunchCrowdfundingActivity; onResume shows the draft title in its right text, or the
     * "not added" hint when there is none.
     */
    private TantuCommomView rl_content;
    private RelativeLayout rl_dealine;
    private RelativeLayout rl_link;
    private RelativeLayout rl_repay;
    /**
     * Its hint is a date 30 days ahead. Its text comes from the draft key "time", and
     * uploadContent sends countTime as targetDay only when this text is not empty.
     */
    private TextView time;
    private TextView tv_link_number;
    /**
     * Shows how many comma-separated ids the draft key project_payoff_id holds, refreshed in
     * onResume.
     */
    private TextView tv_repay_num;
    private ImageView iv_qaq;

    private Button btn_launch_crowd;
    private TextView right_copy;
    private TextView agree_protocol;

    public static int REQUEST_CONTENT = 1;
    //声音文件地址
    private String voiceurl;
    //声音转码原始文件地址
    private String aupath;
    /**
     * Upper bound checked by contentwatcher; initview sets it to 100000000, the same figure the
     * toast prints as "100,000,000".
     */
    private int maxMoney;
    private SaveUtil mSaveUtil;
    /**
     * Refreshed from the draft in onResume for the reward count; uploadContent reads the draft
     * again into its own local instead of this field.
     */
    private String project_payoff_id;
    private long SIZE_CONTROL = 1048576;
    /**
     * Number of days sent as targetDay when the draft holds no countTime or the time view is
     * empty.
     */
    int DEFAULT_DAY = 3;

    /**
     * Amount text as it was before the current edit, captured by beforeTextChanged so
     * onTextChanged can tell growth from shrinking and restore the old value.
     */
    private String beforeText = "";
    SaveUtil saveUtil = SaveUtil.getIntance();
    String supporter_visible = "";
    /**
     * Upload results, reset to null at the start of each upload and filled on the worker thread;
     * relesaeCrowFund checks them and uploadContent reads them, so they must be set before the
     * form is built.
     */
    ImageOrVoiceDataBean imageDataBean;
    ImageOrVoiceDataBean voiceDataBean;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    /**
     * Parsed success reply; the UI runnable reads its data.project_id after the worker thread has
     * stored it.
     */
    ReleaseCrowdSucBean releaseCrowdSucBean;
    /**
     * Scratch array, first refilled with thumbnail URLs and then with reward ids; only the last
     * fill survives.
     */
    String[] args;

    /**
     * initview runs first, then the inherited header is set up: a cancel label on the left and a
     * help icon on the right that reopens the guide overlay.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initview();
        leftBtn.setVisibility(View.INVISIBLE);
        opinionBtn.setVisibility(View.INVISIBLE);
        leftIconText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.INVISIBLE);
        rightBtn.setImageResource(R.drawable.ico_doubt_select);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(this);
        leftIconText.setText(R.string.cancel_text);
        middleText.setText(R.string.crowdfund_setting);

        leftIconText.setOnClickListener(this);

    }

    /**
     * Reads the intent extras, binds the views and listeners, builds the default date text, shows
     * the guide overlay and asks the server for hint data.
     */
    public void initview() {
        mSaveUtil = SaveUtil.getIntance();
        maxMoney = 100000000;
        if (maxMoney == 0) {
            maxMoney = 5000;
        }
        if (getIntent() != null) {
            // Both paths are deleted only after a successful publish.
            voiceurl = getIntent().getStringExtra("voiceurl");
            aupath = getIntent().getStringExtra("aupath");
        }
        // Mode 0 is Context.MODE_PRIVATE.
        sp = getSharedPreferences("count", 0);
        editor = sp.edit();
        deadline = (EditText) findViewById(R.id.et_deadline);
        deadline.addTextChangedListener(contentwatcher);

        rl_content = (TantuCommomView) findViewById(R.id.rl_content);
        rl_dealine = (RelativeLayout) findViewById(R.id.rl_dealine);
        rl_link = (RelativeLayout) findViewById(R.id.rl_link);
        rl_repay = (RelativeLayout) findViewById(R.id.rl_repay);
        time = (TextView) findViewById(R.id.tv_time);
        tv_link_number = (TextView) findViewById(R.id.tv_link_number);
        tv_repay_num = (TextView) findViewById(R.id.tv_repay_num);
        iv_qaq = (ImageView) findViewById(R.id.iv_qaq);
        btn_launch_crowd = (Button) findViewById(R.id.btn_launch_crowd);

        agree_protocol = (TextView) findViewById(R.id.agree_protocol);
        // 下划线
        agree_protocol.setText(Html.fromHtml("发起筹款表示已阅读并同意《<u>筹款条款</u>》"));

        // Clears focus from the amount field.
        deadline.clearFocus();

        btn_launch_crowd.setOnClickListener(this);
        iv_qaq.setOnClickListener(this);
        rl_link.setOnClickListener(this);
        rl_dealine.setOnClickListener(this);
        rl_repay.setOnClickListener(this);
        agree_protocol.setOnClickListener(this);

        rl_content.setOnClickListener(this);
        right_copy = rightText;
        right_copy.setEnabled(false);
        right_copy.setTextColor(Color.parseColor("#55ffffff"));

        // Builds a yyyy-MM-dd string 30 days from now. Calendar.MONTH starts at 0, hence the +1; a
        // month index of 2 gives 3, which is below 10, so "-03" is appended, and day 7 likewise
        // becomes "-07".
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.DATE, 30);
        StringBuffer buffer = new StringBuffer();

        if (instance.get(Calendar.MONTH) + 1 < 10) {
            buffer.append(instance.get(Calendar.YEAR) + "-0" + (instance.get(Calendar.MONTH) + 1));
        } else {
            buffer.append(instance.get(Calendar.YEAR) + "-" + (instance.get(Calendar.MONTH) + 1));
        }

        if (instance.get(Calendar.DATE) < 10) {
            buffer.append("-0" + instance.get(Calendar.DATE));
        } else {
            buffer.append("-" + instance.get(Calendar.DATE));
        }
        time.setHint(buffer.toString());
        // msg keeps this default date until onResume finds a draft "time"; it is handed to the
        // reward screen through RepayAddedAdapter.TIME_DATE.
        msg = buffer.toString();

        // 一开始就需要弹
        showLaunchWebView();

        getHintText();
    }

    /**
     * 请求提示
     */
    public void getHintText() {
        // Fire-and-forget request. On a reply that has a guide, it stores the hint title and
        // description in the draft and the two server limits as plain strings; any error leaves
        // earlier stored values in place.
        VolleyProxy.getInstance().add(new GsonRequest<LaunchCrowdHint>(RequestUrl.LAUNCH_HINT_GUIDE, LaunchCrowdHint.class,
                new Response.Listener<LaunchCrowdHint>() {
                    @Override
                    public void onResponse(LaunchCrowdHint response) {
                        if (response != null && response.getGuide() != null) {
                            SaveUtil saveUtil = SaveUtil.getIntance();
                            saveUtil.updataReleaseInfoBean(mContext, "hintTitle", response.getGuide().getTitle());
                            saveUtil.updataReleaseInfoBean(mContext, "hintDesc", response.getGuide().getDesc());
                            saveUtil.setStr("max_money", String.valueOf(response.getProject_max_target()));
                            saveUtil.setStr("repay_max_money", String.valueOf(response.getPayoff_max_money()));

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }));
    }

    /**
     * Adds the inherited header view to the given container.
     */
    public void rootViewPlug(ViewGroup container) {
        container.addView(headView);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_crowd_fund_target;
    }

    /**
     * Limits the amount while typing and mirrors every accepted value into the draft key "money".
     * If the value grew past maxMoney, it shows a toast and puts back the previous text when that
     * text was within the limit; if there was no previous text, it clears the field and returns
     * without saving. Example: "10000000" plus another "0" gives 100000000, which is not above the
     * limit and is saved; one more "0" gives 1000000000, so "100000000" is restored.
     */
    private TextWatcher contentwatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                if (s != null && !StringUtils.isEmpty(s.toString())) {
                    int money = StringUtils.StringToInt(s.toString());

                    if (money > StringUtils.StringToInt(beforeText)) {
                        if (money > maxMoney) {
                            Tools.ToastMessage(mContext, String.format(getString(R.string.max_money_target_str), "100,000,000"));

                            if (beforeText != null && !StringUtils.isEmpty(beforeText.toString())) {
                                if (StringUtils.StringToInt(beforeText) <= maxMoney) {
                                    // setText re-enters this watcher; the restored value is
                                    // smaller than the rejected one, so the nested pass only saves
                                    // it, and the outer pass then saves the same text again.
                                    deadline.setText(beforeText);
                                    deadline.setSelection(deadline.getText().length());
                                }
                            } else {
                                deadline.setText("");
                                return;
                            }
                        }
                    }

                    SaveUtil.getIntance().updataReleaseInfoBean(mContext, "money", deadline.getText().toString());

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Holds the text as it was before the edit.
            beforeText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel: hides the keyboard, then goes back.
            case R.id.left_btn_text:
                hideInput(this, deadline);
                this.onBackPressed();
                break;
            // Publishes without the minimum-amount check that the launch button does.
            case R.id.rightText:
                hideInput(this, rl_dealine);
                if (NetUtil.isNetAvailable(this)) {
                    showLoadingCannotBack(getString(R.string.starting));
                    // The uploads are blocking network calls, so they run off the UI thread; the
                    // loading dialog cannot be dismissed with back while they run.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            relesaeCrowFund();
                        }
                    }).start();
                } else {
                    CommonTipsDialog.showDialog(this, getString(R.string.no_net_tip), R.mipmap.icon_failure);
                }
                break;
            case R.id.rightBtn:
                showLaunchWebView();
                break;
            case R.id.iv_qaq:
                hideInput(this, iv_qaq);
                break;
            // Opens the deadline screen; the chosen date is read back from the draft key "time" in
            // onResume.
            case R.id.rl_dealine:
                deadline.clearFocus();
                hideInput(this, rl_dealine);
                startActivity(mContext, AdjustTimeActivity.class);
                break;
            case R.id.rl_link:
                Intent intent = new Intent(mContext, ContactInformationActivity.class);
                // Request code 0; onActivityResult only calls super, and the contact data is not
                // read here.
                startActivityForResult(intent, 0);
                break;
            // Checks the amount: empty or below 200 shows the minimum toast, and text that
            // Integer.parseInt rejects (letters, values past int range) shows the invalid amount
            // toast. Example: "150" is refused and "200" goes on to publish.
            case R.id.btn_launch_crowd:
                if (TextUtils.isEmpty(deadline.getText().toString())) {
                    Tools.ToastMessage(mContext, String.format(getString(R.string.max_money_target_min), "200"));
                    return;
                }
                try {
                    Integer integer = Integer.parseInt(deadline.getText().toString());

                    if (integer < 200) {
                        Tools.ToastMessage(mContext, String.format(getString(R.string.max_money_target_min), "200"));
                        return;
                    }

                    hideInput(this, rl_dealine);
                    if (NetUtil.isNetAvailable(this)) {
                        showLoadingCannotBack(getString(R.string.starting));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                relesaeCrowFund();
                            }
                        }).start();
                    } else {
                        CommonTipsDialog.showDialog(this, getString(R.string.no_net_tip), R.mipmap.icon_failure);
                    }

                } catch (Exception e) {

                    Tools.ToastMessage(mContext, "请输入合法金额");
                }

                break;
            case R.id.agree_protocol:
                hideInput(this, rl_dealine);
                Bundle bundle = new Bundle();
                bundle.putString("url", RequestUrl.CROWD_H5);
                bundle.putString("title", getString(R.string.crowd_rule));
                startActivity(mContext, WebViewActivity.class, bundle);
                break;
            case R.id.rl_content:
                // The result code is not handled; onResume picks up the new title from the draft
                // instead.
                MyActivityManager.getMyActivityManager().startActivityForResult(this, LaunchCrowdfundingActivity.class, REQUEST_CONTENT);
                break;
            case R.id.rl_repay:
                // The reward screen reads the current deadline date from this static field, so it
                // must be set before that screen starts.
                RepayAddedAdapter.TIME_DATE = msg;
                startActivity(mContext, AddRepayActivity.class);
                break;
        }

    }

    /**
     * 展示弹层
     */
    private void showLaunchWebView() {
        Bundle bundle = new Bundle();
        bundle.putString("url", RequestUrl.CROWD_URL_H5);
        startActivity(mContext, TransparentWebView.class, bundle);
    }

    /**
     * Any view attached to the window gives a usable token, which is why callers pass different
     * views.
     */
    private void hideInput(Context context, View view) {
        InputMethodManager controller = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        controller.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Runs on a worker thread, because all three uploads are blocking network calls. The order
     * matters: uploadContent reads imageDataBean and voiceDataBean, which the two earlier calls
     * fill in. A failed upload of chosen photos or of a recorded voice stops the publish.
     */
    public void relesaeCrowFund() {
        //上传图片
        uploadImgs();
        //上传声音
        uploadVoice();
        // A photo failure counts when photos were chosen and the reply is missing or has a
        // non-zero code. A voice failure counts only when a file exists at the draft path and no
        // reply was parsed, so a voice reply that carries an error code still lets the publish go
        // on.
        if ((!Bimp.tempSelectBitmap.isEmpty() && (imageDataBean == null || imageDataBean.code != 0))
                || (new File(SaveUtil.getIntance().getReleaseInfoBean(this, "savevoice")).isFile() && voiceDataBean == null)) {
            // Dialogs and loading state must change on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    CommonTipsDialog.showDialog(mContext, getString(R.string.no_net_tip), R.mipmap.icon_failure);
                }
            });
            return;
        }
        //上传文本
        uploadContent();
    }

    //上传文本
    public void uploadContent() {

        // Form fields for the text upload; project_id "0" is sent for every publish from this
        // screen.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        String title = SaveUtil.getIntance().getReleaseInfoBean(this, "title");
        String content = SaveUtil.getIntance().getReleaseInfoBean(this, "content");

        params.add(new BasicNameValuePair("project_id", "0"));
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("description", content));
        if (imageDataBean != null) {
            if (imageDataBean.code == 0) {
                List<ImageOrVoiceDataBean.ImageBean> data = imageDataBean.data;
                args = new String[data.size()];
                // Thumbnails are sent only when the server returned one file per compressed image,
                // because width and height are matched by index. Example: file "a.jpg" for an
                // 800x600 image gives "a.jpg?w=800&h=600". On a count mismatch no thumb[] is sent
                // at all.
                if (data.size() == Bimp.imageInfoBeans.size()) {
                    for (int i = 0; i < data.size(); i++) {
                        ImageOrVoiceDataBean.ImageBean imageBean = data.get(i);
                        args[i] = imageBean.file + "?w=" + Bimp.imageInfoBeans.get(i).getW() + "&h=" + Bimp.imageInfoBeans.get(i).getH();
                        params.add(new BasicNameValuePair("thumb[]", args[i]));
                    }
                }
            }
        }

        if (!StringUtils.isEmpty(deadline.getText().toString())) {
            params.add(new BasicNameValuePair("targetMoney", deadline.getText().toString().trim()));
        }
        // targetDay is countTime only when both the time view and the draft countTime have text;
        // otherwise it is DEFAULT_DAY.
        if (!StringUtils.isEmpty(time.getText().toString())) {
            String countTime = SaveUtil.getIntance().getReleaseInfoBean(this, "countTime");
            if (!StringUtils.isEmpty(countTime)) {
                params.add(new BasicNameValuePair("targetDay", countTime));
            } else {
                params.add(new BasicNameValuePair("targetDay", DEFAULT_DAY+""));
            }
        }else {
            params.add(new BasicNameValuePair("targetDay", DEFAULT_DAY+""));
        }
        // Only the first returned voice file is sent.
        if (voiceDataBean != null && voiceDataBean.data.size() > 0) {
            params.add(new BasicNameValuePair("sound", voiceDataBean.data.get(0).file));
        }


        String project_payoff_id = SaveUtil.getIntance().getReleaseInfoBean(mContext, "project_payoff_id");
        // When the draft key is empty, neither enable_payoff nor payoff_id[] is sent.
        if (!StringUtils.isEmpty(project_payoff_id)) {

            // "12,15" gives enable_payoff=1 with payoff_id[]=12 and payoff_id[]=15. String.split
            // drops trailing empty parts, so a value such as "," gives length 0 and sends
            // enable_payoff=0.
            String[] str = project_payoff_id.split(",");

            if (str.length > 0) {
                args = new String[str.length];
                params.add(new BasicNameValuePair("enable_payoff", "1"));
                for (int i = 0; i < str.length; i++) {
                    args[i] = str[i];
                    params.add(new BasicNameValuePair("payoff_id[]", args[i]));
                }
            } else {
                params.add(new BasicNameValuePair("enable_payoff", "0"));
            }
        }

        supporter_visible = saveUtil.getReleaseInfoBean(mContext, "supporter_visible");
        params.add(new BasicNameValuePair("supporter_visible", supporter_visible));

        try {
            // Blocking POST; a network failure or a reply that is not JSON falls into the catch
            // below and shows the no-network dialog.
            String upload = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.UPLOAD_RELEASE_TEXT, params);
            JSONObject jsonObject = new JSONObject(upload);
            // The code is read from the raw reply. The bean is parsed from a copy with HTML
            // entities undone. &quot; becomes a typographic quote, not an ASCII one, so quoted
            // text inside JSON strings does not end them early and the JSON still parses.
            String replaceAll = upload.replaceAll("&amp;", "&").replaceAll("&quot;", "“").replaceAll("&lt;", "<").replaceAll("&gt;", ">");
            final int code = jsonObject.getInt("code");
            if (code == 0) {
                Gson gson = new Gson();
                releaseCrowdSucBean = gson.fromJson(replaceAll, ReleaseCrowdSucBean.class);
                // 发布成功执行下一步
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!StringUtils.isEmpty(voiceurl)) {
                            File file = new File(voiceurl);
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                        if (!StringUtils.isEmpty(aupath)) {
                            Tools.deleteFile(aupath);
                        }

                        dismissLoading();
                    }
                });

                // Clears the whole draft, so the next launch starts empty.
                SaveUtil.getIntance().cleanReleaseInfoBean(CrowdFundTargetActivity.this);

                // The static image lists are cleared only when the temporary image folder was
                // deleted; otherwise they survive to the next publish.
                Boolean flag = Tools.deleteDirectory(Environment.getExternalStorageDirectory().toString() + File.separator + "dtemp" + File.separator);
                if (flag) {
                    Bimp.imageInfoBeans.clear();
                    Bimp.tempSelectBitmap.clear();
                }

                SaveUtil.getIntance().clearObjectList(mContext);

                // With no data in the reply the loading is dismissed but the screen stays open and
                // shows no message.
                if (releaseCrowdSucBean.data != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Tools.ToastMessage(CrowdFundTargetActivity.this, getString(R.string.crowdfund_succ));
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", releaseCrowdSucBean.data.project_id);
                            bundle.putBoolean("share", true);

                            // Other screens learn of the new project through the event bus before
                            // this screen opens its detail page with sharing on and finishes.
                            EventBus.getDefault().post(new ProjectUpdateEvent(releaseCrowdSucBean.data.project_id, ProjectUpdateEvent.TYPE_START));
                            startActivity(mContext, ProjectDetailSponsorActivity.class, bundle);
                            finish();

                        }
                    });
                }

            } else {
                // The server's code and message decide the toast text.
                final String msg = jsonObject.getString("msg");
                dismissLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.ToastMessageByCode(mContext, code, msg);
                    }
                });
            }

        } catch (Exception e) {
            dismissLoading();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonTipsDialog.showDialog(mContext, mContext.getResources().getString(R.string.no_net_tip), R.mipmap.icon_failure);
                }
            });
            e.printStackTrace();
        }
    }

    //上传图片
    public void uploadImgs() {
        // Compresses the selected bitmaps and replaces the static list; uploadContent relies on
        // this list keeping the same order as the server's file list.
        Bimp.imageInfoBeans = (ArrayList<ImageInfoBean>) Bimp.copressImage(Bimp.tempSelectBitmap);
        List<File> list = new ArrayList<File>();
        for (int i = 0; i < Bimp.imageInfoBeans.size(); i++) {
            ImageInfoBean imageInfoBean = Bimp.imageInfoBeans.get(i);
            File file = new File(imageInfoBean.getPath());
            // Only paths that point to an existing file are uploaded; the upload is still sent
            // when the list is empty.
            if (file.isFile() && file.exists()) {
                list.add(file);
            }
        }
        // Reset before each attempt so an older result cannot pass the check in relesaeCrowFund.
        imageDataBean = null;
        try {
            String upload = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.UPLOAD_RELEASE_CROWFUND, "", list);
            // An empty reply leaves imageDataBean null.
            if (!StringUtils.isEmpty(upload)) {
                Gson gson = new Gson();
                imageDataBean = gson.fromJson(upload, ImageOrVoiceDataBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as uploadImgs: the result is reset first and filled only from a non-empty
     * reply; exceptions are logged and leave it null.
     */
    public void uploadVoice() {
        voiceDataBean = null;
        try {
            SaveUtil saveUtil = SaveUtil.getIntance();
            //	录音缓存文件路径地址
            String voicepath = saveUtil.getReleaseInfoBean(this, "savevoice");
            // The path comes from the draft key "savevoice". An empty reply leaves voiceDataBean
            // null.
            String upload = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.UPLOAD_RELEASE_VOICE, voicepath);
            if (!StringUtils.isEmpty(upload)) {
                Gson gson = new Gson();
                voiceDataBean = gson.fromJson(upload, ImageOrVoiceDataBean.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the draft on every return so each view shows what the side screens stored.
        project_payoff_id = saveUtil.getReleaseInfoBean(this, "project_payoff_id");

        if (!StringUtils.isEmpty(project_payoff_id)) {
            String[] add_repay = project_payoff_id.split(",");
            // Example: "12,15,20" gives 3 followed by the "added" suffix text.
            int repay_num = add_repay.length;
            //已添加打赏数量
            if (repay_num > 0) {
                tv_repay_num.setText(repay_num + getString(R.string.added_repay_num_remind));
            } else {
                tv_repay_num.setText("");
            }
        } else {
            tv_repay_num.setText("");
        }
        String money = SaveUtil.getIntance().getReleaseInfoBean(this, "money");
        if (!StringUtils.isEmpty(money)) {
            // Setting the text runs contentwatcher, which writes the same value back to the draft.
            deadline.setText(money);
            deadline.setSelection(money.length());
        }
        String time1 = SaveUtil.getIntance().getReleaseInfoBean(this, "time");
        if (!StringUtils.isEmpty(time1)) {
            time.setText(time1);
            // Keeps msg in step with the chosen date for the reward screen.
            msg = time1;
        }

        String title = SaveUtil.getIntance().getReleaseInfoBean(this, "title");
        if (!StringUtils.isEmpty(title)) {
            rl_content.setRightText(SaveUtil.getIntance().getReleaseInfoBean(this, "title"));
        } else {
            rl_content.setRightText("");
            rl_content.getRightTextView().setHint(R.string.no_add);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the screen loses focus, using the amount field's window.
        Tools.hideInput(mContext, deadline);
    }

    /**
     * Deadline date text shared between initview, onResume and the reward button.
     */
    String msg = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
