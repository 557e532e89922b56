/*
 * Lists countries with their dial codes in inflated rows, caching each row's two child views
 * through ViewHolder's tag cache. The constructor flag applies the same way to every row.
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
import com.jalrelix.android.bean.pull.Country;

import java.util.List;

/**
 * Rows of countries with their dialling code, in the same row layout as SelectAdapter; the flag
 * decides whether the trailing arrow is shown.
 */
public class SelectMobileAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Country> mList;
    /**
     * Chosen once for the whole list. The arrow is hidden with INVISIBLE, so it still takes its
     * space and the text does not shift between lists.
     */
    private boolean showArrow;

    public SelectMobileAdapter(Context context, List<Country> mList, boolean showArrow) {
        mInflater = LayoutInflater.from(context);
        this.mList = mList;
        this.showArrow = showArrow;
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
        if (convertView == null) {
            // Inflated without a parent, so the XML root's layout params are not applied and the
            // list gives the row its default ones.
            convertView = mInflater.inflate(R.layout.province_select, null);
        }
        TextView text = ViewHolder.get(convertView, R.id.cityname);
        ImageView image = ViewHolder.get(convertView, R.id.right_img);
        image.setVisibility(showArrow ? View.VISIBLE : View.INVISIBLE);
        Country country = mList.get(position);
        // Name, two spaces, a full-width plus sign, then the code. A country named China with code
        // "86" shows as "China  ＋86".
        text.setText(country.getName() + "  ＋" + country.getNo());
        return convertView;
    }
}
