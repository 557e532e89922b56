/*
 * Shows album thumbnails as plain image cells, with no selection state or click handling of its
 * own. Cell height is the passed-in screen width divided by the grid's column count. Width comes
 * from the column, so cells are square only when each column is exactly that share of the screen
 * width.
 */
package com.jalrelix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalrelix.android.bean.Image.ImageItem;
import com.jalrelix.android.util.ImageDisplayUtil;

import java.util.ArrayList;

/**
 * Square album cells for picking one picture; the grid's own item click does the picking. The
 * cells share the screen width among the grid's columns.
 */
public class HeadPortraitAlbumGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ImageItem> dataList;
    /**
     * Pixels supplied by the caller. It is not read from the grid, so it has to match the width
     * the grid really spans.
     */
    private int screenWidth;

    public HeadPortraitAlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList,
                                            ArrayList<ImageItem> selectedDataList, int screenWidth) {
        this.mContext = context;
        this.dataList = dataList;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(mContext);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(0xFFEEEEEE);
        }
        // Before layout, or with auto-fit columns, the count may not be positive yet, and 4 is
        // used. A 1080 px width then gives 270 px cells.
        int columns = parent instanceof GridView ? ((GridView) parent).getNumColumns() : 0;
        if (columns <= 0) {
            columns = 4;
        }
        image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / columns));
        // The path is turned into a file URL for the image loader. The load runs on every bind, so
        // a recycled cell gets the new row's picture.
        ImageDisplayUtil.getInstance().getthumbsImage("file://" + dataList.get(position).getImagePath(), image);
        return image;
    }
}
