/*
 * Full-screen pager over the image URLs passed in the "srcList" extra, opening at the index given
 * by "srcItem". onCreate builds one page view per URL and stores the URL as that view's tag; the
 * adapter loads the image into it when the page is created. When there are two or more images, a
 * row of dots follows the selected page, and mNum records that page. A tap on an image or the back
 * key returns mNum as the "num" result. A long press opens a bottom dialog whose save action
 * stores the image at the URL that was pressed.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.util.ImageDisplayUtil;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.view.PhotoView;
import com.jalrelix.android.view.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends MyBaseActivity implements
		View.OnClickListener {

	// 项目图片
	private List<View> project_imgs = new ArrayList<View>();
	/**
	 * Index-aligned with project_imgs and, when there are two or more images, with indicator_imgs.
	 */
	private List<String> project_src = new ArrayList<String>();
	private List<ImageView> indicator_imgs = new ArrayList<ImageView>();
	private int currentItem;
	private LinearLayout head_view;
	/**
	 * Page index returned to the caller as the "num" result; set only in onPageSelected.
	 */
	private int mNum = 0;


	// 保存图片的弹窗
	private BottomDialog myPopupWindow;

	
	/**
	 * URL of the image last long-pressed; the dialog's save button reads it.
	 */
	private String saveUrl;
	
	private ImageLoaderRequest loader;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before calling super.onCreate, so it is already in place when the base setup runs.
		super.hasHeadView = false;
		super.onCreate(savedInstanceState);
		loader = ImageLoaderRequest.getImageLoaderRequest();
		ViewPager imgViewPager = (ViewPager) findViewById(R.id.image_view_pager);
		ArrayList<String> srcList = getIntent().getStringArrayListExtra(
				"srcList");
		// Without the extra, the lists stay empty and the pager has no pages.
		if (srcList != null) {
			project_src.addAll(srcList);
		}

		// Also decides which dot starts highlighted in initIndicator.
		currentItem = getIntent().getIntExtra("srcItem", 0);


		for (int i = 0; i < project_src.size(); i++) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_image_item, null);
			project_imgs.add(view);
			PhotoView img = (PhotoView) view.findViewById(R.id.image_item);
			// The URL tag is read both by the long-press handler and by instantiateItem to load
			// the image.
			view.setTag(project_src.get(i));

			img.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View arg0, float arg1, float arg2) {
					finishActivity();
				}
			});
			img.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					showWindow(v, (String) v.getTag());
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		}
		initIndicator();

		imgViewPager.setOnPageChangeListener(new MyListener());
		imgViewPager.setAdapter(new MyAdapter());

		imgViewPager.setCurrentItem(currentItem);
	}

	private void saveImage(String url){
		try {
			// Each save gets a new name of the form Jalrelix<current millis>.jpg.
			String path = "Jalrelix" + System.currentTimeMillis() + ".jpg";
			// Failures are only logged; the user gets no message here.
			loader.saveImage(url,path,0,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private void initIndicator() {
		// With zero or one image no dots are built, so indicator_imgs stays empty.
		if(project_src.size() < 2){
			return;
		}
		ViewGroup group = (ViewGroup) findViewById(R.id.indicator);
		if (group != null) {
			group.removeAllViews();
		}

		for (int i = 0; i < project_src.size(); i++) {

			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					(int) getResources().getDimension(R.dimen.indicator_iamge_size),
					(int) getResources().getDimension(R.dimen.indicator_iamge_size)
					);
			// Margins are raw pixels, 3 on each side, unlike the dimension-based size.
			layoutParams.setMargins(3, 0, 3, 0);
			imageView.setLayoutParams(layoutParams);
			indicator_imgs.add(imageView);
			// 选中当前图片
			if (i == currentItem) {
				indicator_imgs.get(i).setBackgroundResource(
						R.mipmap.banner_dian_focus);
			} else {
				indicator_imgs.get(i).setBackgroundResource(
						R.mipmap.banner_dian_blur);
			}

			group.addView(indicator_imgs.get(i));

		}
	}

	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return project_src.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// getCount equals the list size, so the modulo leaves the position unchanged, e.g. 2 %
			// 5 = 2.
			container.removeView(project_imgs.get(position
					% project_imgs.size()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			try {
				// Page views are prebuilt and reused. Removing the view before adding it keeps it
				// from having two parents, since addView fails on a view that already has one.
				// Errors are logged and the view is still returned.
				position %= project_imgs.size();

				View view = project_imgs.get(position);
				ImageView img = (ImageView) view.findViewById(R.id.image_item);
				img.setTag(view.getTag());
				ImageDisplayUtil.getInstance().getthumbsImageNoLoading((String)view.getTag(),img);

				container.removeView(project_imgs.get(position));
				container.addView(project_imgs.get(position), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return project_imgs.get(position);
		}
	}

	// 监听事件
	private class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {

			for (int i = 0; i < indicator_imgs.size(); i++) {

				indicator_imgs.get(i).setBackgroundResource(
						R.mipmap.banner_dian_blur);
			}
			// Every dot is reset, then the selected one is highlighted; for page 3 of 5, dot 3 is
			// focused and mNum becomes 3.
			indicator_imgs.get(arg0 % indicator_imgs.size()).setBackgroundResource(
					R.mipmap.banner_dian_focus);
			mNum = arg0 % indicator_imgs.size();
			System.out.println("+++++++++" +arg0);
			System.out.println("+++++" + indicator_imgs.size());

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/**
	 * The dialog is built on the first long press and reused afterward; only saveUrl changes on
	 * each call.
	 */
	public void showWindow(View view,String url) {

		this.saveUrl = url;
		if (myPopupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 引入窗口配置文件
			View contentView = inflater.inflate(R.layout.pop_attention, null);

			contentView.findViewById(R.id.takephoto_Btn).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.lineview).setVisibility(View.GONE);
			TextView ok_text = (TextView) contentView
					.findViewById(R.id.ok_text);
			TextView cancel_text = (TextView) contentView
					.findViewById(R.id.cancel_text);
			ok_text.setText(getResources().getString(R.string.save_image));
			ok_text.setOnClickListener(this);
			cancel_text.setOnClickListener(this);
			myPopupWindow = new BottomDialog(this);
			myPopupWindow.setContentView(contentView);
		}

		myPopupWindow.show();

	}

	/**
	 * super.onClick runs after every case, including after finish().
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_btn_text:
			this.finish();
			overridePendingTransition(0, R.anim.pophidden_out_bottom);
			break;
		case R.id.ok_text:
			saveImage(saveUrl);
			myPopupWindow.dismiss();
			break;
		case R.id.cancel_text:
			myPopupWindow.dismiss();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * Sends RESULT_OK with the last selected page index under "num".
	 */
	private void finishActivity() {
		Intent intent = new Intent();
		intent.putExtra("num", mNum);
		setResult(RESULT_OK, intent);
		this.finish();
		overridePendingTransition(0, R.anim.center_out);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.pophidden_out_bottom);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key sets the result and finishes here, then the key is also passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int setLayoutId() {
		return R.layout.fragment_image;
	}
}
