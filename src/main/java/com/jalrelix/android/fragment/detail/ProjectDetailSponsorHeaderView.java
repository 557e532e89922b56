/*
 * Builds the header of a project detail screen, kept hidden until setProject fills it with
 * progress, thumbnail, text, amounts, counter badges and an optional voice clip. Clicks on the row
 * items and the project area stop the clip, then ask the host ProjectDetailActivity to switch
 * fragments or open a verification web page. The clip plays through a MediaPlayer prepared
 * asynchronously, and the prepared and playWhenPrepared flags let a play request made before
 * preparation finish start as soon as it does. While a clip plays, a Handler ticks every 100 ms to
 * show the remaining seconds and cycle the icon. releasePlayer, called on each new clip and on
 * detach, clears those ticks and frees the player.
 */
package com.jalrelix.android.fragment.detail;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.bean.pull.User;
import com.jalrelix.android.commonview.TantuCommomView;
import com.jalrelix.android.fragment.home.activity.ProjectDetailActivity;
import com.jalrelix.android.fragment.home.activity.ProjectTypeWebViewActivity;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.view.RoundProgressBar;

import java.io.IOException;
import java.util.List;

public class ProjectDetailSponsorHeaderView extends LinearLayout {

	private ViewGroup root;

	private TextView project_name_text;
	private TextView project_des_text;

	private RelativeLayout project_layout;
	private ImageView project_img;

	private TextView user_name_text;
	private TextView crowd_money_text;
	private TextView target_money_text, tip_text;

	private RelativeLayout personLayout;
	private TextView audioText;
	private ImageView audioImage;
	private RelativeLayout audioLayout;

	private CircleImageView user_img;

	/**
	 * Row items, each with a left label, a right text with icon, and a number badge styled by
	 * updateTantuView.
	 */
	TantuCommomView detailConfirmItem, detailRepayItem, detailUpdateItem, detailSupportItem;

	private ImageLoaderRequest loder;
	private RoundProgressBar mProgressBar;
	private TextView mProgressText;
	private User mUser;
	private List<String> imgList;

	private ProjectDetailActivity mContext;

	private ViewTreeObserver observer;
	private boolean first = true;
	private Project mProject;

	public ProjectDetailSponsorHeaderView(MyBaseActivity activity, AttributeSet attrs) {
		super(activity, attrs);
		// The host must be a ProjectDetailActivity; any other MyBaseActivity fails this cast with
		// a ClassCastException.
		mContext = (ProjectDetailActivity) activity;
		initView(activity);
	}

	public ProjectDetailSponsorHeaderView(MyBaseActivity activity) {
		super(activity);
		mContext = (ProjectDetailActivity) activity;
		initView(activity);
	}

	private void initView(MyBaseActivity activity) {
		mContext = (ProjectDetailActivity) activity;
		loder = ImageLoaderRequest.getImageLoaderRequest();
		// With attachToRoot true, inflate returns this view itself, so hiding root hides the whole
		// header until setProject shows it.
		root = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.project_detail_header_sponsor_item, this, true);
		root.setVisibility(View.GONE);
		personLayout = (RelativeLayout) root.findViewById(R.id.person_layout);
		project_name_text = (TextView) root.findViewById(R.id.project_name_text);
		project_des_text = (TextView) root.findViewById(R.id.project_des_text);
		project_layout = (RelativeLayout) root.findViewById(R.id.project_layout);
		project_img = (ImageView) root.findViewById(R.id.project_img);

		user_name_text = (TextView) root.findViewById(R.id.user_name_text);
		crowd_money_text = (TextView) root.findViewById(R.id.crowd_money_text);
		target_money_text = (TextView) root.findViewById(R.id.target_money_text);
		tip_text = (TextView) root.findViewById(R.id.tip_text);

		audioLayout = (RelativeLayout) root.findViewById(R.id.audio_layout);
		audioText = (TextView) root.findViewById(R.id.audio_text);
		audioImage = (ImageView) root.findViewById(R.id.audio_img);

		mProgressBar = (RoundProgressBar) root.findViewById(R.id.progressBar);
		mProgressText = (TextView) root.findViewById(R.id.progressBar_text);

		user_img = (CircleImageView) root.findViewById(R.id.left_img);

		detailConfirmItem = (TantuCommomView) root.findViewById(R.id.detail_confirm_item);
		detailRepayItem = (TantuCommomView) root.findViewById(R.id.detail_repay_item);
		detailUpdateItem = (TantuCommomView) root.findViewById(R.id.detail_update_item);
		detailSupportItem = (TantuCommomView) root.findViewById(R.id.detail_support_item);

		// Left labels lose their padding and right texts get only an end padding from a shared
		// dimension, so the four rows line up.
		detailRepayItem.getLeftTextView().setPadding(0, 0, 0, 0);
		detailRepayItem.setLeftTextViewColor(Color.parseColor("#9C9C9C"));

		detailUpdateItem.getLeftTextView().setPadding(0, 0, 0, 0);
		detailSupportItem.getLeftTextView().setPadding(0, 0, 0, 0);
		detailConfirmItem.getLeftTextView().setPadding(0, 0, 0, 0);

		detailRepayItem.getRightTextViewWithIcon().setPadding(0, 0,
				mContext.getResources().getDimensionPixelOffset(R.dimen.detail_tantuview_margin_left_right), 0);
		detailUpdateItem.getRightTextViewWithIcon().setPadding(0, 0,
				mContext.getResources().getDimensionPixelOffset(R.dimen.detail_tantuview_margin_left_right), 0);
		detailSupportItem.getRightTextViewWithIcon().setPadding(0, 0,
				mContext.getResources().getDimensionPixelOffset(R.dimen.detail_tantuview_margin_left_right), 0);
		detailConfirmItem.getRightTextViewWithIcon().setPadding(0, 0,
				mContext.getResources().getDimensionPixelOffset(R.dimen.detail_tantuview_margin_left_right), 0);

		// Only the three counted rows show a number badge; the confirm row shows a category label
		// instead.
		detailRepayItem.getRightNumTextView().setVisibility(View.VISIBLE);
		detailUpdateItem.getRightNumTextView().setVisibility(View.VISIBLE);
		detailSupportItem.getRightNumTextView().setVisibility(View.VISIBLE);

		// One listener serves all five targets and tells them apart by view id in onClick.
		detailRepayItem.setOnClickListener(detailItemClick);
		detailUpdateItem.setOnClickListener(detailItemClick);
		project_layout.setOnClickListener(detailItemClick);
		detailSupportItem.setOnClickListener(detailItemClick);
		detailConfirmItem.setOnClickListener(detailItemClick);
	}

	OnClickListener detailItemClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Stop the clip first so it does not keep playing behind the next fragment or
			// activity.
			stopAudio();
			switch (view.getId()) {
			case R.id.detail_repay_item:
				mContext.toNextFragment(ProjectDetailActivity.TYPE_REPAY);
				break;
			case R.id.detail_update_item:
				mContext.toNextFragment(ProjectDetailActivity.TYPE_UPDATE);
				// Redraw the badge with notify 0 so it turns gray once the user has opened that
				// section.
				updateTantuView(detailUpdateItem, mProject.getUpdate_cnt(), 0);
				break;
			case R.id.detail_support_item:
				mContext.toNextFragment(ProjectDetailActivity.TYPE_SUPPORT);
				updateTantuView(detailSupportItem, mProject.getSupport_count(), 0);
				break;
			case R.id.project_layout:// 项目描述
				mContext.toNextFragment(ProjectDetailActivity.TYPE_DETAIL);
				break;
			case R.id.detail_confirm_item:
				Bundle bd = new Bundle();
				bd.putInt("id", mProject.getProject_id());
				// A positive category id opens the verification display URL; otherwise the
				// management URL is used, both keyed by project_id.
				if (mProject.getCategory_id() > 0)
					bd.putString("url", RequestUrl.VERIFY_SHOW + "?project_id=" + mProject.getProject_id());
				else
					bd.putString("url", RequestUrl.MANAGE_VERIFY + "?project_id=" + mProject.getProject_id());
				bd.putString("title", mContext.getString(R.string.project_confirm_title));
				bd.putInt("category_id", mProject.getCategory_id());
				mContext.startActivity(mContext, ProjectTypeWebViewActivity.class, bd);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The header becomes visible even for a null project, which returns early and leaves earlier
	 * contents in place.
	 */
	public void setProject(Project mProject) {
		this.mProject = mProject;
		root.setVisibility(View.VISIBLE);
		if (mProject == null) {
			return;
		}
		mUser = mProject.getUser();
		mProgressBar.setProgress(mProject.getCompleteness());

		// Completeness is a percentage capped only in the label: 135 gives "100%+", 80 gives
		// "80%", while the progress bar gets the raw value.
		if (mProject.getCompleteness() > 100) {
			mProgressText.setText("100%+");
		} else {
			mProgressText.setText(mProject.getCompleteness() + "%");
		}

		// The first thumbnail is loaded when one exists; otherwise a default image is shown.
		if (mProject.getThumbs() != null && mProject.getThumbs() != null && mProject.getThumbs().size() > 0) {
			loder.get(project_img, mProject.getThumbs().get(0));
		} else {
			project_img.setImageResource(R.mipmap.img_default);
		}
		project_name_text.setText(mProject.getBrief_title());
		project_des_text.setText(mProject.getBrief_description());

		user_name_text.setText(mProject.getUser().getUname());
		crowd_money_text.setText(mContext.getString(R.string.money_units) + mProject.getTotal_money());
		// Label, target amount and money unit, then a full-width comma and the end time, all in
		// one line.
		target_money_text.setText(mContext.getString(R.string.target_money) + mProject.getTarget_money() + mContext.getString(R.string.money) + "，" + mProject.getEndtime());

		// Without guide info the tip keeps whatever text it had before.
		if (mProject.getGuide_info() != null)
			tip_text.setText(mProject.getGuide_info().get("desc"));

		// A positive notify flag paints the badge red, zero paints it gray; the repay row always
		// passes 0, so it stays gray.
		updateTantuView(detailUpdateItem, mProject.getUpdate_cnt(), mProject.getUpdate_notify());
		updateTantuView(detailSupportItem, mProject.getSupport_count(), mProject.getSupport_notify());
		updateTantuView(detailRepayItem, mProject.getPayoff_cnt(), 0);

		// An empty category label leaves the confirm row's current right text unchanged.
		if (!StringUtils.isEmpty(mProject.getCategory_h())) {
			detailConfirmItem.getRightTextView().setText(mProject.getCategory_h());
		}
		if (StringUtils.isEmpty(mProject.getAudio_url())) {
			audioLayout.setVisibility(View.GONE);
		} else {
			audioLayout.setVisibility(View.VISIBLE);
			// A player is prepared for every project that has audio; initMediaPlayer frees any
			// earlier one first.
			initMediaPlayer(mProject.getAudio_url());
			audioLayout.setOnClickListener(audioListener);
		}
	}

	/**
	 * Storing the chosen id changes which URL the confirm row opens next, since a positive id
	 * selects the display page.
	 */
	public void setTypeSelectInfo(int id, String name) {
		mProject.setCategory_id(id);
		detailConfirmItem.setRightText(name);
	}

	/**
	 * Counts over 99 show "99+" and 10 to 99 show the number, both on the wider _100 circle; 0 to
	 * 9 use the small circle. For example, 150 shows "99+" wide, 42 shows "42" wide, and 7 shows
	 * "7" small, each red when notify is above 0.
	 */
	private void updateTantuView(TantuCommomView view, int num, int update_notify) {
		if (num > 9) {
			if (num > 99) {
				view.getRightNumTextView().setText("99+");
			} else {
				view.getRightNumTextView().setText(String.valueOf(num));
			}
			if (update_notify > 0) {
				view.getRightNumTextView().setBackgroundResource(R.drawable.bg_red_circle_100);
			} else {
				view.getRightNumTextView().setBackgroundResource(R.drawable.bg_gray_circle_100);
			}

		} else {
			view.getRightNumTextView().setText(String.valueOf(num));
			if (update_notify > 0) {
				view.getRightNumTextView().setBackgroundResource(R.drawable.bg_red_circle);
			} else {
				view.getRightNumTextView().setBackgroundResource(R.drawable.bg_gray_circle);
			}
		}
	}

	/**
	 * Clip length in whole seconds, rounded and at least 1; set in onPrepared and used for the
	 * labels and the countdown.
	 */
	private int duration = 0;

	private boolean prepared = false;
	private boolean playWhenPrepared = false;

	private MediaPlayer player;
	/**
	 * Kept so the audio click can rebuild a player after it has been released.
	 */
	private String uri;

	private void initMediaPlayer(String url) {
		uri = url;
		// Release first so the old player's pending ticks and flags cannot leak into the new clip.
		releasePlayer();
		try {
			player = new MediaPlayer();
			// 注册一个监听器
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (player != null) {
						// Rounding example: 2600 ms gives 2, then 600 > 500 adds 1 for 3; 2500 ms
						// stays 2; 300 ms gives 0, clamped to 1.
						duration = player.getDuration() / 1000;
						if (player.getDuration() % 1000 > 500) {
							duration = duration + 1;
						}
						if (duration < 1) {
							duration = 1;
						}
						audioText.setText(duration + " ''");
						prepared = true;
						// Plays a request that arrived while the player was still preparing.
						if (playWhenPrepared) {
							playWhenPrepared = false;
							play();
						}
					}
				}
			});
			player.setDataSource(mContext, Uri.parse(url));
			// prepareAsync returns at once; the clip becomes playable only when onPrepared runs.
			player.prepareAsync();
		} catch (IOException e) {
			audioText.setText(mContext.getResources().getString(R.string.audio_error));
			e.printStackTrace();
		}
	}

	/**
	 * Acts only while playing: it rewinds to the start and pauses rather than stopping, so the
	 * player stays prepared for another play.
	 */
	public void stopAudio() {
		if (player != null && player.isPlaying()) {
			player.seekTo(0);
			player.pause();
			audioText.setText(duration + " ''");
			audioImage.setImageResource(R.mipmap.ico_voice);
			handler.removeMessages(0);
		}

	}

	/**
	 * Tapping toggles playback; with no player it rebuilds one from uri, and the play request
	 * waits for preparation.
	 */
	OnClickListener audioListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			if (player != null) {
				if (player.isPlaying()) {
					player.seekTo(0);
					player.pause();
					audioText.setText(duration + " ''");
					audioImage.setImageResource(R.mipmap.ico_voice);
					handler.removeMessages(0);
				} else {
					play();
				}
			} else {
				initMediaPlayer(uri);
				play();
			}

		}
	};
	/**
	 * Each message schedules the next one 100 ms later while a player exists, so the ticks run
	 * until removeMessages(0) on stop, completion or release. For example, duration 5 and position
	 * 2300 ms give count 2, label "3 ''" and the third icon.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (player != null) {
				handler.sendEmptyMessageDelayed(0, 100);
				int count = player.getCurrentPosition() / 1000;
				int remaining = duration - count;
				audioText.setText(remaining + " ''");
				// cycle the playing icon once per elapsed second
				int image = R.mipmap.ico_play1;
				switch (count % 3) {
				case 1:
					image = R.mipmap.ico_play2;
					break;
				case 2:
					image = R.mipmap.ico_play3;
					break;
				}
				audioImage.setImageResource(image);
			}
		};
	};

	private void play() {
		if (player != null) {
			// Defer until onPrepared, which calls play again.
			if (!prepared) {
				playWhenPrepared = true;
				return;
			}
			// 注册一个监听器
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					audioText.setText(duration + " ''");
					audioImage.setImageResource(R.mipmap.ico_voice);
					handler.removeMessages(0);
				}
			});
			player.start();
			// The first tick runs at once so the countdown shows without a 100 ms delay.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Stops and frees the player and nulls it, so the next audio click builds a new one.
	 */
	private void stop() {
		player.stop();
		player.release();
		player = null;
	}

	private void releasePlayer() {
		// stopAudio must run while player is still set, or the label and icon would not reset.
		stopAudio();
		handler.removeMessages(0);
		// Cleared so a new player has to prepare again before play can start it.
		prepared = false;
		playWhenPrepared = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Frees the player and stops the ticks once the header leaves the window, so the clip
		// cannot outlive the view.
		releasePlayer();
		super.onDetachedFromWindow();
	}

}
