/*
 * Fills a project detail header, for the supporter side, from a Project. It shows a progress ring
 * with its percentage, the title, the owner, the money totals, count badges on the update and
 * payoff rows, a certification row, a looping image pager and an optional voice clip. The header
 * stays hidden until setProject supplies data, and every widget reference is resolved once in
 * initView. Audio state is shared by player, prepared and playWhenPrepared: initMediaPlayer
 * prepares the clip asynchronously, play waits for onPrepared before starting, and the handler
 * polls the position every 100 ms to animate the play icon until playback is paused, completes or
 * is destroyed. Row clicks stop the audio first and then hand navigation to the hosting
 * ProjectDetailActivity.
 */
package com.jalrelix.android.fragment.detail;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.adapter.PayOffAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.bean.pull.User;
import com.jalrelix.android.commonview.TantuCommomView;
import com.jalrelix.android.fragment.home.activity.ImageActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailsConfirmActivity;
import com.jalrelix.android.fragment.home.newhome.ViewPagerImgAdapter;
import com.jalrelix.android.util.ImageDisplayUtil;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.view.RoundProgressBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Header that inflates its content into itself; the host context must be a ProjectDetailActivity,
 * because every constructor casts it to one.
 */
public class ProjectDetailSupporterHeaderView extends LinearLayout{
	private ProjectDetailActivity mContext;
	private ViewGroup root;
	private CircleImageView user_img;
	private RelativeLayout personLayout;
	private TextView project_name_text;
	private TextView project_des_text;
	private LinearLayout project_des_layout;

	private TextView user_name_text;
	private TextView time_text;
	private TextView suport_count_text;
	private TextView crowd_money_text;
	private TextView target_money_text;
	private RelativeLayout audioLayout;
	private RelativeLayout imageLayout;
	private TextView audioText;
	private ImageView audioImage;
	private ViewPager view_pager;
	private List<String> imgList;

	private boolean first = true;
	private FragmentManager mFragmentManager;
	TantuCommomView detailRepayItem;
	TantuCommomView detailUpdateItem;
	TantuCommomView confirmed_data;
	private Project mProject;
	private ImageLoaderRequest loder;

	private int duration = 0;
	private boolean isClickable = true;
	private boolean isMy = false;
	private List<ImageView> indicator_imgs = new ArrayList<>();

	private List<View> bannerViews = new ArrayList<View>();
	private List<View> project_imgs = new ArrayList<View>();
	private RoundProgressBar mProgressBar;
	private TextView mProgressText;
	private ImageView mAuthentication;

	private User mUser;

	private ViewTreeObserver observer;

	public ProjectDetailSupporterHeaderView(MyBaseActivity context, AttributeSet attrs) {
		super(context, attrs);
		mContext = (ProjectDetailActivity) context;
		initView(context);
	}

	public ProjectDetailSupporterHeaderView(MyBaseActivity context) {
		super(context);
		mContext = (ProjectDetailActivity) context;
		initView(context);
	}

	private void initView(final MyBaseActivity context) {
		mContext = (ProjectDetailActivity) context;
		this.loder = ImageLoaderRequest.getImageLoaderRequest();
		// Inflating with attachToRoot true adds the layout as a child and returns this view, so
		// root is this header; hiding it keeps an empty header out of sight until setProject runs.
		root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.project_detail_header_supporter_item, this, true);

		root.setVisibility(View.GONE);

		this.personLayout = (RelativeLayout) root.findViewById(R.id.person_layout);
		this.project_name_text = (TextView) root.findViewById(R.id.project_name_text);
		this.project_des_text = (TextView) root.findViewById(R.id.project_des_text);
		this.project_des_layout = (LinearLayout) root.findViewById(R.id.project_des_layout);
		this.user_name_text = (TextView) root.findViewById(R.id.user_name_text);
		this.crowd_money_text = (TextView) root.findViewById(R.id.crowd_money_text);
		this.target_money_text = (TextView) root.findViewById(R.id.target_money_text);
		this.time_text = (TextView) root.findViewById(R.id.time_text);
		this.suport_count_text = (TextView) root.findViewById(R.id.suport_count_text);
		this.audioLayout = (RelativeLayout) root.findViewById(R.id.audio_layout);
		this.audioText = (TextView) root.findViewById(R.id.audio_text);
		this.audioImage = (ImageView) root.findViewById(R.id.audio_img);
		this.view_pager = (ViewPager) root.findViewById(R.id.view_pager);
		this.mProgressBar = (RoundProgressBar) root.findViewById(R.id.progressBar);
		this.mProgressText = (TextView) root.findViewById(R.id.progressBar_text);
		this.user_img = (CircleImageView) root.findViewById(R.id.left_img);
		this.imageLayout = (RelativeLayout) root.findViewById(R.id.image_layout);
		this.detailRepayItem = (TantuCommomView) root.findViewById(R.id.detail_repay_item);
		this.detailUpdateItem = (TantuCommomView) root.findViewById(R.id.detail_update_item);
		this.confirmed_data = (TantuCommomView) root.findViewById(R.id.confirmed_data);
		mAuthentication = (ImageView) root.findViewById(R.id.details_authentication);

		// Left labels lose their padding, while the right icon text keeps only the shared
		// right-hand margin dimension.
		detailRepayItem.getLeftTextView().setPadding(0, 0, 0, 0);
		detailUpdateItem.getLeftTextView().setPadding(0, 0, 0, 0);
		confirmed_data.getLeftTextView().setPadding(0, 0, 0, 0);
		detailRepayItem.getRightTextViewWithIcon().setPadding(0, 0, mContext.getResources().getDimensionPixelOffset(R.dimen.detail_tantuview_margin_left_right), 0);
		detailUpdateItem.getRightTextViewWithIcon().setPadding(0, 0, mContext.getResources().getDimensionPixelOffset(R.dimen.detail_tantuview_margin_left_right), 0);
		confirmed_data.getRightTextViewWithIcon().setPadding(0, 0, mContext.getResources().getDimensionPixelOffset(R.dimen.detail_tantuview_margin_left_right), 0);
		// Count bubbles are enabled only for the update and repay rows; the certification row
		// shows category text instead.
		detailRepayItem.getRightNumTextView().setVisibility(VISIBLE);
		detailUpdateItem.getRightNumTextView().setVisibility(VISIBLE);

		// One shared listener routes by view id, so any new clickable view needs a case in
		// detailItemClick or it falls into default and does nothing.
		detailRepayItem.setOnClickListener(detailItemClick);
		detailUpdateItem.setOnClickListener(detailItemClick);
		confirmed_data.setOnClickListener(detailItemClick);
		personLayout.setOnClickListener(detailItemClick);
		project_des_layout.setOnClickListener(detailItemClick);
		user_img.setOnClickListener(detailItemClick);
		user_name_text.setOnClickListener(detailItemClick);
	}

	public void setProject(Project object) {
		mProject = object;
		// The header becomes visible even when object is null, and in that case the widgets keep
		// their inflated contents.
		root.setVisibility(View.VISIBLE);
		if (mProject != null) {
			mUser = mProject.getUser();
			mProgressBar.setProgress(mProject.getCompleteness());

			// The label is capped but the ring gets the raw value, e.g. 135 shows 100%+ and 80
			// shows 80%.
			if (mProject.getCompleteness() > 100) {
				mProgressText.setText("100%+");
			} else {
				mProgressText.setText(mProject.getCompleteness() + "%");
			}
			// Checks null before size, so a project with a null or empty thumbnail list hides the
			// pager area and instead pads the title down from the top.
			if (mProject.getThumbs() != null && mProject.getThumbs().size()>0) {
				imageLayout.setVisibility(VISIBLE);
				setProjectImage();
			} else {
				imageLayout.setVisibility(GONE);
				// 没有图片时给名字加上顶部间距
				project_name_text.setPadding(project_name_text.getPaddingLeft(),
						mContext.getResources().getDimensionPixelOffset(R.dimen.header_margin_top), project_name_text.getPaddingLeft(),

						project_name_text.getPaddingLeft());
			}

			ImageDisplayUtil.getInstance().getthumbsImageNoLoading(mProject.getUser().getAvatar(), user_img);
			this.project_name_text.setText(mProject.getTitle());
			this.project_des_text.setText(mProject.getBrief_description());
			this.user_name_text.setText(mProject.getUser().getUname());

			// Values 1 and 2 pick the personal or group badge; any other value leaves whatever
			// image the badge already had, including one set by an earlier call.
			if(mProject.getUser().getIs_cert() == 1){
				mAuthentication.setImageResource(R.mipmap.img_other_personal);
			}
			if(mProject.getUser().getIs_cert() == 2){
				mAuthentication.setImageResource(R.mipmap.img_other_group);
			}
			this.crowd_money_text.setText(mContext.getString(R.string.money_units) + mProject.getTotal_money());
			this.target_money_text.setText(mContext.getString(R.string.target_money) + mProject.getTarget_money() + mContext.getString(R.string.money));
			this.time_text.setText(mProject.getEndtime());
			this.suport_count_text.setText(mProject.getSupport_count()+"人支持");

			// The update bubble is red only when getUpdate_notify is positive, while the payoff
			// bubble always uses the gray style because it passes 0.
			updateTantuView(detailUpdateItem, mProject.getUpdate_cnt(), mProject.getUpdate_notify());
			// The payoff row and its divider line are shown or hidden together; the same pairing
			// applies to the certification row below.
			if (mProject.getPayoff_cnt() > 0) {
				detailRepayItem.setVisibility(VISIBLE);
				updateTantuView(detailRepayItem, mProject.getPayoff_cnt(), 0);
				findViewById(R.id.detail_repay_item_line).setVisibility(VISIBLE);
			} else {
				detailRepayItem.setVisibility(GONE);
				findViewById(R.id.detail_repay_item_line).setVisibility(GONE);
			}

			// 有分类时显示认证资料项
			if (mProject.getCategory_id() > 0) {
				confirmed_data.setVisibility(VISIBLE);
				confirmed_data.setRightText(mProject.getCategory_h());

				findViewById(R.id.confirm_line).setVisibility(VISIBLE);
			} else {
				confirmed_data.setVisibility(GONE);
				findViewById(R.id.confirm_line).setVisibility(GONE);
			}

			// The voice row appears only for a non-empty audio URL, and preparation starts right
			// away so the duration label can be filled before any tap.
			if (StringUtils.isEmpty(mProject.getAudio_url())) {
				audioLayout.setVisibility(GONE);
			} else {
				audioLayout.setVisibility(VISIBLE);
				initMediaPlayer(mProject.getAudio_url());
				audioLayout.setOnClickListener(audioListener);
			}

		}
	}

	/**
	 * 动态设置小红点颜色
	 * 
	 * @param mTantuView
	 * @param count
	 * @param rednomber
	 */
	private void updateTantuView(TantuCommomView mTantuView, int count, int rednomber) {
		// 红点显示
		if (count > 9) {
			// Counts of 10 and up use the wider _100 backgrounds, and counts above 99 are capped,
			// e.g. 150 shows 99+, 42 shows 42, and 7 shows 7 on the small circle.
			if (count > 99) {
				mTantuView.getRightNumTextView().setText("99+");
			} else {
				mTantuView.getRightNumTextView().setText(String.valueOf(count));
			}

			if (rednomber > 0) {
				mTantuView.getRightNumTextView().setBackgroundResource(R.drawable.bg_red_circle_100);
			} else {
				mTantuView.getRightNumTextView().setBackgroundResource(R.drawable.bg_gray_circle_100);
			}
		} else {
			mTantuView.getRightNumTextView().setText(String.valueOf(count));
			if (rednomber > 0) {
				mTantuView.getRightNumTextView().setBackgroundResource(R.drawable.bg_red_circle);
			} else {
				mTantuView.getRightNumTextView().setBackgroundResource(R.drawable.bg_gray_circle);
			}
		}
	}

	/**
	 * 动态改变ListView的高度
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Sums each row's unconstrained measured height and sets it as the list height, so the
		// list shows every row without scrolling; e.g. rows of 80, 80 and 120 px give 280 px, with
		// dividers and padding not added. The adapter must be a PayOffAdapter or the cast throws.
		PayOffAdapter adapter = (PayOffAdapter) listView.getAdapter();
		if (adapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {

			// Passing a null convertView makes the adapter build a fresh row only for measuring.
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();

		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;

		listView.setLayoutParams(params);
	}

	/**
	 * 销毁轮播图
	 */
	public void destroyView() {
		// Clears bitmaps from every banner page, including the wrap-around copies.
		for (int i = 0; i < bannerViews.size(); i++) {
			ImageView img = (ImageView) bannerViews.get(i).findViewById(R.id.image_item);
			img.setImageBitmap(null);
		}
		// Removing message 0 ends the icon loop before release, and resetting the flags means a
		// later tap goes through initMediaPlayer again, since player is then null.
		if (player != null) {
			handler.removeMessages(0);
			player.release();
			player = null;
			prepared = false;
			playWhenPrepared = false;
		}
	}

	/** 语音文件的地址 */
	private String uri;

	private void initMediaPlayer(String uri) {
		// The URL is kept so that a tap after destroyView can rebuild the player.
		this.uri = uri;
		// Any previous player is released and its icon loop cancelled before a new one replaces
		// it.
		if (player != null) {
			handler.removeMessages(0);
			player.release();
		}
		prepared = false;
		playWhenPrepared = false;
		try {
			player = new MediaPlayer();
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					if (player != null) {
						// Rounds milliseconds to whole seconds, counting only remainders above 500
						// upward: 2600 ms gives 3, 2500 gives 2, 2400 gives 2, and anything under
						// a second shows 1.
						duration = player.getDuration() / 1000;
						if (player.getDuration() % 1000 > 500)
							duration += 1;
						if (duration < 1)
							duration = 1;
						audioText.setText(duration + " ''");
						prepared = true;
						// A tap made before preparation finished set this flag, so playback starts
						// here instead.
						if (playWhenPrepared) {
							playWhenPrepared = false;
							play();
						}
					}
				}
			});
			player.setDataSource(mContext, Uri.parse(uri));
			// Returns immediately; the duration label and the prepared flag are set later in
			// onPrepared.
			player.prepareAsync();
		} catch (IOException e) {
			// After a failed setDataSource the player stays non-null but never prepared, so a tap
			// only sets playWhenPrepared.
			audioText.setText(mContext.getResources().getString(R.string.audio_error));
			e.printStackTrace();
		}
	}

	OnClickListener audioListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (player != null) {
				// Tapping during playback acts as stop: it rewinds, pauses, restores the
				// full-duration label and the static icon, and ends the animation loop.
				if (player.isPlaying()) {
					player.seekTo(0);
					player.pause();
					audioText.setText(duration + " ''");
					audioImage.setImageResource(R.mipmap.ico_play3);
					handler.removeMessages(0);
				} else {
					play();
				}

			} else {
				// Player is null only after destroyView; it is rebuilt here, and play just queues
				// playback until onPrepared.
				initMediaPlayer(uri);
				play();
			}

		}
	};

	/**
	 * 停止语音
	 */
	public void stopAudio() {
		// Does nothing when idle, so the row click handler can call it without checking first.
		if (player != null && player.isPlaying()) {
			player.seekTo(0);
			player.pause();
			audioText.setText(duration + " ''");
			audioImage.setImageResource(R.mipmap.ico_play3);
			handler.removeMessages(0);
		}
	}

	private MediaPlayer player;
	private boolean prepared = false;
	private boolean playWhenPrepared = false;

	private void play() {
		if (player != null) {
			// Unprepared players only record the request; onPrepared calls play again once ready.
			if (!prepared) {
				playWhenPrepared = true;
				return;
			}
			// The completion listener restores the idle label and icon and stops polling; it is
			// set again on every play.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					audioText.setText(duration + " ''");
					audioImage.setImageResource(R.mipmap.ico_play3);
					handler.removeMessages(0);
				}
			});
			player.start();
			// Starts the icon animation loop, which reposts itself until message 0 is removed.
			handler.sendEmptyMessage(0);
		}
	}

	@SuppressWarnings("unused")
	private void stop() {

		player.stop();
		player.release();
		player = null;
	}

	/**
	 * Message 0 reposts itself every 100 ms while a player exists and cycles three icons by
	 * elapsed whole seconds, e.g. at 4 s, 4 % 3 = 1 picks ico_play2; only removeMessages(0) or a
	 * null player ends the loop.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (player != null) {
				handler.sendEmptyMessageDelayed(0, 100);
				int i = player.getCurrentPosition() / 1000;
				int playIconRes = R.mipmap.ico_play1;
				switch (i % 3) {
				case 0:
					playIconRes = R.mipmap.ico_play1;
					break;
				case 1:
					playIconRes = R.mipmap.ico_play2;
					break;
				case 2:
					playIconRes = R.mipmap.ico_play3;
					break;
				}
				audioImage.setImageResource(playIconRes);
			}

		};
	};

	int item = 0;

	OnClickListener detailItemClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Audio is stopped before any navigation so the clip does not keep playing behind the
			// next screen.
			stopAudio();
			switch (v.getId()) {
			// 图文更新
			case R.id.detail_update_item:
				// Opening the updates redraws the badge with rednomber 0, which turns it gray
				// locally.
				updateTantuView(detailUpdateItem, mProject.getUpdate_cnt(), 0);
				mContext.toNextFragment(ProjectDetailActivity.TYPE_UPDATE);
				break;
			// 回报明细
			case R.id.detail_repay_item:
				mContext.toNextFragment(ProjectDetailActivity.TYPE_REPAY);
				break;

			case R.id.confirmed_data:
				// Logged-out users go to login with a request code and the project id; logged-in
				// users open the confirmation screen with the id and a verify URL that carries it
				// as a query parameter.
				if (!SaveUtil.getIntance().isLogin()) {
					mContext.toLogin(MainActivity.REQUEST_CHALLENGE_CONFIRM_LOGIN, mProject.getProject_id());
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("project_id", mProject.getProject_id());
					bundle.putString("url", RequestUrl.VERIFY_SHOW + "?project_id=" + mProject.getProject_id());
					mContext.startActivity(mContext, ProjectDetailsConfirmActivity.class, bundle);

				}
				break;
			// 用户个人资料
			case R.id.person_layout:
				mContext.toNextFragment(ProjectDetailActivity.TYPE_SUPPORT);
				break;
			case R.id.project_des_layout:
				mContext.toNextFragment(ProjectDetailActivity.TYPE_DETAIL);
				break;
			case R.id.left_img:
			case R.id.user_name_text:

				((ProjectDetailSupporterActivity)mContext).toContactInfo();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * With two or more images, a wrap-around copy is added at each end: thumbs A, B, C become
	 * pages C', A, B, C, A', and the pager starts at index 1 so the first real image shows. A
	 * single image gets no copies.
	 */
	private void setProjectImage() {
		int size = 0;
		L.e("@@@@@--ProjectDetailFragment---setProjectImage - thumbs.size = "+mProject.getThumbs().size());
		size = mProject.getThumbs().size();
		// Old pages are dropped so that calling setProject again does not pile up views.
		if (project_imgs.size() > 0) {
			project_imgs.clear();
		}

		if (bannerViews.size() > 0) {
			bannerViews.clear();
		}

		if (mProject.getThumbs() == null) {
			return;
		}

		for (int i = 0; i < mProject.getThumbs().size(); i++) {
			bannerViews.add(initBnnerView(i));
		}

		if (bannerViews.size() > 1) {
			bannerViews.add(initBnnerView(0));
			bannerViews.add(0, initBnnerView(mProject.getThumbs().size() - 1));
		}

		final ViewPagerImgAdapter pager_ad = new ViewPagerImgAdapter(mContext, view_pager);
		pager_ad.setBannerList(bannerViews);

		// The indicator count uses the real image count, not the padded page count.
		pager_ad.initIndicator((ViewGroup) root.findViewById(R.id.indicator), mProject.getThumbs().size());
		view_pager.setAdapter(pager_ad);
		view_pager.setCurrentItem(1);
		pager_ad.setIsWheel(false);

	}

	private View initBnnerView(int i) {
		final View view = LayoutInflater.from(mContext).inflate(R.layout.image_item, null);
		final ImageView img = (ImageView) view.findViewById(R.id.image_item);
		// The tag stores the thumbnail index, so a copy opens the viewer on the same image as the
		// page it mirrors; e.g. the leading copy carries the last index.
		img.setTag(i);

		ImageDisplayUtil.getInstance().getOnebigImage(mProject.getThumbs().get(i), img);

		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View clicked) {
				Intent intent = new Intent(mContext, ImageActivity.class);
				Bundle bundle = new Bundle();
				// getThumbs must return an ArrayList, or this cast throws.
				bundle.putStringArrayList("srcList", (ArrayList<String>) mProject.getThumbs());
				bundle.putInt("srcItem", (Integer) clicked.getTag());
				intent.putExtras(bundle);
				// The result comes back to the host activity under request code 10009.
				mContext.startActivityForResult(intent, 10009);
			}
		});

		return view;
	}

	public void selectViewPager(int position) {
		// Adds one to skip the leading copy, e.g. position 0 goes to page 1, and switches without
		// animation.
		view_pager.setCurrentItem(position + 1, false);
	}

}
