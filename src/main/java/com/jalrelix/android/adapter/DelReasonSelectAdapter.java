/*
 * Lists the reasons for a deletion as rows, each with a name and a check mark that appears only on
 * the row whose reason_id equals selectId. The list is given at construction, and getView rebinds
 * the mark and text on each call. setSelectId only stores the id, so a caller changing the
 * selection must call notifyDataSetChanged to redraw the marks.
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
import com.jalrelix.android.bean.pull.DelReason;
import com.jalrelix.android.util.ImageLoaderRequest;

import java.util.List;

public class DelReasonSelectAdapter extends BaseAdapter {
    private List<DelReason> homeList;
    private LayoutInflater mInflater;
    private MyBaseActivity mContext;
    ImageLoaderRequest loder;
    /**
     * -1 means no row is marked, as long as no reason has id -1.
     */
    private int selectId=-1;

    public DelReasonSelectAdapter(MyBaseActivity mContext,
                                  List<DelReason> list) {
        super();
        mInflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.homeList = list;
        loder = ImageLoaderRequest.getImageLoaderRequest();
    }

    public int getSelectId() {
        return selectId;
    }

    /**
     * Changing the id has no visible effect until the adapter is told its data changed.
     */
    public void setSelectId(int selectId) {
        this.selectId = selectId;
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
        DelReason delReason = homeList.get(position);
        View v = convertView;
        if (v == null) {
            v = mInflater.inflate(
                    R.layout.del_reason_list_item,
                    parent, false);
        }
        ImageView delSelectImage = (ImageView) ViewHolder.get(
                v, R.id.del_select_image);
        TextView delNameText = (TextView) ViewHolder.get(
                v, R.id.del_name_text);

        // Setting GONE in the else branch clears a mark that a recycled row kept from its previous
        // reason.
        if(selectId==delReason.getReason_id()){
            delSelectImage.setVisibility(View.VISIBLE);
        }else{
            delSelectImage.setVisibility(View.GONE);
        }
        // The reason text is shown as stored, with no shortening.
        delNameText.setText(delReason.getReason());


        return v;
    }
}
