/*
 * Turns a list of PayOff entries into ListView rows. An entry whose id is -1 gets a placeholder
 * layout, and every other entry gets a row with its money, end date, description and, when a total
 * is set, the remaining count. The trailing icon and the header views depend on the flags and the
 * selected index set through the setters. Those flags only take effect on the next getView call,
 * so callers set them before the list draws or refresh it afterwards.
 */
package com.jalrelix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.bean.pull.PayOff;

import java.util.ArrayList;
import java.util.List;

public class PayOffAdapter extends PayOffBaseAdapter {

	/**
	 * Holds the very list the caller passed in, not a copy, so changes to it show on the next
	 * refresh; it is never null after construction.
	 */
	List<PayOff> mInnerList;
	private LayoutInflater mInflater;
	private Context mContext;

	private boolean isFromDetail = false;
	private boolean isClickable = false;
	private boolean isInRepayFragment = false;

	/**
	 * Defaults to 0, so outside detail mode the first row shows the choose icon until another
	 * index is set.
	 */
	private int currentItem;
	public PayOffAdapter(Context pContext, List<PayOff> pPayOffList) {
		this.mInnerList = pPayOffList;
		this.mContext = pContext;
		this.mInflater = LayoutInflater.from(this.mContext);
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (this.mInnerList == null) {
			this.mInnerList = new ArrayList<PayOff>();
		}
	}

	public void setIsInRepayFragment(boolean isInRepayFragment){
		this.isInRepayFragment = isInRepayFragment;
	}

	/**
	 * 标识详情页可以进入回报页
	 * @param isClickable
     */
	public void setIsClickable(boolean isClickable){
		this.isClickable = isClickable;
	}

	/**
	 * 标识为回报详情页进入
	 * @param isFromDetail
     */
	public void setFromDetail(boolean isFromDetail){
		this.isFromDetail = isFromDetail;
	}

	/**
	 * 标识当前选中回报,用于回报支持
	 * @param currentItem
     */
	public void setCurrentItem(int currentItem){
		this.currentItem = currentItem;
	}

	@Override
	public int getCount() {
		return mInnerList.size();
	}

	@Override
	public Object getItem(int i) {
		return mInnerList.get(i);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just row positions, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayOff dto = mInnerList.get(position);
		View resultView;
		// The id -1 marks a placeholder entry, whose row skips all the text binding below.
		if(dto.getProject_payoff_id() == -1){
			resultView = mInflater.inflate(R.layout.payoff_list_empty_item, null);
		}else{
			resultView = mInflater.inflate(R.layout.payoff_list_item, null);

			TextView money_text1 = ViewHolder.get(resultView, R.id.money_text);
			TextView money_text1_l = ViewHolder.get(resultView, R.id.money_text_l);
			TextView money_text1_r = ViewHolder.get(resultView, R.id.money_text_r);
			TextView time_text = ViewHolder.get(resultView, R.id.time_text);
			TextView content_text = ViewHolder.get(resultView, R.id.content_text);
			LinearLayout content_lay = ViewHolder.get(resultView, R.id.content_layout);

			// A real remaining count of 0 greys out every text in the row with the same color;
			// otherwise money, count, description and date each get their own color.
			if(dto.getRealLeft() == 0){
				money_text1.setTextColor(mContext.getResources().getColor(R.color.payoff_no_left));
				money_text1_l.setTextColor(mContext.getResources().getColor(R.color.payoff_no_left));
				money_text1_r.setTextColor(mContext.getResources().getColor(R.color.payoff_no_left));
				content_text.setTextColor(mContext.getResources().getColor(R.color.payoff_no_left));
				time_text.setTextColor(mContext.getResources().getColor(R.color.payoff_no_left));
			}else{
				money_text1.setTextColor(mContext.getResources().getColor(R.color.time_color));
				money_text1_l.setTextColor(mContext.getResources().getColor(R.color.text_middle_color));
				money_text1_r.setTextColor(mContext.getResources().getColor(R.color.text_middle_color));
				content_text.setTextColor(mContext.getResources().getColor(R.color.text_middle_color));
				time_text.setTextColor(mContext.getResources().getColor(R.color.text_small_color));
			}


			// A total of 0 shows only the end date; any other total adds four spaces and the
			// formatted remaining count, e.g. total 50 with 3 left appends the count 3.
			if(dto.getTotal() == 0){
				time_text.setText(mContext.getString(R.string.payoff_status_2_end_time)+dto.getEnd_date());		
			}else {
				time_text.setText(mContext.getString(R.string.payoff_status_2_end_time)+dto.getEnd_date() +"    "+ String.format(mContext.getString(R.string.payoff_left), String.valueOf(dto.getRealLeft())));
			}

			content_text.setText(dto.getDescription());
			money_text1.setText(String.valueOf(dto.getMoney()));
		}

		// Both layouts are searched for img_select, so placeholder rows get the same icon logic.
		ImageView img_select = ViewHolder.get(resultView, R.id.img_select);

		// 从详情页进入回报页时隐藏
		if(isFromDetail){
			img_select.setImageResource(R.mipmap.right_arrow);
			if(isClickable){
				img_select.setVisibility(View.VISIBLE);
			}else {
				img_select.setVisibility(View.GONE);

			}
		}else{
			//TODO 申请支持回报页
			if(position == 0){
			ViewHolder.get(resultView,R.id.list_top_view).setVisibility(View.VISIBLE);
			ViewHolder.get(resultView,R.id.list_top_view_line).setVisibility(View.VISIBLE);
			}else{
				ViewHolder.get(resultView,R.id.list_top_view).setVisibility(View.GONE);
				ViewHolder.get(resultView, R.id.list_top_view_line).setVisibility(View.GONE);

				}
			img_select.setImageResource(R.mipmap.ico_pay_choose);
			// INVISIBLE keeps the icon's space in rows that are not selected, so the row contents
			// don't shift when the selection moves.
			img_select.setVisibility(currentItem == position ? View.VISIBLE : View.INVISIBLE);

		}


		return resultView;
	}
}
