/*
 * Renders balance records as rows showing the amount with a currency prefix, a status text, a time
 * and a type label. The status text is looked up by index in the balance_status_list string array.
 * The type label is combined with a shortened project title. The list is given at construction,
 * and getView reuses convertView and rebinds every text on each call.
 */
package com.jalrelix.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.BlanceItem;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.StringUtils;

import java.util.List;

public class BalanceAdapter extends BaseAdapter {
	private List<BlanceItem> homeList;
	private LayoutInflater mInflater;
	private MyBaseActivity mContext;
	ImageLoaderRequest loder;


	public BalanceAdapter(MyBaseActivity mContext,
	                      List<BlanceItem> list) {
		super();
		mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.homeList = list;
		loder = ImageLoaderRequest.getImageLoaderRequest();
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
		final BlanceItem item = homeList.get(position);
		View v = convertView;
		if (v == null) {
			v = mInflater.inflate(
					R.layout.my_balance_item,
					parent, false);
		}
		TextView typeText = (TextView) ViewHolder.get(
				v, R.id.type_text);
		TextView status_text = (TextView) ViewHolder.get(
				v, R.id.status_text);
		TextView time_text = (TextView) ViewHolder.get(v, R.id.time_text);
		TextView supportMony = (TextView) ViewHolder.get(v, R.id.support_money_text);
		CircleImageView support_img = (CircleImageView) ViewHolder.get(v, R.id.support_img);

		supportMony.setText(mContext.getString(R.string.money_units) + item.getMoney());
		// The status value is used directly as the array index, so status 0 shows the first entry.
		// Concatenating with "" turns the array entry into a String.
		status_text.setText("" + mContext.getResources().getStringArray(R.array.balance_status_list)[item.getStatus()]);
		time_text.setText(item.getTimeH());
		if (!StringUtils.isEmpty(item.getProject_title())) {
			String str = item.getProject_title();
			// shorten the title so title and type fit in 12 characters
			int maxLength = 12 - item.getTypeH().length();
			// For example, a 4-character type label leaves maxLength 8, so a 10-character title is
			// cut to its first 8 characters followed by "...".
			if (str.length() > maxLength) {
				str = str.substring(0, maxLength) + "...";
			}
			// Type 2 puts the label before the bracketed title, type 5 shows only the label, and
			// every other type puts the title first.
			if (item.getType() == 2) {
				typeText.setText(item.getTypeH() + "《" + str + "》");
			} else if (item.getType() == 5) {
				typeText.setText(item.getTypeH());
			} else {
				typeText.setText("《" + str + "》" + item.getTypeH());
			}
		} else {
			// With no project title, only the type label is shown.
			typeText.setText(item.getTypeH());
		}

		return v;
	}
}
