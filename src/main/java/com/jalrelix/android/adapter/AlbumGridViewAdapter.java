/*
 * Builds album grid cells in code, each a thumbnail with a round check mark laid over it, and
 * sizes them square to the grid's column width. Whether a mark is on comes from matching image ids
 * against the selected list passed in. The adapter keeps references to both lists and holds no
 * state of its own, so after the caller changes either list it has to notify the adapter for the
 * marks to follow. Taps go to the caller's listener.
 */
package com.jalrelix.android.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.jalrelix.android.bean.Image.ImageItem;
import com.jalrelix.android.util.ImageDisplayUtil;

import java.util.ArrayList;

/**
 * Square album cells, each with a round check mark at its top right that is on for the images in
 * the selected list. A tap on a cell goes to the OnItemClickListener with the cell's check mark,
 * which the listener sets itself.
 */
public class AlbumGridViewAdapter extends BaseAdapter {

    /**
     * Gets the tapped cell, its position in the data list and that cell's toggle, so the listener
     * can flip the mark in place without a rebind.
     */
    public interface OnItemClickListener {
        void onItemClick(RelativeLayout view, int position, ToggleButton button);
    }

    private Context mContext;
    private ArrayList<ImageItem> dataList;
    /**
     * Compared by image id only, so an item counts as selected even when it is a different object
     * from the one in this list.
     */
    private ArrayList<ImageItem> selectedDataList;
    private OnItemClickListener mOnItemClickListener;

    public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedDataList) {
        this.mContext = context;
        this.dataList = dataList;
        this.selectedDataList = selectedDataList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is taken to be one of this adapter's own cells, because its children are
        // read by index below: 0 is the image, 1 the toggle.
        final RelativeLayout cell = convertView == null ? newCell() : (RelativeLayout) convertView;
        // Before the grid has laid out its columns the width can be 0. A quarter of the screen
        // width is used instead, e.g. 270 px on a 1080 px screen.
        int size = parent instanceof GridView ? ((GridView) parent).getColumnWidth() : 0;
        if (size <= 0) {
            size = mContext.getResources().getDisplayMetrics().widthPixels / 4;
        }
        // Set on every bind, because the column width may have changed since the cell was made.
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        ImageView image = (ImageView) cell.getChildAt(0);
        final ToggleButton toggle = (ToggleButton) cell.getChildAt(1);
        ImageItem item = dataList.get(position);
        ImageDisplayUtil.getInstance().getthumbsImage("file://" + item.getImagePath(), image);
        // Reset on each bind, since a recycled cell still shows the mark of the row it held
        // before.
        toggle.setChecked(isSelected(item));
        // A new listener per bind captures this row's position and toggle. The old one would
        // report the cell's previous position.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(cell, position, toggle);
                }
            }
        });
        return cell;
    }

    private boolean isSelected(ImageItem item) {
        // Items without an id are not shown as selected, even if the same object is in the
        // selected list.
        if (selectedDataList == null || item.getImageId() == null) {
            return false;
        }
        // A linear scan on each bind, so the cost grows with the size of the selected list.
        for (ImageItem selected : selectedDataList) {
            if (item.getImageId().equals(selected.getImageId())) {
                return true;
            }
        }
        return false;
    }

    private RelativeLayout newCell() {
        float density = mContext.getResources().getDisplayMetrics().density;
        RelativeLayout cell = new RelativeLayout(mContext);
        ImageView image = new ImageView(mContext);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(0xFFEEEEEE);
        cell.addView(image, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ToggleButton toggle = new ToggleButton(mContext);
        toggle.setText("");
        toggle.setTextOn("");
        toggle.setTextOff("");
        toggle.setMinWidth(0);
        toggle.setMinHeight(0);
        toggle.setMinimumWidth(0);
        toggle.setMinimumHeight(0);
        toggle.setPadding(0, 0, 0, 0);
        // The cell takes the tap; the check mark only shows the state.
        toggle.setClickable(false);
        toggle.setFocusable(false);
        StateListDrawable states = new StateListDrawable();
        // The checked entry must come first: a StateListDrawable uses the first state that
        // matches, and the empty set after it matches anything.
        states.addState(new int[]{android.R.attr.state_checked}, mark(0xFFFE4C4C, density));
        states.addState(new int[]{}, mark(0x66000000, density));
        toggle.setBackgroundDrawable(states);
        // A 24 dp mark set 5 dp from the top and right edges. At density 3 that is 72 px with 15
        // px margins.
        int markSize = (int) (24 * density);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(markSize, markSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.topMargin = (int) (5 * density);
        lp.rightMargin = (int) (5 * density);
        cell.addView(toggle, lp);
        return cell;
    }

    /**
     * A filled circle with a white ring 1.5 dp wide. At density 3 that is 4 px, since 4.5 is
     * truncated.
     */
    private static GradientDrawable mark(int color, float density) {
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(color);
        oval.setStroke((int) (1.5f * density), 0xFFFFFFFF);
        return oval;
    }
}
