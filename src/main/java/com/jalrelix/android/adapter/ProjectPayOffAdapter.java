/*
 * Supplies list rows for ProjectPayOff entries: each row shows the user's avatar and name, an end
 * date with a prefix, the amount with its description, and a colored status label. The constructor
 * stores the list and replaces a null one with an empty list, so getCount, getItem and getView can
 * read it without null checks. getView fills a new or recycled row by looking up child views
 * through ViewHolder.get and setting every field from the entry at that position.
 */
package com.jalrelix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.bean.pull.ProjectPayOff;
import com.jalrelix.android.util.ImageLoaderRequest;

import java.util.ArrayList;
import java.util.List;

public class ProjectPayOffAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    List<ProjectPayOff> mInnerList;
    private int currentItem;
    private Context mContext;

    public ProjectPayOffAdapter(Context context, List<ProjectPayOff> newsList) {
        this.mInnerList = newsList;
        this.mContext = context;
        // from is a static LayoutInflater method, so calling it through the still-null field works
        // the same as LayoutInflater.from(mContext).
        mInflater = mInflater.from(mContext);
        if (mInnerList == null) {
            this.mInnerList = new ArrayList<>();
        }

    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    @Override
    public int getCount() {
        return mInnerList.size();
    }

    @Override
    public Object getItem(int position) {
        return mInnerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            // The entry is read before inflation, so a position past the end of the list throws
            // here.
            final ProjectPayOff projectPayOff = mInnerList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.project_payoff_list_item, null);
        }
        CircleImageView portrait = ViewHolder.get(convertView, R.id.user_img);
        ImageLoaderRequest.getImageLoaderRequest().get(portrait, projectPayOff.getUser().getAvatar());
        TextView userNameText = ViewHolder.get(convertView, R.id.money_text);
        TextView timeText = ViewHolder.get(convertView, R.id.time_text);
        TextView contentText = ViewHolder.get(convertView, R.id.content_text);
        userNameText.setText(projectPayOff.getUser().getUname());
        timeText.setText(mContext.getString(R.string.payoff_status_2_end_time)+projectPayOff.getPayoff().getEnd_date_h());
        // Money and description are joined with a full-width colon, so money 50 and description
        // "cup" show as "￥50：cup".
        contentText.setText("￥"+projectPayOff.getMoney()+"："+projectPayOff.getPayoff().getDescription());
        TextView textStatus = ViewHolder.get(convertView, R.id.payoff_status);
        textStatus.setText(projectPayOff.getPayoff_status_h());
        // The label text comes from the readable status string, but its color comes from the
        // numeric status. Codes 2 and 4 share one color, and any other code keeps the color the
        // view already has.
        switch (projectPayOff.getPayoff_status()) {
            case 1:
                textStatus.setTextColor(mContext.getResources().getColor(R.color.login_titlecolor));
                break;
            case 2:
                textStatus.setTextColor(mContext.getResources().getColor(R.color.text_middle_color));
                break;
            case 3:
                textStatus.setTextColor(mContext.getResources().getColor(R.color.text_payoff_state));
                break;
            case 4:
                textStatus.setTextColor(mContext.getResources().getColor(R.color.text_middle_color));
                break;
            default:
                break;
        }
        return convertView;
    }
}
