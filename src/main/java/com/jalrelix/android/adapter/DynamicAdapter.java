/*
 * Binds a feed of Dynamic events into list rows: a header with the user's avatar, name, action and
 * time, then a body chosen by the event type, then an optional image strip. A project card is
 * shown for support, success and failure events. Title and description are shown for new and
 * modified projects, and only the update text for progress updates. Images come from the extra's
 * thumbs, or from its images when there are no thumbs. One image is sized by getResizeLayout
 * before loading; several fill up to three fixed slots. Click listeners are rebuilt on every bind,
 * so a recycled row always acts on its current item.
 */
package com.jalrelix.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.UiUtil.ViewHolder;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.bean.pull.Dynamic;
import com.jalrelix.android.bean.pull.ProjectDynamic;
import com.jalrelix.android.fragment.dynamic.PersonalHomepageActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.util.ImageDisplayUtil;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.Tools;

import java.util.List;

public class DynamicAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Activity mContext;
	private Resources res;
	private List<Dynamic> homeList;
	/**
	 * Values of Dynamic.getType() that getView's switch branches on. Types 1, 5 and 6 share the
	 * project card, 2 and 3 show title plus description, and 4 shows only the update content. Any
	 * other value leaves both sections as the recycled row last had them.
	 */
	final int support_project = 1;//支持项目
	final int new_project = 2;//发起新项目
	final int modify_project = 3;//修改项目
	final int update_project = 4;//项目更新进展
	final int project_sucess = 5;//发布完成
	final int project_fail = 6;//筹款失败

	public DynamicAdapter(Activity context, List<Dynamic> list) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		res = mContext.getResources();
		this.homeList = list;
		// The loader comes from ImageLoaderRequest's static accessor and is stored in the field
		// declared below getItemId. getView uses it only for the avatar; post images go through
		// ImageDisplayUtil instead.
		loder = ImageLoaderRequest.getImageLoaderRequest();
	}


	public int getCount() {
		return homeList.size();
	}
	

	public Object getItem(int position) {
		return homeList.get(position);
	}

	/**
	 * The position doubles as the id, so ids follow list order and change whenever homeList is
	 * reordered or trimmed.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	ImageLoaderRequest loder;

	public View getView(int position, View convertView, ViewGroup parent) {

		final Dynamic item = homeList.get(position);

		// Rows are recycled, so every view touched below must be set on every bind or it keeps
		// values from an earlier item.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dynamic_list_item, parent, false);
		}

		// The selector background is reapplied on each bind because the project-card branch
		// replaces it with plain white; without this, a recycled row would stay white for other
		// event types.
		convertView.setBackgroundResource(R.drawable.list_select);

		TextView user_name_text = ViewHolder.get(convertView, R.id.user_name_text);
		TextView action_text = ViewHolder.get(convertView, R.id.action_text);
		TextView time_text = ViewHolder.get(convertView, R.id.time_text);
		TextView project_name_text = ViewHolder.get(convertView, R.id.project_name_text);
		TextView project_des_text = ViewHolder.get(convertView, R.id.project_des_text);
		TextView project_project_name_text = ViewHolder.get(convertView, R.id.project_project_name_text);
		TextView project_money_text = ViewHolder.get(convertView, R.id.project_money_text);
		TextView project_support_text = ViewHolder.get(convertView, R.id.project_support_text);
		TextView project_time_text = ViewHolder.get(convertView, R.id.project_time_text);
		RelativeLayout support_layout = ViewHolder.get(convertView, R.id.support_layout);
		LinearLayout project_layout = ViewHolder.get(convertView, R.id.project_layout);
		LinearLayout image_layout = ViewHolder.get(convertView, R.id.image_layout);

		CircleImageView user_img = ViewHolder.get(convertView, R.id.user_img);
		ImageView project_user_img = ViewHolder.get(convertView, R.id.project_user_img);

		user_name_text.setText("" + item.getUser().getUname());

		// The avatar and the name both open the same profile screen, passing uid and name in the
		// bundle.
		user_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("uid", item.getUser().getUid());
				bundle.putString("name", item.getUser().getUname());
				Intent intent = new Intent(mContext, PersonalHomepageActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		user_name_text.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("uid", item.getUser().getUid());
				bundle.putString("name", item.getUser().getUname());
				Intent intent = new Intent(mContext, PersonalHomepageActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});

		action_text.setText(item.getAct());
		time_text.setText(item.getTimeH());
		loder.get(user_img, item.getUser().getAvatar());

		// The cast requires project_des_text to sit inside a LinearLayout. The same params object
		// is changed in the switch and reapplied after it, so the margin changes take effect.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) project_des_text.getLayoutParams();

		switch (item.getType()){
			case support_project:
			case project_fail:
			case project_sucess:
				// For the project card, the row is made non-focusable and painted white, and
				// support_layout gets its own click listener below.
				convertView.setFocusable(false);
				convertView.setFocusableInTouchMode(false);
				convertView.setBackgroundResource(R.color.white);
				support_layout.setVisibility(View.VISIBLE);
				project_layout.setVisibility(View.GONE);
				// The first thumb is the card's cover. The default image is set otherwise, so a
				// recycled row never shows the previous item's cover.
				if (item.getExtra().getThumbs() != null && item.getExtra().getThumbs().size() > 0){
					ImageDisplayUtil.getInstance().getDynamicImage(item.getExtra().getThumbs().get(0).getSrc(), project_user_img);
				}else {
					project_user_img.setImageResource(R.mipmap.img_default);
				}
				project_time_text.setText(item.getExtra().getEndtime());
				project_money_text.setText(mContext.getString(R.string.has_raised) + item.getExtra().getTotal_money());
				project_support_text.setText(String.format(mContext.getString(R.string.support_count), item.getExtra().getSupport_count()));
				project_project_name_text.setText(item.getExtra().getTitle());

				support_layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Bundle b = new Bundle();
						b.putInt("id", item.getProject_id());
						// The sponsor detail screen opens when SaveUtil.isMy accepts the extra's
						// uid; otherwise the supporter detail screen opens. Both receive the
						// project id under "id".
						if(SaveUtil.getIntance().isMy(item.getExtra().getUid())){
							MyActivityManager.getMyActivityManager().startActivity(
									mContext, ProjectDetailSponsorActivity.class, b);
						}else{
							MyActivityManager.getMyActivityManager().startActivity(
									mContext,ProjectDetailSupporterActivity.class, b);
						}
					}
				});
				break;

			case new_project:
			case modify_project:
				support_layout.setVisibility(View.GONE);
				project_layout.setVisibility(View.VISIBLE);
				project_name_text.setVisibility(View.VISIBLE);
				project_name_text.setText(item.getExtra().getTitle());
				project_des_text.setText(item.getExtra().getDesc());

				// With the title visible, the description gets the smaller top margin. The update
				// branch below uses middle_text_margin_top because the title is hidden there.
				layoutParams.setMargins(0, res.getDimensionPixelOffset(R.dimen.small_text_margin_middle_text_top), 0,
						res.getDimensionPixelOffset(R.dimen.image_margin_middle_text));
				break;

			case update_project:
				support_layout.setVisibility(View.GONE);
				project_layout.setVisibility(View.VISIBLE);
				project_name_text.setVisibility(View.GONE);
				project_des_text.setText(item.getExtra().getContent());
				layoutParams.setMargins(0, res.getDimensionPixelOffset(R.dimen.middle_text_margin_top), 0,
						res.getDimensionPixelOffset(R.dimen.image_margin_middle_text));
				break;

			default:
				break;
		}

		project_des_text.setLayoutParams(layoutParams);

		LinearLayout image_layout_3 = ViewHolder.get(convertView, R.id.image_layout);
		LinearLayout image_layout_1 = ViewHolder.get(convertView, R.id.image_layout_1);
		ImageView image_one = ViewHolder.get(convertView, R.id.image_one);
		ImageView image_1 = ViewHolder.get(convertView, R.id.image1);
		ImageView image_2 = ViewHolder.get(convertView, R.id.image2);
		ImageView image_3 = ViewHolder.get(convertView, R.id.image3);

		List<ProjectDynamic.Thumbs> img_list = null;

		// Thumbs take priority over images; both are lists of ProjectDynamic.Thumbs. An empty list
		// counts as absent, so img_list stays null when neither has entries.
		if (item.getExtra().getThumbs() != null && item.getExtra().getThumbs().size() != 0){
			img_list = item.getExtra().getThumbs();
		}else if (item.getExtra().getImages() != null && item.getExtra().getImages().size() != 0){
			img_list = item.getExtra().getImages();
		}

		// For a single image, the triple strip is hidden, the source URL is stored as image_one's
		// tag, and the view is sized from the image's width and height before the load starts.
		if (img_list != null && img_list.size() == 1){
			image_layout_3.setVisibility(View.GONE);
			int bitmapWidth = (int) img_list.get(0).getW();
			int bitmapHeigth = (int) img_list.get(0).getH();
			image_one.setTag(img_list.get(0).getSrc());
			getResizeLayout(bitmapWidth, bitmapHeigth, image_one);
			image_layout_1.setVisibility(View.VISIBLE);
			ImageDisplayUtil.getInstance().getOnebigImage(img_list.get(0).getSrc(), image_one);
		}else if (img_list != null && img_list.size() > 1){
			image_layout_1.setVisibility(View.GONE);
			image_layout_3.setVisibility(View.VISIBLE);

			// Only indices 0, 1 and 2 have slots; any fourth or later image is skipped.
			for (int i = 0; i < img_list.size(); i++){
				if (i == 0){
					image_1.setVisibility(View.VISIBLE);
					ImageDisplayUtil.getInstance().getImage(img_list.get(i).getSrc(), image_1);
				}else if (i == 1){
					ImageDisplayUtil.getInstance().getImage(img_list.get(i).getSrc(), image_2);
					image_2.setVisibility(View.VISIBLE);
				}else if (i == 2) {
					ImageDisplayUtil.getInstance().getImage(img_list.get(i).getSrc(), image_3);
					image_3.setVisibility(View.VISIBLE);
				}
			}

			// With exactly two images, the third slot is hidden so it does not show a picture left
			// from a recycled row.
			if (img_list.size() < 3){
				image_3.setVisibility(View.GONE);
			}else {
				image_3.setVisibility(View.VISIBLE);
			}
		}else {
			image_layout_3.setVisibility(View.GONE);
			image_layout_1.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 重新绘制大图显示的view
	 */
	public void getResizeLayout(int imgWidth, int imgHeight, View view) {
		// Sizes the view for a single image: pick a target box by orientation, cap the aspect
		// ratio at 3:1, enlarge small images, then scale to fit within 328 by 215 dp.
		L.e("image", "DealImageListener---bitmapW = " + imgWidth + "-----bitmapH = " + imgHeight);

		int bigSize = Tools.dip2px(mContext, 328);
		int smallSize = Tools.dip2px(mContext, 215);

		int viewWidth;
		int viewHeight;

		// Landscape images target a 180x132 dp box; portrait and square images target 110x150 dp.
		// An aspect ratio above 3 is clamped, so 1000x200 is treated as 600x200.
		if (imgWidth > imgHeight) {
			int widthSmall = 180;
			int heightSmall = 132;
			if ((imgWidth / (imgHeight*1.0f)) > 3) {
				imgWidth = imgHeight * 3;
			}

			viewWidth = Tools.dip2px(mContext, widthSmall);
			viewHeight = Tools.dip2px(mContext, heightSmall);
		} else {
			int widthSmall = 110;
			int heightSmall = 150;
			if ((imgHeight / (imgWidth*1.0f)) > 3) {
				imgHeight = imgWidth * 3;
			}

			viewWidth = Tools.dip2px(mContext, widthSmall);
			viewHeight = Tools.dip2px(mContext, heightSmall);
		}

		float scale = 1.0f;// 用于等比例放大缩小

		// 如果小图宽高有一个大于1，就等比例放大小图
		float width_scale = viewWidth / (imgWidth * 1.0f);
		float height_scale = viewHeight / (imgHeight * 1.0f);
		// If the image is smaller than the target box in either dimension, both sides are
		// multiplied by the larger of the two ratios, keeping the aspect ratio.
		if (width_scale > 1 || height_scale > 1) {
			float upScale;
			if (width_scale > height_scale) {
				upScale = width_scale;
			} else {
				upScale = height_scale;
			}
			imgWidth = (int) (imgWidth * upScale);
			imgHeight = (int) (imgHeight * upScale);
		}

		// Example, reading dip2px values as dp: for 600x400, bWidth = 328/600 ≈ 0.547 and bHeight
		// = 215/400 ≈ 0.5375. mScale is bHeight, so scale = 180/600 = 0.3. That is below mScale,
		// so scale becomes 0.5375, and the result is 322 by 215.
		float bWidth = bigSize / (imgWidth * 1.0f);
		float bHeight = smallSize / (imgHeight * 1.0f);

		float mScale = bHeight < bWidth ? bHeight : bWidth;

		if (mScale == bHeight) {
			scale = viewWidth / (imgWidth * 1.0f);
		} else if (mScale == bWidth) {
			scale = viewHeight / (imgHeight * 1.0f);
		}

		// Written as a negation, so a NaN scale also falls back to mScale.
		if (!(scale >= mScale)) {
			scale = mScale;
		}

		// 放大宽高，如果宽高已经超过直接显示的大小，就直接显示
		if (scale <= 1) {
			// Each side is scaled and capped at smallSize in height and bigSize in width. When
			// scale is above 1, the sizes from the upscale step are used unchanged.
			imgHeight = (int) ((imgHeight * scale) < smallSize ? (imgHeight * scale) : smallSize);
			imgWidth = (int) ((imgWidth * scale) < bigSize ? (imgWidth * scale) : bigSize);
		}

		// A new LinearLayout.LayoutParams replaces the view's params, so image_one's parent must
		// accept LinearLayout params.
		view.setLayoutParams(new LinearLayout.LayoutParams(imgWidth, imgHeight));
	}
}
