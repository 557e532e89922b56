/*
 * Renders PayOff entries, each with the supported amount, a computed end date, an optional count
 * of copies and a description. The end date is the static TIME_DATE base day plus the entry's
 * end_date converted to an integer day offset. TIME_DATE must therefore be set in yyyy-MM-dd form
 * before the list is drawn. A null list is left unassigned, and getCount and getView check for
 * this and report no rows.
 */
package com.jalrelix.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.PayOff;
import com.jalrelix.android.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class RepayAddedAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private MyBaseActivity mContext;
    /**
     * This field is static, so every instance shares it; getDate parses it again for each row.
     */
    public static String TIME_DATE = "";

    private List<PayOff> repaySettingBeans;

    public RepayAddedAdapter(MyBaseActivity mContext, List<PayOff> repaySettingBeans) {
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        if (repaySettingBeans != null)
            this.repaySettingBeans = repaySettingBeans;
    }

    @Override
    public int getCount() {
        if (repaySettingBeans != null) {
            return repaySettingBeans.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return repaySettingBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayOff project = null;
        // If the list is null or too short for this position, no row is built and convertView is
        // returned exactly as passed in.
        if (repaySettingBeans != null && repaySettingBeans.size() > position)
            project = repaySettingBeans.get(position);
        else
            return convertView;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.repay_added_item, parent, false);
        }
        TextView tvSupportedMoney = ViewHolder.get(convertView, R.id.tv_supported_money);
        TextView tvCashEndDate = ViewHolder.get(convertView, R.id.tv_cash_end_date);
        TextView tvNumCopies = ViewHolder.get(convertView, R.id.tv_num_copies);
        TextView tvNumTip = ViewHolder.get(convertView, R.id.tv_num_tip);
        TextView tvRepayContent = ViewHolder.get(convertView, R.id.tv_repay_content);

        tvSupportedMoney.setText(mContext.getString(R.string.money_units) + project.getMoney());
        tvCashEndDate.setText(getDate(TIME_DATE, StringUtils.StringToInt(project.getEnd_date())));


        // A total of zero hides both the count and its tip. Otherwise a total of 5, for example,
        // shows 5 followed by the input_copy string.
        if (project.getTotal()==0) {
            tvNumTip.setVisibility(View.GONE);
            tvNumCopies.setVisibility(View.GONE);
        } else {
            tvNumTip.setVisibility(View.VISIBLE);
            tvNumCopies.setVisibility(View.VISIBLE);
            tvNumCopies.setText(project.getTotal() + mContext.getString(R.string.input_copy));
        }

        tvRepayContent.setText(project.getDescription());
        return convertView;
    }

    /**
     * Parses date as yyyy-MM-dd, shifts it by end_date_h days and formats it back. For example, a
     * base on the last day of a month plus 1 gives the first day of the next month. A parse
     * failure is printed, and the empty result leaves the end-date text blank.
     */
    private String getDate(String date, int end_date_h) {
        String dateString =  "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d;
        try {
            d = sdf.parse(date);
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(d);
            // Calendar.add rolls the month and year over as needed.
            calendar.add(Calendar.DATE, end_date_h);//整数往后推,负数往前移动
            d = calendar.getTime();
            dateString = sdf.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateString;
    }
}
