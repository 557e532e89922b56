/*
 * Lists School entries by school name or by company name, depending on the school flag, and can
 * add one footer row offering a "can't find" choice. Setting the public showAdd field adds that
 * footer: getCount grows by one, getItem returns null for it, and getView styles it differently.
 * showAdd is read on every call, so after changing it callers should call notifyDataSetChanged.
 */
package com.jalrelix.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.bean.pull.School;

import java.util.List;

public class SchoolAdapter extends BaseAdapter {
    public boolean showAdd = false;
    private LayoutInflater mInflater;
    boolean school;
    private List<School> homeList;
    private Activity mContext;

    public SchoolAdapter(Activity mContext, List<School> hList, boolean school) {
        mInflater = LayoutInflater.from(mContext);
        this.school = school;
        this.mContext = mContext;
        this.homeList = hList;
    }

    @Override
    public int getCount() {
        if (showAdd) {
            // With three entries and showAdd true, the count is four, and position 3 is the
            // footer.
            return homeList.size() + 1;
        } else {
            return homeList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // The footer position has no School, so null is returned here instead of an index error.
        if (position >= homeList.size()) {
            return null;
        }
        return homeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_text_item, parent, false);
        }
        RelativeLayout searchLayout = ViewHolder.get(convertView, R.id.search_school);
        TextView text = ViewHolder.get(convertView, R.id.text);
        TextView add = ViewHolder.get(convertView, R.id.add_text);
        TextView lineText  =  ViewHolder.get(convertView, R.id.line_text);
        // Each branch sets the background and the visibility of the views it uses, because a
        // recycled view may come from the other kind of row.
        if (position == homeList.size() && showAdd) {
            searchLayout.setBackgroundColor(mContext.getResources().getColor(R.color.mobile_color));
            add.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            lineText.setVisibility(View.GONE);
            // The footer's prompt follows the same school flag as the rows, so school and company
            // lists each get their own wording.
            if (school) {
                add.setText(mContext.getString(R.string.cant_find_school));
            } else {
                add.setText(mContext.getString(R.string.cant_find_company));
            }
        } else if (position < homeList.size()) {
            School project = homeList.get(position);
            searchLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            add.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            if (school) {
                text.setText(project.getSchool());
            } else {
                text.setText(project.getCompany());
            }
            lineText.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
