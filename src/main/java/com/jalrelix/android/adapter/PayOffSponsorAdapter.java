/*
 * Turns PayOff entries into sponsor-style ListView rows using a single layout for every entry.
 * Each row shows a money line wrapped in prefix and suffix strings, the end date, the description
 * and an optional remaining-count label. The flag and selection setters only store values; getView
 * reads none of them.
 */
package com.jalrelix.android.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.bean.pull.PayOff;

import java.util.ArrayList;
import java.util.List;

public class PayOffSponsorAdapter extends PayOffBaseAdapter {

	List<PayOff> mInnerList;
	private LayoutInflater mInflater;
	private Context mContext;
    private int currentItem;

	private boolean isFromDetail = false;
	private boolean isClickable = false;
	private boolean isInRepayFragment = false;
    public PayOffSponsorAdapter(Context pContext, List<PayOff> pPayOffList) {
		this.mInnerList = pPayOffList;
		this.mContext = pContext;
		this.mInflater = LayoutInflater.from(this.mContext);
		// A null list becomes an empty one, so getCount returns 0.
		if (this.mInnerList == null) {
			this.mInnerList = new ArrayList<PayOff>();
		}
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

	@Override
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
    }

    @Override
	public void setIsInRepayFragment(boolean isInRepayFragment){
		this.isInRepayFragment = isInRepayFragment;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PayOff dto = mInnerList.get(position);
		View resultView;

        // Every row is inflated fresh, with no placeholder case and no check for an id of -1.
        resultView = mInflater.inflate(R.layout.payoff_list_item_sponsor, null);
		TextView money_text = (TextView) ViewHolder.get(resultView, R.id.money_text);
		TextView time_text = (TextView) ViewHolder.get(resultView, R.id.time_text);
		TextView left_text = (TextView) ViewHolder.get(resultView, R.id.left_text);
		TextView content_text = (TextView) ViewHolder.get(resultView, R.id.content_text);

		// A real remaining count of 0 greys out all four texts.
		if(dto.getRealLeft() == 0){
			money_text.setTextColor(mContext.getResources().getColor(R.color.payoff_no_left));
			content_text.setTextColor(mContext.getResources().getColor(R.color.payoff_no_left));
			time_text.setTextColor(mContext.getResources().getColor(R.color.payoff_no_left));
			left_text.setTextColor(mContext.getResources().getColor(R.color.payoff_no_left));
		}else{
			money_text.setTextColor(mContext.getResources().getColor(R.color.text_middle_color));
			content_text.setTextColor(mContext.getResources().getColor(R.color.text_middle_color));
			time_text.setTextColor(mContext.getResources().getColor(R.color.text_small_color));
			left_text.setTextColor(mContext.getResources().getColor(R.color.text_middle_color));
		}

		// The money value sits between the support-money prefix string and the currency suffix
		// string.
		money_text.setText(mContext.getString(R.string.payoff_support_money)+String.valueOf(dto.getMoney())+mContext.getString(R.string.money));
		time_text.setText(mContext.getString(R.string.payoff_status_2_end_time)+dto.getEnd_date());

		content_text.setText(dto.getDescription());

		// A total of 0 removes the count label from layout; otherwise it is shown with the
		// formatted real remaining count.
		if(dto.getTotal() == 0){
			left_text.setVisibility(View.GONE);
		}else{
			left_text.setVisibility(View.VISIBLE);
			left_text.setText(String.format(mContext.getString(R.string.payoff_left), String.valueOf(dto.getRealLeft())));
			// Only counts from 1 to 9 can be highlighted, and only when the formatted label is
			// exactly 4 characters long.
			if(dto.getRealLeft() > 0 && dto.getRealLeft() < 10){
				String left = left_text.getText().toString();
				if(left.length() == 4){
					SpannableStringBuilder builder = new SpannableStringBuilder(left);
					ForegroundColorSpan redSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.time_color));
					// Span 2 to 3 colors only the character at index 2; e.g. with 5 left and a
					// 4-character label, that single character turns the time color.
					builder.setSpan(redSpan, 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					left_text.setText(builder);
				}
			}
		}

		return resultView;
	}

}
