/*
 * Screen for adding, editing or deleting one project reward. It fills its fields from a PayOff
 * passed in the intent, or from defaults, caps the money and quantity inputs as they are typed,
 * and posts the reward to the server through Volley. A save in the creation flow and any
 * successful delete also update the locally saved reward data and the comma-terminated id string
 * in SaveUtil. A save opened from project details goes through a confirm dialog and only sets
 * RESULT_OK. readInputsUnchanged copies the widgets into the describe, needMoney, repayNum and
 * isMail fields, and getRepaySetting relies on that copy before building request parameters. The
 * end date comes back from AdjustTimeActivity through onActivityResult.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.JalrelixInputFilter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.PayOff;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.NetUtil;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.jalrelix.android.view.JalrelixCommonDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置发起人回报
 */
public class RepaySettingActivity extends MyBaseActivity implements View.OnClickListener {

    private ToggleButton switch_is_mail;
    /**
     * Reward being edited, taken from the intent; null means a new reward is being added, which
     * decides the delete row, the unchanged check and whether project_payoff_id is sent.
     */
    private PayOff payOff = null;
    private TextView tv_end_time;
    private EditText editText_content;
    private RelativeLayout rl_end_date;

    private EditText et_repay_num;
    private EditText et_need_money;
    private RelativeLayout rl_delete;
    private View line11;
    /**
     * Days value sent as end_date and shown in tv_end_time; replaced by the edited reward's value
     * or by the AdjustTimeActivity result.
     */
    private String endDays = "30";
    /**
     * These four fields hold the last values copied from the widgets by readInputsUnchanged and
     * are stale until it runs.
     */
    String describe = "";//回报内容
    String needMoney = "";//回报多少金额
    String repayNum = "";//提供多少份
    boolean isMail = true;//是否邮寄
    private TextView agree_protocol;
    private TextView remind_left_input_word;
    /**
     * Text of the money field just before each edit, so an over-limit change can be undone;
     * beforeNumText does the same for the quantity field.
     */
    private String beforeText = "";
    private String beforeNumText = "";
    /**
     * Upper bound for the money field, read from SaveUtil in onCreate.
     */
    private int maxRepayMoney;
    private VolleyProxy volleyProxy;
    /**
     * Index of the edited reward in the saved list, passed to SaveUtil.updateObject; initview
     * replaces -1 with the intent value, which defaults to 0 when absent.
     */
    private int position = -1;
    /**
     * True when opened from project details: saves then need confirmation, send project_id and go
     * through saveExtendPayoff, which leaves SaveUtil untouched.
     */
    private boolean isProjectDetailAddPayOff = false;
    private String project_id = "";

    @Override
    protected int setLayoutId() {
        return R.layout.activity_repay_setting;
    }

    /**
     * Never assigned in this class, so it stays 0 and onActivityResult matches the
     * AdjustTimeActivity reply by that value.
     */
    private static int REQUEST_CODE;
    /**
     * Result code for a save whose returned id was not yet in the saved id string.
     */
    static final int RESULT_CODE_ADD = 1002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initview();
        leftBtn.setVisibility(View.VISIBLE);
        leftIconText.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);
        opinionBtn.setVisibility(View.INVISIBLE);
        rightText.setVisibility(View.VISIBLE);
        middleText.setText(R.string.add_repay_title);
        rightText.setText(R.string.save);
        leftBtn.setOnClickListener(this);
        rightText.setOnClickListener(this);
        // A stored limit that converts to 0 falls back to 5000.
        maxRepayMoney = StringUtils.StringToInt(SaveUtil.getIntance().getStr("repay_max_money"));
        if (maxRepayMoney == 0)
            maxRepayMoney = 5000;

    }

    /**
     * 初始化控件
     */
    public void initview() {
        remind_left_input_word = (TextView) findViewById(R.id.remind_left_input_word);
        agree_protocol = (TextView) findViewById(R.id.agree_protocol);
        switch_is_mail = (ToggleButton) findViewById(R.id.switch_is_mail);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        editText_content = (EditText) findViewById(R.id.editText_content);
        et_repay_num = (EditText) findViewById(R.id.et_repay_num);
        et_need_money = (EditText) findViewById(R.id.et_need_money);
        rl_end_date = (RelativeLayout) findViewById(R.id.rl_end_date);
        rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
        line11 = findViewById(R.id.line11);
        // Sets the hint to match the toggle's initial state; the branches below may overwrite it.
        if (switch_is_mail.isChecked()) {
            agree_protocol.setText(R.string.mail_remind);
        } else {
            agree_protocol.setText(R.string.contact_remind);
        }
        if (getIntent() != null) {
            payOff = getIntent().getParcelableExtra("repay_info");
            project_id = getIntent().getStringExtra("project_id");
            isProjectDetailAddPayOff = getIntent().getBooleanExtra("isProjectDetailAddPayOff", false);
            // 标记要修改的srcData的位置
            position = getIntent().getIntExtra("position", 0);
            if (payOff != null) {//显示赋值好的支持信息
                // Seeds endDays from the reward so the back-press comparison in readInputsUnchanged and the
                // adjust-time screen start from its value.
                endDays = payOff.getEnd_date();
                // An existing reward already has content, so save starts enabled; for a new one
                // contentwatcher enables it once text is typed.
                setRightTextEnable(true);
                rl_delete.setVisibility(View.VISIBLE);
                rl_delete.setOnClickListener(this);
                line11.setVisibility(View.VISIBLE);
                editText_content.setText(payOff.getDescription());
                editText_content.setSelection(payOff.getDescription().length());
                // Remaining count divides the byte length by 3: two Chinese characters are 6 bytes
                // in UTF-8, leaving 298, while three ASCII letters also use up one unit.
                remind_left_input_word.setText("" + (300 - payOff.getDescription().getBytes().length / 3));//一个中文三个字节
                et_need_money.setText(payOff.getMoney() + "");
                // A total of 0 leaves the quantity field blank, matching how a blank quantity is
                // sent as 0.
                if (payOff.getTotal() != 0)
                    et_repay_num.setText(payOff.getTotal() + "");
                tv_end_time.setText(getString(R.string.adjust_time_remind1) + payOff.getEnd_date() + getString(R.string.adjust_time_remind3));
                if (payOff.getIs_express() == 1) {
                    switch_is_mail.setChecked(true);
                    agree_protocol.setText(R.string.mail_remind);
                } else {
                    switch_is_mail.setChecked(false);
                    agree_protocol.setText(R.string.contact_remind);
                }

            } else {//显示默认的
                setRightTextEnable(false);
                switch_is_mail.setChecked(true);
                agree_protocol.setText(R.string.mail_remind);

            }
        } else {
            setRightTextEnable(false);
            switch_is_mail.setChecked(true);
            agree_protocol.setText(R.string.mail_remind);
        }
        rl_end_date.setOnClickListener(this);
        switch_is_mail.setOnClickListener(this);
        // Watchers are attached only after the fields are filled, so the prefill above triggers no
        // limit checks or toasts.
        editText_content.addTextChangedListener(contentwatcher);
        editText_content.setFilters(new JalrelixInputFilter[]{new JalrelixInputFilter(ConstantString.INPUT_LIMIT_REPAY_CONTENT)});//过滤输入最多300个中文utf-8字符
        et_need_money.addTextChangedListener(moneywatcher);
        et_repay_num.addTextChangedListener(repayNumwatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                onBack();
                break;
            case R.id.rl_delete:
                showDeletedialog(position);
                break;
            case R.id.rightText:
                // Money is the only field required before saving.
                if (StringUtils.isEmpty(et_need_money.getText().toString())) {
                    Tools.ToastMessage(RepaySettingActivity.this, getString(R.string.input_repay_money));
                    return;
                }
                // In the project-detail flow the button stays enabled when there is no network;
                // the creation flow below disables it either way.
                if (NetUtil.isNetAvailable(RepaySettingActivity.this))
                    setRightTextEnable(false);
                // Project-detail saves ask for confirmation first; creation-flow saves post at
                // once.
                if (isProjectDetailAddPayOff) {
                    //项目详情过程中添加回报
                    showSaveDialog();
                } else {
                    //创建项目过程中添加回报
                    setRightTextEnable(false);
                    savePayoff(getRepaySetting());
                }
                break;
            case R.id.rl_end_date://调整剩余时间
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromRepaySetting", true);
                // Passes the current days as an int for AdjustTimeActivity to start from; its
                // reply arrives in onActivityResult.
                bundle.putInt("end_date", StringUtils.StringToInt(endDays));
                startActivityForResul(RepaySettingActivity.this, AdjustTimeActivity.class, bundle, REQUEST_CODE);
                break;
            case R.id.switch_is_mail://是否邮寄
                // Keeps the hint text in step with the mail toggle after each tap.
                if (switch_is_mail.isChecked()) {
                    agree_protocol.setText(R.string.mail_remind);
                } else {
                    agree_protocol.setText(R.string.contact_remind);
                }

                break;
        }
    }

    /**
     * 删除回报
     */
    private void deletePayoff(int payoffId, int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("project_payoff_id", payoffId + "");
        volleyProxy = VolleyProxy.getInstance();
        Response.Listener<PayOff> successListener = new Response.Listener<PayOff>() {

            @Override
            public void onResponse(PayOff response) {
                // Removes the deleted id from the comma-terminated id string: "12,34," becomes
                // ",12,34,", the ",12," is replaced with ",", and substring(1) drops the added
                // leading comma, giving "34,".
                String str = ("," + SaveUtil.getIntance().getReleaseInfoBean(mContext, "project_payoff_id")).replace("," + payOff.getProject_payoff_id() + ",", ",").substring(1);
                SaveUtil.getIntance().updataReleaseInfoBean(mContext, "project_payoff_id", str);
                SaveUtil.getIntance().updateObject(null, mContext, false, true, position);
                // RESULT_OK with the original intent tells the caller to refresh after the delete.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Re-enables save so the user can act again after a failed delete.
                setRightTextEnable(true);
            }
        };
        GsonRequest<PayOff> request = new GsonRequest<PayOff>(Request.Method.POST, params, RequestUrl.DELETE_PAY_OFF,
                PayOff.class, successListener, errorListener);
        volleyProxy.add(request);

    }

    /**
     * 保存回报
     */
    public void savePayoff(Map<String, String> params) {
        volleyProxy = VolleyProxy.getInstance();
        Response.Listener<PayOff> successListener = new Response.Listener<PayOff>() {

            @Override
            public void onResponse(PayOff response) {
                // Editing passes the reward's position with the edit flag set; a new reward passes
                // -1 with the flag false.
                if (payOff != null) {
                    SaveUtil.getIntance().updateObject(response, mContext, true, false, position);
                } else {
                    SaveUtil.getIntance().updateObject(response, mContext, false, false, -1);
                }
                String contentState = SaveUtil.getIntance().getReleaseInfoBean(mContext, "project_payoff_id");
                // Prefixing a comma makes the check match whole ids only: with "112," stored, id
                // 12 searches ",12," in ",112," and is not found, so "112,12," is stored and
                // RESULT_CODE_ADD is returned.
                if (!("," + contentState).contains("," + response.getProject_payoff_id() + ",")) {
                    SaveUtil.getIntance().updataReleaseInfoBean(mContext, "project_payoff_id", contentState + response.getProject_payoff_id() + ",");
                    setResult(RESULT_CODE_ADD, getIntent());
                } else
                    setResult(RESULT_OK, getIntent());
                finish();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Restores the button by the same rule as contentwatcher: enabled only while the
                // description has text.
                if (StringUtils.isEmpty(editText_content.getText().toString()))
                    setRightTextEnable(false);
                else
                    setRightTextEnable(true);
            }
        };

        GsonRequest<PayOff> request = new GsonRequest<PayOff>(Request.Method.POST, params, RequestUrl.SAVE_PAY_OFF,
                PayOff.class, successListener, errorListener);
        volleyProxy.add(request);
    }

    public void saveExtendPayoff(Map<String, String> params) {
        volleyProxy = VolleyProxy.getInstance();
        Response.Listener<PayOff> successListener = new Response.Listener<PayOff>() {

            @Override
            public void onResponse(PayOff response) {
                // 返回项目详情
                Intent intent = new Intent(RepaySettingActivity.this, ProjectDetailActivity.class);
                setResult(RESULT_OK, intent);
                finish();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Re-enables save so a failed project-detail save can be retried.
                setRightTextEnable(true);
            }
        };

        GsonRequest<PayOff> request = new GsonRequest<PayOff>(Request.Method.POST, params, RequestUrl.SAVE_PAY_OFF,
                PayOff.class, successListener, errorListener);
        volleyProxy.add(request);
    }

    /**
     * 编辑内容监听
     */
    private TextWatcher contentwatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Saving is allowed only while the description has text.
            if (s != null && !StringUtils.isEmpty(s.toString())) {
                setRightTextEnable(true);
            } else
                setRightTextEnable(false);
            if (s != null) {
                // Same byte-based count as in initview, clamped so the display shows 0 rather than
                // a negative number.
                int left = 300 - s.toString().getBytes().length / 3;
                if (left > -1) {
                    remind_left_input_word.setText(left + "");
                } else
                    remind_left_input_word.setText("0");

            }

        }

    };
    /**
     * 回报所需多少钱的监听
     */
    private TextWatcher moneywatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot taken before every change so an over-limit edit can be rolled back.
            beforeText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s != null && !StringUtils.isEmpty(s.toString())) {
                // With limit 5000, typing 0 after "500" gives 5000 and is kept; another 0 gives
                // 50000, so a toast shows and the field goes back to "5000" with the cursor at the
                // end. Setting the text re-enters this watcher, but the restored value is within
                // the limit. If the previous text was empty, the over-limit value stays.
                if (Integer.valueOf(s.toString()) > maxRepayMoney) {
                    Tools.ToastMessage(mContext, String.format(getString(R.string.payoff_money_remind), maxRepayMoney), R.mipmap.icon_cancel);
                    if (beforeText != null && !StringUtils.isEmpty(beforeText.toString())) {
                        et_need_money.setText(beforeText);
                        et_need_money.setSelection(et_need_money.getText().length());
                    }
                }
            }


        }
    };
    /**
     * 回报提供多少份的数据监听
     */
    private TextWatcher repayNumwatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            beforeNumText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null && !StringUtils.isEmpty(s.toString())) {
                // Same rollback as moneywatcher, with a fixed cap of 100000 copies.
                if (Integer.valueOf(s.toString()) > 100000) {
                    Tools.ToastMessage(mContext, getString(R.string.payoff_num_remind), R.mipmap.icon_cancel);
                    if (beforeNumText != null && !StringUtils.isEmpty(beforeNumText.toString())) {
                        et_repay_num.setText(beforeNumText);
                        et_repay_num.setSelection(et_repay_num.getText().length());
                    }
                }
            }


        }
    };

    /**
     * 读取所有输入数据，返回内容是否未被修改
     */
    private boolean readInputsUnchanged() {
        // Copies every input into the shared fields first; getRepaySetting calls this method only
        // for that side effect.
        describe = editText_content.getText().toString();
        needMoney = et_need_money.getText().toString();
        repayNum = et_repay_num.getText().toString();
        isMail = switch_is_mail.isChecked();
        String temp = getString(R.string.end_days);
        if (payOff != null)
            temp = payOff.getEnd_date();
        // An edited reward is compared with a PayOff rebuilt from the inputs using PayOff.equals;
        // a blank money field leaves money unset and a blank quantity becomes 0, as in the saved
        // form.
        if (payOff != null) {
            PayOff payOffTemp = new PayOff();
            payOffTemp.setDescription(describe);
            if (!StringUtils.isEmpty(needMoney)) {
                payOffTemp.setMoney(Integer.parseInt(needMoney));
            }
            if (!StringUtils.isEmpty(repayNum)) {
                payOffTemp.setTotal(Integer.parseInt(repayNum));
            } else {
                payOffTemp.setTotal(0);
            }
            if (isMail) {
                payOffTemp.setIs_express(1);
            } else {
                payOffTemp.setIs_express(0);
            }
            payOffTemp.setEnd_date(endDays);
            return payOff.equals(payOffTemp);
        }
        // For a new reward, unchanged means all three texts are empty, mail is still on and
        // endDays equals the end_days string resource.
        return (StringUtils.isEmpty(describe) && (StringUtils.isEmpty(needMoney)) && StringUtils.isEmpty(repayNum) && isMail && temp.equals(endDays));

    }

    /**
     * 组织保存回报的请求字段
     */
    private Map<String, String> getRepaySetting() {
        Map<String, String> params = new HashMap<String, String>();
        // Called to refresh describe, needMoney, repayNum and isMail; the returned flag is
        // ignored.
        readInputsUnchanged();
        // project_id is sent only from project details.
        if (isProjectDetailAddPayOff)
            params.put("project_id", project_id);
        params.put("money", needMoney);
        params.put("desc", describe);
        // A blank quantity is sent as "0".
        if (StringUtils.isEmpty(repayNum)) {
            params.put("total", "0");
        } else {
            params.put("total", repayNum);
        }
        params.put("end_date", endDays);
        if (isMail) {
            params.put("is_express", "1");
        } else {
            params.put("is_express", "0");
        }
        // project_payoff_id is sent only when an existing reward is edited; new rewards post
        // without it.
        if (payOff != null) {
            params.put("project_payoff_id", payOff.getProject_payoff_id() + "");
        }
        return params;
    }

    /**
     * 根据当前输入组装回报
     */
    private PayOff getRepay() {
        // Requires readInputsUnchanged to have run with a non-empty money field, or parseInt throws.
        PayOff payoff = new PayOff();

        payoff.setMoney(Integer.parseInt(needMoney));
        payoff.setDescription(describe);
        if (StringUtils.isEmpty(repayNum)) {
            payoff.setTotal(0);
        } else {
            payoff.setTotal(Integer.parseInt(repayNum));
        }

        payoff.setEnd_date(endDays);
        if (isMail) {
            payoff.setIs_express(1);
        } else {
            payoff.setIs_express(0);
        }
        if (payOff != null)
            payoff.setProject_payoff_id(payOff.getProject_payoff_id());
        return payoff;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled screen or an empty end_days keeps the previous endDays and label.
        if (requestCode == REQUEST_CODE && data != null && !StringUtils.isEmpty(data.getStringExtra("end_days"))) {
            endDays = data.getStringExtra("end_days");
            tv_end_time.setText(getString(R.string.adjust_time_remind1) + endDays + getString(R.string.adjust_time_remind3));
        }
    }

    /**
     * 取消提示编辑的
     */
    private void showMydialog() {
        // Project-detail back dialog for changed input: the ok button leaves without saving, the
        // cancel button returns to editing, and the dialog can't be dismissed any other way.
        final JalrelixCommonDialog dialog;
        View dialogview = getLayoutInflater().inflate(R.layout.repay_set_is_save, null);
        TextView dialogtitle = (TextView) dialogview.findViewById(R.id.dialog_title);
        dialogtitle.setText(getString(R.string.cancel_tip));
        Button dbtn_ok = (Button) dialogview.findViewById(R.id.dialog_button_ok);
        dbtn_ok.setText(getString(R.string.back));
        dialog = new JalrelixCommonDialog(RepaySettingActivity.this, R.style.customDialogStyle);
        dialog.setCancelable(false);
        dbtn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        Button dbtn_cancel = (Button) dialogview.findViewById(R.id.dialog_button_cancel);
        dbtn_cancel.setText(getString(R.string.continue_edit));
        dbtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogview);
        dialog.show();
    }

    /**
     * 添加回报的过程中，弹出的是否需要保存
     */
    private void showAddRepaydialog() {
        // Creation-flow back dialog for changed input: the ok button discards and finishes, while
        // the cancel button, labeled Save, posts the reward.
        final JalrelixCommonDialog dialog;
        View dialogview = getLayoutInflater().inflate(R.layout.repay_set_is_save, null);
        TextView dialogtitle = (TextView) dialogview.findViewById(R.id.dialog_title);
        dialogtitle.setText(getString(R.string.cancel_tip_save));
        Button dbtn_ok = (Button) dialogview.findViewById(R.id.dialog_button_ok);
        dbtn_ok.setText(getString(R.string.not_save));
        dialog = new JalrelixCommonDialog(RepaySettingActivity.this, R.style.customDialogStyle);
        dialog.setCancelable(false);
        dbtn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        Button dbtn_cancel = (Button) dialogview.findViewById(R.id.dialog_button_cancel);
        dbtn_cancel.setText(getString(R.string.save));
        dbtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setRightTextEnable(false);
                // Posts the same parameters as the toolbar save, with the button disabled while
                // the request runs.
                savePayoff(getRepaySetting());
            }
        });
        dialog.setContentView(dialogview);
        dialog.show();
    }

    /**
     * 回报 项目详情保存回报
     */
    private void showSaveDialog() {
        // Confirmation for project-detail saves; confirming posts through saveExtendPayoff.
        final JalrelixCommonDialog dialog;
        View dialogview = getLayoutInflater().inflate(R.layout.repay_set_is_save, null);
        TextView dialogtitle = (TextView) dialogview.findViewById(R.id.dialog_title);
        dialogtitle.setText(getString(R.string.repay_projectdetail_save_remind));
        Button dbtn_ok = (Button) dialogview.findViewById(R.id.dialog_button_ok);
        dbtn_ok.setText(getString(R.string.save));
        dialog = new JalrelixCommonDialog(RepaySettingActivity.this, R.style.customDialogStyle);
        dialog.setCancelable(false);
        dbtn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveExtendPayoff(getRepaySetting());
            }
        });
        Button dbtn_cancel = (Button) dialogview.findViewById(R.id.dialog_button_cancel);
        dbtn_cancel.setText(getString(R.string.cancel_text));
        dbtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Restores the button that onClick may have disabled before opening this dialog.
                setRightTextEnable(true);
            }
        });
        dialog.setContentView(dialogview);
        dialog.show();
    }

    /**
     * 删除或者取消项目详情的回报
     *
     * @param position 要删除的回报的位置
     */
    private void showDeletedialog(final int position) {
        // Here the cancel-id button performs the delete and the ok-id button only dismisses, the
        // reverse of the other dialogs.
        final JalrelixCommonDialog dialog;
        View dialogview = getLayoutInflater().inflate(R.layout.repay_set_is_save, null);
        TextView dialogtitle = (TextView) dialogview.findViewById(R.id.dialog_title);
        dialogtitle.setText(getString(R.string.delete_payoff_remind));
        Button dbtn_cancel = (Button) dialogview.findViewById(R.id.dialog_button_cancel);
        dbtn_cancel.setText(getString(R.string.preview_del));
        dialog = new JalrelixCommonDialog(RepaySettingActivity.this, R.style.customDialogStyle);
        dialog.setCancelable(false);
        dbtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the edited reward's id; the delete row is made visible and clickable only
                // when payOff is non-null.
                deletePayoff(payOff.getProject_payoff_id(), position);
                dialog.dismiss();
            }
        });
        Button dbtn_ok = (Button) dialogview.findViewById(R.id.dialog_button_ok);
        dbtn_ok.setText(getString(R.string.cancel_text));
        dbtn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogview);
        dialog.show();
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
     * 点击返回时的操作
     */
    @Override
    public void onBackPressed() {
        // Hardware back takes the same path as the toolbar back button.
        onBack();
    }

    /**
     * 点击返回时调用的方法
     */
    private void onBack() {
        // With no changes the screen closes at once; otherwise project details ask whether to
        // leave, and the creation flow offers to save.
        if (readInputsUnchanged()) {
            finish();
        } else if (isProjectDetailAddPayOff) {//确认用户是不是想取消编辑，取消就退出
            showMydialog();
        } else {
            showAddRepaydialog();
        }
    }
}
