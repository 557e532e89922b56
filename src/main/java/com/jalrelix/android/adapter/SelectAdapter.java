/*
 * Shows Select entries by name in the province_select row layout, with an optional arrow image at
 * the right of each row. The two-argument constructor turns the arrow on, and no setter exists to
 * change it later.
 */
package com.jalrelix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.bean.pull.Select;

import java.util.List;

public class SelectAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<Select> mList;
    private boolean showArrow;

    public SelectAdapter(Context context, List<Select> mList) {
        this(context,mList,true);
    }

    public SelectAdapter(Context context, List<Select> mList,boolean showArrow) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mList = mList;
        this.showArrow = showArrow;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Select object itself, so callers must cast the Object to reach its fields.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with a null parent means the root's layout_ attributes from the XML are
            // not applied, and the list gives the row default layout parameters.
            convertView = mInflater.inflate(R.layout.province_select, null);
        }
        TextView text = ViewHolder.get(convertView, R.id.cityname);
        ImageView image = ViewHolder.get(convertView,R.id.right_img);
        // Visibility is set in both branches so a recycled row matches showArrow. INVISIBLE keeps
        // the image's space, so the row text stays aligned.
        if(!showArrow) {
            image.setVisibility(View.INVISIBLE);
        }else {
            image.setVisibility(View.VISIBLE);
        }
        text.setText(mList.get(position).getName());
        return convertView;
    }
}
