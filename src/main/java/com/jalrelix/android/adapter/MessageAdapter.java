/*
 * Binds Message items into rows showing each message's text and time in two text views.
 */
package com.jalrelix.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.bean.pull.Message;
import com.jalrelix.android.util.ImageLoaderRequest;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity mContext;
	private List<Message> homeList;

	public MessageAdapter(Activity context, List<Message> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// getView reads the item at position directly, so the list must still hold that index when
		// the row is drawn.
		Message item = homeList.get(position);

		// A recycled row is reused as is; both text views are overwritten below, so no old text
		// remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.message_list_item, parent, false);
		}

		TextView name_text = ViewHolder.get(convertView, R.id.name_text);
		TextView time_text = ViewHolder.get(convertView, R.id.time_text);

		name_text.setText(item.getMsg());
		time_text.setText(item.getTime());

		return convertView;
	}
}
