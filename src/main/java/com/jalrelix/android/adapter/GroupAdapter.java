/*
 * Shows each scene's name in a centred, single-line text cell of fixed 40 dp height, built in code
 * rather than inflated.
 */
package com.jalrelix.android.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrelix.android.bean.pull.Scene;

import java.util.List;

/**
 * The scene names as cells of the home filter grid.
 */
public class GroupAdapter extends BaseAdapter {

    private Activity mActivity;
    /**
     * Held by reference, and count and rows read it on every call, so a change to the list needs
     * notifyDataSetChanged before it shows.
     */
    private List<Scene> mList;

    public GroupAdapter(Activity activity, List<Scene> list) {
        this.mActivity = activity;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view can be reused directly as the cell because every cell this adapter
        // returns is a TextView.
        TextView text = (TextView) convertView;
        if (text == null) {
            float density = mActivity.getResources().getDisplayMetrics().density;
            text = new TextView(mActivity);
            // A fixed height in pixels: 40 dp is 120 px at density 3. Long names are cut to one
            // line rather than growing the cell.
            text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (40 * density)));
            text.setGravity(Gravity.CENTER);
            text.setSingleLine();
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setTextColor(Color.DKGRAY);
            text.setBackgroundColor(Color.WHITE);
        }
        text.setText(mList.get(position).getName());
        return text;
    }
}
