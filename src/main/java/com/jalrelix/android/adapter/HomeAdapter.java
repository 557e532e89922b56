/*
 * Binds Project items into home list rows showing title, raised amount, supporter count, end time
 * and the owner's avatar. Pinned projects get a highlight colour. Avatar network loads happen only
 * while the isLoadPic flag is on; otherwise every row shows the default avatar.
 */
package com.jalrelix.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.util.ImageLoaderRequest;

import java.util.List;

public class HomeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity mContext;
	private List<Project> homeList;
	/**
	 * Starts false, so every row shows the placeholder avatar until setIsLoadPic(true) is called
	 * and the rows are bound again.
	 */
	private boolean isLoadPic = false;

	public boolean isLoadPic() {
		return isLoadPic;
	}

	public void setIsLoadPic(boolean isLoadPic) {
		this.isLoadPic = isLoadPic;
	}

	public HomeAdapter(Activity context, List<Project> list) {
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
		Project item = homeList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.home_list_item, parent, false);
		}

		// Both branches set the background, so a recycled row never keeps the pinned colour after
		// showing an unpinned project.
		if (item.istop()) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.detail_support_my));
		} else {
			convertView.setBackgroundResource(R.drawable.list_select);
		}

		TextView name_text = ViewHolder.get(convertView, R.id.project_name_text);
		TextView money_text = ViewHolder.get(convertView, R.id.money_text);
		TextView support_text = ViewHolder.get(convertView, R.id.support_text);
		TextView time_text = ViewHolder.get(convertView, R.id.time_text);
		CircleImageView img = ViewHolder.get(convertView, R.id.left_img);
		name_text.setText(item.getTitle());
		money_text.setText(mContext.getString(R.string.has_raised) + item.getTotal_money());
		support_text.setText(String.format(mContext.getString(R.string.support_count), item.getSupport_count()));
		// The avatar is loaded only when loading is enabled and the URL begins with "http".
		// Anything else gets the default avatar, which also replaces an image left from a recycled
		// row.
		if (isLoadPic && item.getUser().getAvatar().startsWith("http")) {
			loder.get(img, "" + item.getUser().getAvatar());
		}else{
			img.setImageResource(R.mipmap.bg_defaultavatar);
		}
		time_text.setText(item.getEndtime());

		return convertView;
	}
}
