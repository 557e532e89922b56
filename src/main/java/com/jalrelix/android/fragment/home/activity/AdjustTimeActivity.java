/*
 * Lets the user pick a number of days on a SeekBar and shows the end date that results, in one of
 * two modes chosen by the isFromRepaySetting extra. In crowdfunding mode the value is held to
 * 1–30, the service-charge text follows the day count, and the start value comes from the stored
 * countTime. Confirming in that mode saves time and countTime through SaveUtil and posts an
 * EventBusBean with the date. In repay-setting mode the range is 1–60 and the start value comes
 * from the end_date extra; confirming returns result code 1 with end_date and end_days. rightNow
 * and lastP together track the end date, so each move of the bar shifts the calendar only by the
 * change in days.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.EventBusBean;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.eventbus.EventBus;

import java.util.Calendar;

// 调整时间
public class AdjustTimeActivity extends MyBaseActivity implements
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Fallback day count used only when no stored countTime can be read.
     */
    private int DEFAULT_DAY = 3;
    private SeekBar seekBar;
    private TextView  tv_dealine_day, tv_service_charge, tv_dealine_date;
    private TextView tv_remind1, tv_remind2;

    /**
     * Today plus the selected days; it is assigned once in initview and after that only shifted.
     */
    private Calendar rightNow;
    /**
     * The day count already applied to rightNow; the next bar move adds progress minus this value.
     */
    private int lastP = 3;

    /**
     * Bar maximum in repay mode; onProgressChanged pulls 61 back to 60.
     */
    private int exchange_max_time = 61;
    /**
     * Bar maximum in crowdfunding mode; onProgressChanged pulls 31 back to 30.
     */
    private int end_max_time = 31;

    private int default_exchange_time;

    private boolean flag = true;

    private boolean isFromRepaySetting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initview();
        if (isFromRepaySetting) {
            this.middleText.setText(R.string.cash_end_time);
        } else {
            this.middleText.setText(R.string.crowdfund_time);
        }

        this.leftBtn.setVisibility(View.VISIBLE);

        this.rightBtn.setVisibility(View.INVISIBLE);

        this.opinionBtn.setVisibility(View.INVISIBLE);

        this.rightText.setVisibility(View.VISIBLE);
        this.rightText.setText(R.string.crowdfund_time_ok);

        leftBtn.setOnClickListener(this);
        rightText.setOnClickListener(this);

    }

    public void initview() {
        // 默认众筹时间30天
        if (StringUtils.isEmpty(SaveUtil.getIntance().getReleaseInfoBean(this, "countTime"))) {
            SaveUtil.getIntance().updataReleaseInfoBean(mContext, "countTime", "30");
        }
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Any caller that passes extras must supply both isFromRepaySetting and end_date,
            // because both are unboxed here.
            isFromRepaySetting = (Boolean) bundle.get("isFromRepaySetting");
            default_exchange_time = (Integer) bundle.get("end_date");
        }

        tv_remind1 = (TextView) findViewById(R.id.tv_remind1);
        tv_remind2 = (TextView) findViewById(R.id.tv_remind2);
        rightNow = Calendar.getInstance();
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        tv_dealine_day = (TextView) findViewById(R.id.tv_dealine_day);
        tv_dealine_date = (TextView) findViewById(R.id.tv_dealine_date);
        tv_service_charge = (TextView) findViewById(R.id.tv_service_charge);

        if (isFromRepaySetting) {
            // lastP matches the starting offset, so the first bar move adds only the difference.
            lastP = default_exchange_time;
            tv_dealine_day.setText("" + default_exchange_time);
            rightNow.add(Calendar.DAY_OF_MONTH, default_exchange_time);
            // Set before setMax; the SeekBar's default maximum of 100 already covers the value.
            seekBar.setProgress(default_exchange_time);
            seekBar.setMax(exchange_max_time);
            tv_remind1.setText(R.string.adjust_time_remind1);
            tv_remind2.setText(R.string.adjust_time_remind2);
            // Hidden in this mode but still filled in below, because onClick reads the date from
            // its text.
            tv_dealine_date.setVisibility(View.GONE);
            tv_service_charge.setText(R.string.adjust_time_exchange);
        } else {
            String countTime = SaveUtil.getIntance().getReleaseInfoBean(this, "countTime");
            if(!StringUtils.isEmpty(countTime)){
                Log.e("", "countTime="+countTime);
                tv_dealine_day.setText(countTime);
                seekBar.setProgress(Integer.valueOf(countTime));
                updateServiceChargeText(Integer.valueOf(countTime));
                rightNow.add(Calendar.DAY_OF_MONTH, Integer.valueOf(countTime));
                lastP = Integer.valueOf(countTime);
            } else {
                // Reached only if countTime is still empty after the default was written.
                tv_dealine_day.setText("" + DEFAULT_DAY);
                rightNow.add(Calendar.DAY_OF_MONTH, DEFAULT_DAY);
                tv_service_charge.setText(R.string.platform_free);
            }
            seekBar.setMax(end_max_time);

        }

        StringBuffer sb = new StringBuffer();
        Log.e("", "rightNow.getTime().toString()==" + rightNow.getTime().toString());
        rightNow.getTime().toString();

        // Calendar.MONTH counts from zero, hence the +1; month and day are padded to two digits,
        // so month index 2 and day 7 give "-03-07".
        if (rightNow.get(Calendar.MONTH) + 1 < 10) {
            sb.append("结束日期：" + rightNow.get(Calendar.YEAR) + "-0" + (rightNow.get(Calendar.MONTH) + 1));
        } else {
            sb.append("结束日期：" + rightNow.get(Calendar.YEAR) + "-" + (rightNow.get(Calendar.MONTH) + 1));
        }
        if (rightNow.get(Calendar.DAY_OF_MONTH) < 10) {
            sb.append("-0" + rightNow.get(Calendar.DAY_OF_MONTH));
        } else {
            sb.append("-" + rightNow.get(Calendar.DAY_OF_MONTH));
        }
        Log.e("", "算好的日期  =" + sb.toString());
        tv_dealine_date.setText(sb.toString());

        // Attached after the setProgress calls above, so they don't fire onProgressChanged and
        // shift rightNow a second time.
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Fee tiers by day count: 1–7 free, 8–14 2.0%, 15–21 3.5%, 22–30 5.0%; any other value, such
     * as 0 or 31, also shows free. For example, 14 gives 2.0% and 15 gives 3.5%.
     */
    private void updateServiceChargeText(int day) {
        if (day > 7 && day <= 14) {
            tv_service_charge.setText("平台将收取筹款额的2.0%作为服务费");
        } else if (day > 14 && day <= 21) {
            tv_service_charge.setText("平台将收取筹款额的3.5%作为服务费");
        } else if (day > 21 && day <= 30) {
            tv_service_charge.setText("平台将收取筹款额的5.0%作为服务费");
        } else {
            tv_service_charge.setText("免平台服务费");
        }
    }

    @Override
    protected int setLayoutId() {

        return R.layout.fragment_aujust_time;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (flag) {
            flag = false;
        }
        // The day text and fee update before clamping, so an out-of-range value shows briefly
        // until the clamped callback overwrites it.
        tv_dealine_day.setText("" + progress);
        if (!isFromRepaySetting) {
            updateServiceChargeText(progress);
        }
        // setProgress calls this method again with the clamped value, which then takes the else
        // branch. lastP is left alone here, so the shift stays relative to the last accepted
        // value: at 30, dragging to 31 gives setProgress(30) and a shift of 0.
        if (progress < 1 ) {
            bar.setProgress(1);
        } else if (progress > 30 && !isFromRepaySetting) {
            bar.setProgress(30);
        } else if (progress > 60 && isFromRepaySetting) {
            bar.setProgress(60);
        } else {
            // Shifts by the change only: with lastP 30 and progress 25, the date moves back 5
            // days.
            rightNow.add(Calendar.DAY_OF_MONTH, progress - lastP);
            StringBuffer sb = new StringBuffer();
            if (rightNow.get(Calendar.MONTH) + 1 < 10) {
                sb.append("结束日期：" + rightNow.get(Calendar.YEAR) + "-0" + (rightNow.get(Calendar.MONTH) + 1));
            } else {
                sb.append("结束日期：" + rightNow.get(Calendar.YEAR) + "-" + (rightNow.get(Calendar.MONTH) + 1));
            }
            if (rightNow.get(Calendar.DAY_OF_MONTH) < 10) {
                sb.append("-0" + rightNow.get(Calendar.DAY_OF_MONTH));
            } else {
                sb.append("-" + rightNow.get(Calendar.DAY_OF_MONTH));
            }
            tv_dealine_date.setText(sb.toString());
            lastP = progress;
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftBtn:
                finish();
                break;

            case R.id.rightText:

                // The date text is a label, a full-width colon, then yyyy-MM-dd; splitting on that
                // colon leaves the date in split[1].
                String string = this.tv_dealine_date.getText().toString();
                String[] split = string.split("：");

                if (!isFromRepaySetting) {
                    if (!StringUtils.isEmpty(this.tv_dealine_date.getText().toString())) {
                        if (2 == split.length) {
                            // The day count saved here becomes the countTime that initview reads
                            // next time; the event carries the date to EventBus subscribers.
                            SaveUtil.getIntance().updataReleaseInfoBean(mContext, "time", split[1]);
                            if(!StringUtils.isEmpty(tv_dealine_day.getText().toString().trim())){
                                int countTime = Integer.valueOf(tv_dealine_day.getText().toString().trim());
                                SaveUtil.getIntance().updataReleaseInfoBean(mContext, "countTime", countTime + "");
                            }
                            EventBus.getDefault().post(new EventBusBean(split[1]));
                        }
                    }
                } else {

                    String endDays = this.tv_dealine_day.getText().toString();
                    if (!StringUtils.isEmpty(endDays)) {
                        Intent in = new Intent();
                        if (2 == split.length) {
                            Log.e("", "args[1]-==" + split[1]);
                            in.putExtra("end_date", split[1]);
                        }
                        in.putExtra("end_days", endDays);
                        // The caller must test for result code 1; end_date is left out when the
                        // date text does not split into two parts.
                        this.setResult(1, in);
                    }
                }
                // The screen closes in both modes, even when nothing was saved or returned.
                finish();

                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }
}
