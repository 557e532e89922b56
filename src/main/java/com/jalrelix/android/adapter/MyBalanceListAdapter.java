/*
 * Binds Wallet entries into balance rows showing the amount, status and source project title. Two
 * tap targets sit in each row: the balance area opens WxServiceActivity, and the title opens the
 * sponsor detail screen for the entry's id. Listeners are rebuilt on every bind so recycled rows
 * act on their current item.
 */
package com.jalrelix.android.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Wallet;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.my.activity.WxServiceActivity;
import com.jalrelix.android.util.ImageLoaderRequest;

import java.util.List;

public class MyBalanceListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private MyBaseActivity mContext;
	private List<Wallet> homeList;

	public MyBalanceListAdapter(MyBaseActivity context, List<Wallet> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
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

	ImageLoaderRequest loder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Wallet item = homeList.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_balance_list_item, parent, false);
		}

		TextView money_text = ViewHolder.get(convertView, R.id.money_text);
		TextView status_text = ViewHolder.get(convertView, R.id.status_text);
		TextView project_title_text = ViewHolder.get(convertView, R.id.project_title_text);
		RelativeLayout balance_layout = ViewHolder.get(convertView, R.id.balance_layout);

		// The amount is shown after the money_units string, so the currency text comes from
		// resources rather than code.
		money_text.setText(mContext.getString(R.string.money_units) +  String.valueOf(item.getMoney()));
		status_text.setText(item.getStatus());
		// The title is wrapped in 《》 and prefixed with 来自 ("from") to name the source project.
		project_title_text.setText("来自《" + item.getTitle() + "》");

		// The balance area opens the same screen for every row, whatever the item.
		balance_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyActivityManager.getMyActivityManager().startActivity(mContext, WxServiceActivity.class);
			}
		});

		project_title_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The title starts the activity directly, with item.getId() as the "id" extra.
				// DynamicAdapter reaches the same screen through MyActivityManager with a Bundle
				// instead.
				Intent intent1 = new Intent(mContext, ProjectDetailSponsorActivity.class);
				intent1.putExtra("id",item.getId());
				mContext.startActivity(intent1);
			}
		});

		return convertView;
	}
}
