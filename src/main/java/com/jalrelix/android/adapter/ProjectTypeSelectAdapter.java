/*
 * Lists ProjectConfirmTypeBean entries by name in the del_reason_list_item layout, with a
 * right-arrow icon on each row. The list is kept by reference and never null-checked, so callers
 * must pass a non-null list and call notifyDataSetChanged after they change it.
 */
package com.jalrelix.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.ProjectConfirmTypeBean;

import java.util.List;

public class ProjectTypeSelectAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<ProjectConfirmTypeBean> homeList;
    private MyBaseActivity mContext;
    public ProjectTypeSelectAdapter(MyBaseActivity mContext, List<ProjectConfirmTypeBean> hList) {
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.homeList = hList;
    }

    @Override
    public int getCount() {
        return homeList.size();
    }

    @Override
    public Object getItem(int position) {
        return homeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ProjectConfirmTypeBean project = homeList.get(position);
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the list's layout
            // parameters without adding it to the parent twice.
            convertView = mInflater.inflate(R.layout.del_reason_list_item, parent, false);
        }
        ImageView delImage = ViewHolder.get(convertView, R.id.del_select_image);
        TextView delNameText = ViewHolder.get(convertView, R.id.del_name_text);
        // The icon and its visibility are set on every call, so a recycled row always shows the
        // arrow, whatever the layout's default is.
        delImage.setImageResource(R.mipmap.ico_arrow_right);
        delImage.setVisibility(View.VISIBLE);
        delNameText.setText(project.getName());
        return convertView;
    }
}
