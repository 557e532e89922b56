/*
 * Lists Project entries with title, raised amount, supporter count, end time and a thumbnail, and
 * opens a detail screen when a row's content area is tapped. Each getView call binds a new click
 * listener that captures that row's Project, so a recycled view always opens the item it currently
 * shows. SaveUtil.isMy on the project's uid chooses the sponsor detail screen; otherwise the
 * supporter screen opens. The project id is passed under the key "id".
 */
package com.jalrelix.android.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.SaveUtil;

import java.util.List;

public class StartProjectAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Project> homeList;
    private MyBaseActivity mContext;
    private boolean isProject;
    /**
     * The shared ImageLoaderRequest instance is fetched once in the constructor and reused for
     * every thumbnail.
     */
    ImageLoaderRequest loder;
    public StartProjectAdapter(MyBaseActivity mContext, List<Project> hList, boolean isProject) {
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.homeList = hList;
        this.isProject = isProject;
        loder = ImageLoaderRequest.getImageLoaderRequest();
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
        final Project item = homeList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.startproject_list_item, parent, false);
        }
        TextView project_name_text = ViewHolder.get(convertView, R.id.project_name_text);
        TextView money_text = ViewHolder.get(convertView, R.id.money_text);
        TextView support_text = ViewHolder.get(convertView, R.id.support_text);
        TextView time_text = ViewHolder.get(convertView, R.id.time_text);
        RelativeLayout contextLayout = ViewHolder.get(convertView, R.id.context_layout);
        // This replaces any listener left on a recycled row. item is final so the anonymous class
        // can capture it.
        contextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", item.getProject_id());
                if(SaveUtil.getIntance().isMy(item.getUid())){
                    mContext.startActivity(mContext, ProjectDetailSponsorActivity.class, bundle);
                }else {
                    mContext.startActivity(mContext, ProjectDetailSupporterActivity.class, bundle);
                }
            }
        });
        ImageView left = ViewHolder.get(convertView,R.id.left_img);
        project_name_text.setText(item.getTitle());
        money_text.setText(mContext.getString(R.string.has_raised) + item.getTotal_money());
        // support_count is formatted into the resource string, so that string must contain a
        // matching format specifier.
        support_text.setText(String.format(mContext.getString(R.string.support_count),item.getSupport_count()));
        // Only the first thumbnail is shown, and concatenating an empty string turns it into a
        // String for the loader. An empty list shows the default image, which also replaces an
        // image left over from a recycled row.
        if(item.getThumbs().size() != 0){
            loder.get(left, item.getThumbs().get(0)+"");
        }else {
            left.setImageResource(R.mipmap.img_default);
        }
        time_text.setText(item.getEndtime());
        return convertView;
    }
}
