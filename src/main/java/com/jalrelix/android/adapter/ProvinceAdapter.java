/*
 * Shows a list of plain strings in the province_select row layout, with an optional arrow image at
 * the right of each row. The two-argument constructor delegates with showArrow true. The flag
 * cannot change after construction because the class has no setter for it.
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

import java.util.List;

public class ProvinceAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<String> mList;
    private boolean showArrow;

    public ProvinceAdapter(Context context, List<String> mList) {
        this(context,mList,true);
    }

    public ProvinceAdapter(Context context, List<String> mList,boolean showArrow) {
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.mList = mList;
        this.showArrow = showArrow;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    /**
     * The return type is narrowed to String, so callers get the row text without a cast.
     */
    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.province_select, null);
        }
        TextView text = ViewHolder.get(convertView, R.id.cityname);
        ImageView image = ViewHolder.get(convertView,R.id.right_img);
        // Visibility is set in both branches so a recycled row never keeps the previous row's
        // state. INVISIBLE keeps the arrow's space, so the row layout does not shift.
        if(!showArrow) {
            image.setVisibility(View.INVISIBLE);
        }else {
            image.setVisibility(View.VISIBLE);
        }
        text.setText(mList.get(position));
        return convertView;
    }
}
