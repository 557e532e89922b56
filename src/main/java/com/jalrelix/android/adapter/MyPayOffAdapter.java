/*
 * Binds ProjectPayOff records into rows showing the project title, the amount with its payoff
 * description, and either an end date or a status text. Each bind restyles the three text views
 * and sets an arrow image on the row.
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
import com.jalrelix.android.bean.pull.ProjectPayOff;

import java.util.ArrayList;
import java.util.List;

public class MyPayOffAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mContext;
	private boolean isFromDetail = false;
	private boolean isClickable = false;
	List<ProjectPayOff> mInnerList;

	public MyPayOffAdapter(Context mContext, List<ProjectPayOff> mInnerList) {
		super();
		this.mInnerList = mInnerList;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
		if (this.mInnerList == null)
			this.mInnerList = new ArrayList<ProjectPayOff>();
	}

	public void setIsClickable(boolean isClickable){
		this.isClickable = isClickable;
	}
	public void setFromDetail(boolean isFromDetail){
		this.isFromDetail = isFromDetail;
	}

	private int currentItem;

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	@Override
	public int getCount() {
		return mInnerList.size();
	}

	@Override
	public Object getItem(int position) {
		return mInnerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ProjectPayOff item = mInnerList.get(position);

		if (convertView == null)
			convertView = mInflater.inflate(R.layout.payoff_list_item_my, null);

		TextView money_text = ViewHolder.get(convertView, R.id.money_text);
		TextView content_text = ViewHolder.get(convertView, R.id.content_text);
		TextView time_text = ViewHolder.get(convertView, R.id.time_text);

		money_text.setText(item.getProject().getTitle());

		content_text.setText("￥" + item.getMoney() + "：" + item.getPayoff().getDescription());
		// Status 2 shows the end-date label followed by the payoff's end date; every other status
		// shows the status text that getPayoff_status_h() returns.
		if (item.getPayoff_status() == 2){
			time_text.setText(mContext.getString(R.string.payoff_status_2_end_time) + item.getPayoff().getEnd_date_h());
		}else {
			time_text.setText(item.getPayoff_status_h());
		}

		// Text appearance is reapplied on each bind, so styling does not depend on the recycled
		// view's earlier state.
		money_text.setTextAppearance(mContext, R.style.middle_text);
		content_text.setTextAppearance(mContext, R.style.small_text);
		time_text.setTextAppearance(mContext, R.style.small_text);

		ImageView img_select = ViewHolder.get(convertView, R.id.img_select);
		// The arrow is set on every bind, so each row shows it whatever the image slot held
		// before.
		img_select.setImageResource(R.mipmap.right_arrow);

		return convertView;
	}

}
