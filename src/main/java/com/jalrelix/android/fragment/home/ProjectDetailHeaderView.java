/*
 * Builds the header shown above a project's detail list. The layout starts hidden, and setProject
 * fills it with the title, a description with optional contact lines, the funding progress, the
 * owner avatar, a reward list, an endlessly scrolling image pager with dot indicators and a
 * tappable voice clip. Both constructors cast the context to ProjectDetailActivity, and reward
 * clicks and navigation go back through that activity. The listeners share state through fields:
 * mProject and mPayOffList drive both the reward list and the "more" link, while player,
 * isPrepared, playOnPrepared and the handler's message 0 together run the audio countdown. destory
 * tears down the player and the banner bitmaps.
 */
package com.jalrelix.android.fragment.home;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.adapter.PayOffAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.PayOff;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.bean.pull.User;
import com.jalrelix.android.fragment.dynamic.PersonalHomepageActivity;
import com.jalrelix.android.fragment.home.activity.ImageActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailActivity;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProjectDetailHeaderView extends LinearLayout {

	/**
	 * Keys read from the project's custom info map by getUserInfoString; each key with a non-empty
	 * value becomes one labelled line appended to the description.
	 */
	public static final String KEY_CONTACT = "contact";
	public static final String KEY_WEIXIN = "weixin";
	public static final String KEY_WEIBO = "weibo";
	public static final String KEY_EMAIN = "email";

	private ProjectDetailActivity mContext;
	private ViewGroup root;
	private User mUser;
	private Project mProject;
	private TextView project_name_text, project_des_text, textview_line, line_watch_more1, watch_more_text, money_text,
			time_text, suport_count_text, audioText, user_name_text;
	private LinearLayout audioLayout;

	private CircleImageView user_img;
	private FragmentManager mFragmentManager;
	private ProgressBar mProgressBar;
	private boolean first = true;
	private ImageLoaderRequest loder;
	private MediaPlayer player;
	/**
	 * Clip length in whole seconds, rounded to the nearest second and at least 1, set once the
	 * player is prepared; the countdown subtracts the play position from it.
	 */
	private int duration = 0;
	/**
	 * False when the current user owns the project; passed to every PayOffAdapter created here.
	 */
	private boolean isClickable = true;
	private boolean isMy = false;
	private ListView mReturnList;
	/**
	 * One dot per thumbnail, filled only when there are at least two thumbnails.
	 */
	private List<ImageView> indicator_imgs = new ArrayList<ImageView>();
	private ViewPager view_pager;
	/**
	 * Page views the pager reuses; same count as the thumbnails, except with two thumbnails, where
	 * it holds four.
	 */
	private List<View> bannerViews = new ArrayList<View>();
	/**
	 * One inflated view per thumbnail; only its size is read, as the modulus that maps a pager
	 * position to a thumbnail index.
	 */
	private List<View> project_imgs = new ArrayList<View>();
	private MyAdapter adapter;
	private ViewTreeObserver observer;

	private RelativeLayout layout, personLayout;

	private RelativeLayout imageLayout;
	private boolean isSupporterVisible = false;
	private CircleImageView user_img1, user_img2, user_img3, user_img4, user_img5;
	PayOffAdapter mPayOffAdapter;
	private ArrayList<PayOff> mPayOffList;
	/**
	 * Contact text appended to the description; set by getUserInfoString, or reset to empty for a
	 * visitor who has not supported a project that shows its supporters.
	 */
	private String mUserInfoString = "";
	private boolean isHasPayOff = false;
	private List<String> imgList;
	private String uri;
	/**
	 * Set true in onPrepared; until then play only records the request in playOnPrepared, and
	 * onPrepared starts playback itself.
	 */
	private boolean isPrepared = false;
	private boolean playOnPrepared = false;

	public ProjectDetailHeaderView(MyBaseActivity context) {
		super(context);
		// The cast throws ClassCastException if the hosting activity is any other MyBaseActivity.
		mContext = (ProjectDetailActivity) context;
		initView(context);
	}

	public ProjectDetailHeaderView(MyBaseActivity context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (ProjectDetailActivity) context;
		initView(context);
	}

	/**
	 * Removes the children, clears the banner bitmaps, cancels pending countdown ticks and
	 * releases the player. Setting player to null stops the handler from rescheduling, and a later
	 * audio click then builds a new player.
	 */
	public void destory() {
		this.removeAllViews();
		destroyView();
		handler.removeMessages(0);
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void initView(MyBaseActivity activity) {
		mContext = (ProjectDetailActivity) activity;
		loder = ImageLoaderRequest.getImageLoaderRequest();
		LayoutInflater m = LayoutInflater.from(activity);
		// With attachToRoot true, inflate returns the root it was given, so root is this view and
		// hiding it hides the whole header until setProject runs.
		root = (ViewGroup) m.inflate(R.layout.project_detail_header_item, this, true);
		root.setVisibility(View.GONE);
		personLayout = (RelativeLayout) root.findViewById(R.id.person_layout);
		project_name_text = (TextView) root.findViewById(R.id.project_name_text);
		textview_line = (TextView) root.findViewById(R.id.textview_line);
		line_watch_more1 = (TextView) root.findViewById(R.id.line_watch_more1);
		project_des_text = (TextView) root.findViewById(R.id.project_des_text);
		watch_more_text = (TextView) root.findViewById(R.id.watch_more_text);
		user_name_text = (TextView) root.findViewById(R.id.user_name_text);
		money_text = (TextView) root.findViewById(R.id.money_text);
		time_text = (TextView) root.findViewById(R.id.time_text);
		suport_count_text = (TextView) root.findViewById(R.id.suport_count_text);
		audioLayout = (LinearLayout) root.findViewById(R.id.audio_layout);
		audioText = (TextView) root.findViewById(R.id.audio_text);

		user_img1 = (CircleImageView) root.findViewById(R.id.suport_img1);
		user_img = (CircleImageView) root.findViewById(R.id.left_img);
		user_img2 = (CircleImageView) root.findViewById(R.id.suport_img2);
		user_img3 = (CircleImageView) root.findViewById(R.id.suport_img3);
		user_img4 = (CircleImageView) root.findViewById(R.id.suport_img4);
		user_img5 = (CircleImageView) root.findViewById(R.id.suport_img5);
		layout = (RelativeLayout) root.findViewById(R.id.support_layout);
		imageLayout = (RelativeLayout) root.findViewById(R.id.image_layout);

		mReturnList = (ListView) root.findViewById(R.id.return_list);
		// Reward clicks stop with a tip when the project has ended, in success or failure, or when
		// a reward with an id other than -1 has no places left. A reward with id -1 skips the
		// stock check. The position indexes mPayOffList directly, the same list the adapter is
		// built from, and mProject is read at click time.
		mReturnList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PayOff mPayOff = mPayOffList.get(position);

				if (mProject.getStatus() == ProjectDetailActivity.PROJECT_SUCCESS || mProject.getStatus() == ProjectDetailActivity.PROJECT_FAIL) {
					String defeat = mContext.getString(R.string.payoff_crowd_stop);
					CommonTipsDialog.showDialog(mContext, defeat, R.mipmap.icon_cancel);
					return;
				}
				if (mPayOff.getProject_payoff_id() != -1 && mPayOff.getRealLeft() == 0) {

					String defeat = mContext.getString(R.string.payoff_no_left);
					CommonTipsDialog.showDialog(mContext, defeat, R.mipmap.icon_cancel);
					return;
				}

				mContext.onPayOffClicked(mPayOff);
			}
		});

	}

	/**
	 * Recomputes ownership and pushes the result into an existing adapter; mProject must already
	 * be set by setProject or this throws.
	 */
	public void updateHeadViewStatus() {
		if (mReturnList == null) {
			return;
		}
		isMy = SaveUtil.getIntance().isMy(mProject.getUid());
		if (isMy) {
			isClickable = false;
			mReturnList.setEnabled(false);
		} else {
			isClickable = true;
		}
		if (mPayOffAdapter != null) {
			mPayOffAdapter.setIsClickable(isClickable);
			mPayOffAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Fills every part of the header from the project. A null project still makes the header
	 * visible, but nothing is filled.
	 */
	public void setProject(final Project mProject) {
		this.mProject = mProject;
		root.setVisibility(View.VISIBLE);
		if (mProject != null) {
			mUser = mProject.getUser();
			isMy = SaveUtil.getIntance().isMy(mProject.getUid());
			if (isMy) {
				isClickable = false;
				mReturnList.setEnabled(false);
			} else {
				isClickable = true;
			}
			isSupporterVisible = mProject.getSupporter_visible() == 1;
			mPayOffList = mProject.getPayoff();
			// Stays true once set; it decides which divider lines the "more" click shows.
			if (mPayOffList != null && mPayOffList.size() > 0) {
				isHasPayOff = true;
			}
			// The owner, or anyone viewing a project that hides its supporters, always sees the
			// contact lines; otherwise they are shown only when getSupportStatus is 1. Only the
			// field set inside getUserInfoString is used later, not its return value.
			if (!isMy && isSupporterVisible) {
				if (mProject.getSupportStatus() == 1) {
					getUserInfoString(mProject.getCustom_info());
				} else {
					mUserInfoString = "";
				}
			} else {

				getUserInfoString(mProject.getCustom_info());
			}

			mProgressBar = (ProgressBar) root.findViewById(R.id.progressBar);
			// Integer percentage, e.g. total 350 and target 1000 give 35000 / 1000 = 35; a target
			// of 0 throws ArithmeticException.
			int progress = mProject.getTotal_money() * 100 / mProject.getTarget_money();
			mProgressBar.setProgress(progress);
			personLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("uid", mProject.getUser().getUid());
					bundle.putString("name", mProject.getUser().getUname());
					mContext.startActivity(mContext, PersonalHomepageActivity.class, bundle);
				}
			});
			// Expands the description to unlimited lines, hides the link, switches the divider
			// lines, then builds the reward adapter and shows the list.
			watch_more_text.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					project_des_text.setMaxLines(Integer.MAX_VALUE);
					watch_more_text.setVisibility(View.GONE);
					if (isHasPayOff) {
						textview_line.setVisibility(View.VISIBLE);
						line_watch_more1.setVisibility(View.VISIBLE);
						findViewById(R.id.line_watch_more).setVisibility(View.GONE);

					} else {
						textview_line.setVisibility(View.GONE);
						line_watch_more1.setVisibility(View.GONE);
					}

					if (mPayOffList != null && mPayOffList.size() > 0) {
						mPayOffAdapter = new PayOffAdapter(mContext, mPayOffList);
						mPayOffAdapter.setFromDetail(true);
						mPayOffAdapter.setIsClickable(isClickable);
						mReturnList.setAdapter(mPayOffAdapter);
						// Fixes the list height to the sum of its rows, so all rewards show at
						// once instead of the list scrolling inside itself.
						setListViewHeightBasedOnChildren(mReturnList);
						mReturnList.setVisibility(View.VISIBLE);
						root.findViewById(R.id.line_text_listview).setVisibility(View.VISIBLE);
					}

				}
			});

			// The pager and dots are built only when thumbnails exist; otherwise the whole image
			// area is hidden.
			if (mProject.getThumbs() != null && mProject.getThumbs().size() > 0) {
				imageLayout.setVisibility(View.VISIBLE);
				initIndicator();
				setProjectImage();
			} else {
				imageLayout.setVisibility(View.GONE);
			}

			loder.get(user_img, mProject.getUser().getAvatar());

			project_name_text.setText(mProject.getTitle());
			project_des_text.setText(mProject.getDesc() + mUserInfoString);

			// An adapter exists only after an earlier "more" click, so a repeated setProject
			// rebuilds the reward list straight away and keeps the "more" link hidden.
			if (mPayOffAdapter != null) {
				mPayOffAdapter = new PayOffAdapter(mContext, mPayOffList);
				mPayOffAdapter.setFromDetail(true);
				mPayOffAdapter.setIsClickable(isClickable);
				mReturnList.setAdapter(mPayOffAdapter);
				setListViewHeightBasedOnChildren(mReturnList);
				mReturnList.setVisibility(View.VISIBLE);
				root.findViewById(R.id.line_text_listview).setVisibility(View.VISIBLE);
				setListViewHeightBasedOnChildren(mReturnList);

				watch_more_text.setVisibility(View.GONE);
			} else {
				// getLineCount is only valid after layout, so the check is posted. The link stays
				// only when the text is longer than three lines or rewards exist, because the link
				// is also what reveals the reward list.
				project_des_text.post(new Runnable() {

					@Override
					public void run() {

						if (project_des_text.getLineCount() <= 3 && (mPayOffList == null || mPayOffList.size() <= 0)) {
							watch_more_text.setVisibility(View.GONE);
						} else {
							watch_more_text.setVisibility(View.VISIBLE);
						}
					}
				});
			}

			user_name_text.setText(mProject.getUser().getUname());
			// Shows raw integer amounts, e.g. "￥350/1000".
			money_text.setText("￥" + mProject.getTotal_money() + "/" + mProject.getTarget_money());
			time_text.setText(mProject.getEndtime());
			suport_count_text.setText(String.valueOf(mProject.getSupport_count()));

			// Each call with an audio URL prepares a new player, releasing any previous one inside
			// initMediaPlayer.
			if (StringUtils.isEmpty(mProject.getAudio_url())) {
				audioLayout.setVisibility(View.GONE);
			} else {
				audioLayout.setVisibility(View.VISIBLE);
				initMediaPlayer(mProject.getAudio_url());
				audioLayout.setOnClickListener(audioListener);
			}
		}
	}

	/**
	 * Builds a string that starts with "\n" and adds "\n" + label + value for each filled key,
	 * e.g. contact and email give "\n\n<contact label><contact>\n<email label><email>". A null map
	 * returns "" early and leaves mUserInfoString unchanged.
	 */
	private String getUserInfoString(Map<String, String> map)
	{
		if (map == null) {
			return "";
		}

		StringBuilder mStringBuilder = new StringBuilder();
		mStringBuilder.append("\n");

		if (!StringUtils.isEmpty(map.get(KEY_CONTACT))) {
			mStringBuilder.append("\n").append(mContext.getString(R.string.contact)).append(map.get(KEY_CONTACT));
		}
		if (!StringUtils.isEmpty(map.get(KEY_WEIXIN))) {
			mStringBuilder.append("\n").append(mContext.getString(R.string.weixin)).append(map.get(KEY_WEIXIN));
		}
		if (!StringUtils.isEmpty(map.get(KEY_WEIBO))) {
			mStringBuilder.append("\n").append(mContext.getString(R.string.weibo)).append(map.get(KEY_WEIBO));
		}
		if (!StringUtils.isEmpty(map.get(KEY_EMAIN))) {
			mStringBuilder.append("\n").append(mContext.getString(R.string.email)).append(map.get(KEY_EMAIN));
		}

		if (StringUtils.isEmpty(mStringBuilder.toString())) {
			return "";
		}
		mUserInfoString = mStringBuilder.toString();
		return mStringBuilder.toString();
	}

	/**
	 * Each row is measured with both measure specs at 0, which is UNSPECIFIED, so each row reports
	 * its natural height. The adapter must be a PayOffAdapter, or the cast throws.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		PayOffAdapter listAdapter = (PayOffAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	/**
	 * Drops each banner image's bitmap; every page view must contain image_item.
	 */
	public void destroyView() {
		for (int i = 0; i < bannerViews.size(); i++) {
			View view = bannerViews.get(i);
			ImageView image_item = (ImageView) view.findViewById(R.id.image_item);
			image_item.setImageBitmap(null);
		}
	}

	/**
	 * Saves the URI so a click can rebuild the player, releases any old player, cancels ticks and
	 * resets both flags before preparing asynchronously. If setDataSource throws, the error text
	 * is shown and the new player is never prepared, so later play requests only set
	 * playOnPrepared.
	 */
	private void initMediaPlayer(String uri) {

		this.uri = uri;
		try {
			if (player != null) {
				player.release();
			}
			handler.removeMessages(0);
			isPrepared = false;
			playOnPrepared = false;
			player = new MediaPlayer();

			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {

					if (player != null) {
						// Rounds to the nearest second: 2600 ms gives 2, and the remainder 600 >
						// 500 adds 1 to make 3. 300 ms gives 0 and is clamped to 1, and a
						// remainder of exactly 500 rounds down.
						duration = player.getDuration() / 1000;
						if (player.getDuration() % 1000 > 500)
							duration++;
						if (duration < 1) {
							duration = 1;
						}
						audioText.setText(duration + " ''");
						isPrepared = true;
						if (playOnPrepared) {
							playOnPrepared = false;
							play();
						}
					}
				}
			});
			player.setDataSource(mContext, Uri.parse(uri));
			player.prepareAsync();
		} catch (IOException e) {
			audioText.setText(mContext.getResources().getString(R.string.audio_error));
			e.printStackTrace();
		}
	}

	/**
	 * Rewinds and pauses instead of stopping, so the player stays prepared and can replay without
	 * preparing again.
	 */
	public void stopAudio() {
		if (player != null && player.isPlaying()) {
			player.seekTo(0);
			player.pause();
			audioText.setText(duration + " ''");
			handler.removeMessages(0);
		}
	}

	/**
	 * Toggles playback: a playing clip is rewound, paused and its label reset to the full length;
	 * otherwise playback starts.
	 */
	OnClickListener audioListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (player != null) {
				if (player.isPlaying()) {
					player.seekTo(0);
					player.pause();
					audioText.setText(duration + " ''");
					handler.removeMessages(0);
				} else {
					play();
				}
			} else {
				// player is null only after stop() or destory() has released it, so a new one is built from the
				// saved uri.
				initMediaPlayer(uri);
				play();
			}
		}
	};

	/**
	 * Defers until prepared. The completion listener is set on each play; it resets the label to
	 * the full length and ends the countdown. Sending message 0 right away starts the ticks.
	 */
	private void play() {
		if (player != null) {
			if (!isPrepared) {
				playOnPrepared = true;
				return;
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					audioText.setText(duration + " ''");
					handler.removeMessages(0);
				}
			});
			player.start();
			handler.sendEmptyMessage(0);
		}
	}

	private void stop() {
		player.stop();
		player.release();
		player = null;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this view. Each
	 * message 0 reschedules itself 100 ms later while a player exists and shows the remaining
	 * seconds, e.g. duration 30 and position 12400 ms give 30 - 12 = 18. The loop ends when
	 * removeMessages(0) runs or the player is null.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (player != null) {
				handler.sendEmptyMessageDelayed(0, 100);
				int progress = duration - player.getCurrentPosition() / 1000;
				audioText.setText(progress + " ''");
			}

		}

	};

	/**
	 * Shows up to five supporter avatars in order and ignores any further entries; a null or empty
	 * list hides the row. Slots past the list's size are not touched here.
	 */
	public void setUserImg(List<String> imgList) {
		if (imgList != null && imgList.size() > 0) {
			layout.setVisibility(View.VISIBLE);
			for (int i = 0; i < imgList.size(); i++) {

				switch (i) {
				case 0:
					user_img1.setVisibility(View.VISIBLE);
					loder.get(user_img1, imgList.get(i));
					break;

				case 1:
					user_img2.setVisibility(View.VISIBLE);
					loder.get(user_img2, imgList.get(i));
					break;
				case 2:
					user_img3.setVisibility(View.VISIBLE);
					loder.get(user_img3, imgList.get(i));
					break;
				case 3:
					user_img4.setVisibility(View.VISIBLE);
					loder.get(user_img4, imgList.get(i));
					break;
				case 4:
					user_img5.setVisibility(View.VISIBLE);
					loder.get(user_img5, imgList.get(i));
					break;

				default:
					break;
				}

			}
		} else {
			layout.setVisibility(View.GONE);
		}

	}

	/**
	 * Rebuilds both view lists and sets a fresh adapter. With several images the pager starts at
	 * size * 10 so it can be swiped backwards, e.g. 3 images start at 30 and 30 % 3 = 0 shows the
	 * first image; 2 images start at 20, which is view 20 % 4 = 0 and image 20 % 2 = 0.
	 */
	private void setProjectImage() {
		view_pager = (ViewPager) root.findViewById(R.id.view_pager);
		int size = mProject.getThumbs().size();
		if (project_imgs.size() > 0) {
			project_imgs.clear();
		}
		bannerViews.clear();
		for (int i = 0; i < mProject.getThumbs().size(); i++) {
			project_imgs.add(LayoutInflater.from(mContext).inflate(R.layout.image_item, null));
			bannerViews.add(LayoutInflater.from(mContext).inflate(R.layout.image_item, null));
		}
		// With exactly two images, two more pages are added to bannerViews, giving four.
		// Neighbouring pages at positions like 20, 21, 22 then never share one view object.
		if (mProject.getThumbs().size() == 2) {
			for (int i = 0; i < mProject.getThumbs().size(); i++) {
				bannerViews.add(LayoutInflater.from(mContext).inflate(R.layout.image_item, null));
			}
		}
		view_pager.setOnPageChangeListener(new MyListener());
		adapter = new MyAdapter();
		view_pager.setAdapter(adapter);
		// A single image gives a one-page pager at position 0.
		if (size == 0 || size == 1) {
			item = 0;
			view_pager.setCurrentItem(item);
		} else {
			item = size * 10;
			view_pager.setCurrentItem(item);
		}

	}

	/**
	 * Fewer than two images get no dots. Otherwise one dot per image is added, with the first
	 * shown focused and margins of 3 raw pixels.
	 */
	private void initIndicator() {
		if (mProject.getThumbs().size() < 2) {
			return;
		}
		ViewGroup group = (ViewGroup) findViewById(R.id.indicator);
		if (group != null) {
			group.removeAllViews();
		}
		indicator_imgs.clear();

		for (int i = 0; i < mProject.getThumbs().size(); i++) {

			ImageView image = new ImageView(mContext);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					(int) getResources().getDimension(R.dimen.indicator_iamge_size),
					(int) getResources().getDimension(R.dimen.indicator_iamge_size));
			mLayoutParams.setMargins(3, 0, 3, 0);
			image.setLayoutParams(mLayoutParams);

			indicator_imgs.add(image);
			if (i == 0) {
				indicator_imgs.get(i).setBackgroundResource(R.mipmap.banner_dian_focus);
			} else {
				indicator_imgs.get(i).setBackgroundResource(R.mipmap.banner_dian_blur);
			}
			group.addView(indicator_imgs.get(i));
		}

	}

	private class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Maps the endless position onto the dots, e.g. position 31 with 3 dots focuses dot 1.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int j = 0; j < indicator_imgs.size(); j++) {
				indicator_imgs.get(j).setBackgroundResource(R.mipmap.banner_dian_blur);
			}
			indicator_imgs.get(position % indicator_imgs.size()).setBackgroundResource(R.mipmap.banner_dian_focus);
		}

	}

	/**
	 * Starting page set by setProjectImage; the adapter methods declare their own local item.
	 */
	int item = 0;

	private class MyAdapter extends PagerAdapter {

		public MyAdapter() {
			super();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Integer.MAX_VALUE lets the pager be swiped almost without end, and every position is
		 * mapped back with a modulus.
		 */
		@Override
		public int getCount() {
			// With two or more pages the pager scrolls endlessly
			if (bannerViews.size() == 0 || bannerViews.size() == 1) {
				return bannerViews.size();
			} else {
				return Integer.MAX_VALUE;
			}

		}

		/**
		 * Leaves the page in the container; instantiateItem detaches a reused view before adding
		 * it again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (bannerViews.size() > 0) {
				int item = position % bannerViews.size();
				if (bannerViews.size() == 2) {

				} else if (bannerViews.size() == 3) {

				}

			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view slot comes from bannerViews but the image URL from project_imgs, whose
			// size equals the image count. With two images, position 23 uses view 3 and image 1.
			int item = position % bannerViews.size();
			View view = bannerViews.get(item);
			ImageView image_item = (ImageView) view.findViewById(R.id.image_item);
			// The tag holds the thumbnail index that the touch handler passes to ImageActivity.
			image_item.setTag(position % project_imgs.size());

			loder.get(image_item, mProject.getThumbs().get(position % project_imgs.size()), 3);
			// Setting a click listener makes the image clickable, so it keeps receiving the touch
			// sequence through ACTION_UP.
			image_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			// On ACTION_UP opens ImageActivity with the full thumbnail list and the tapped index;
			// returning false lets the event go on to the view's own handling. The cast needs
			// getThumbs to return an ArrayList at runtime.
			image_item.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						Bundle mBundle = new Bundle();

						mBundle.putStringArrayList("srcList", (ArrayList<String>) mProject.getThumbs());

						mBundle.putInt("srcItem", (Integer) v.getTag());
						mContext.startActivity(mContext, ImageActivity.class, mBundle);

					}
					return false;
				}
			});

			if (bannerViews.size() > 0) {
				try {
					// The same view object can be requested again while still attached, and
					// addView throws IllegalStateException for a view that already has a parent,
					// so it is detached first.
					ViewParent vp = view.getParent();
					if (vp != null) {
						ViewGroup parent = (ViewGroup) vp;
						parent.removeView(view);
					}

					container.addView(bannerViews.get(item));
				} catch (Exception e) {
					e.printStackTrace();
				}

				return bannerViews.get(item);
			} else {
				return null;
			}
		}
	}
}
