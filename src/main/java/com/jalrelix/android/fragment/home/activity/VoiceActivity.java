/*
 * Plays one voice clip passed in by intent and lets the user delete it or leave. Playback starts
 * in onCreate and again on a tap of the record area. While the player is playing, a one-second
 * Timer task on its own thread messages handleProgress on the main thread, which counts pos down
 * on screen. mPlayer, mTimer and mIsPlaying are shared by startPlay, the completion listener, the
 * click and back handlers and the timer task. Deleting treats a local file and an "http" path
 * differently and reports the result over EventBus.
 */
package com.jalrelix.android.fragment.home.activity;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.UiUtil.RecordButton;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.EventBusBean;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.eventbus.EventBus;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceActivity extends MyBaseActivity implements  View.OnClickListener {
    private TextView tweet_time_record;
    /**
     * True from a successful start until playback completes or is stopped; startPlay reads it to
     * choose between starting and stopping.
     */
    private boolean mIsPlaying;
    private Timer mTimer;
    private RecordButton mBtnRecort;
    private AnimationDrawable drawable;
    private ImageView mImgVolume;
    private RelativeLayout tweet_layout_record;
    private MediaPlayer mPlayer;
    /**
     * Clip to play, from the "voicepath" intent extra; delete handling checks whether it is an
     * existing local file or a path containing "http".
     */
    private String path;
    private MyTimerTask mTimerTask;
    /**
     * Set to the clip length in whole seconds when playback starts and decremented once per timer
     * tick, so it holds the seconds left that the label shows.
     */
    private int pos = 0;//记录录音长度
    private String aupath;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_voice;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        leftBtn.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);
        opinionBtn.setVisibility(View.INVISIBLE);
        leftIconText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        middleText.setVisibility(View.INVISIBLE);
        leftIconText.setText(R.string.back);
        rightText.setText(R.string.preview_del);
        rightText.setOnClickListener(this);
        leftIconText.setOnClickListener(this);
        initview();
    }

    public void initview() {
        mImgVolume = (ImageView) findViewById(R.id.tweet_img_volume);
        tweet_time_record = (TextView) findViewById(R.id.tweet_time_record);
        tweet_layout_record = (RelativeLayout) findViewById(R.id.tweet_layout_record);
        // Requires the layout to give the volume icon an AnimationDrawable background; every play
        // and stop path restarts this same drawable or resets it to frame 0.
        drawable = (AnimationDrawable) mImgVolume.getBackground();
        tweet_layout_record.setOnClickListener(this);
        if (getIntent() != null) {
            path = getIntent().getStringExtra("voicepath");
            aupath = getIntent().getStringExtra("aupath");
            // Playback starts at once when a path was passed; with no path there is nothing to
            // play, and a tap on the record area does nothing.
            if (!StringUtils.isEmpty(path)) {
                startPlay(path, tweet_time_record);
            }

        }
    }

    /**
     * Toggles playback. When idle and given a path, it creates the player and timer, prepares
     * synchronously, shows the length and starts. When already playing, it stops and releases the
     * player instead.
     */
    public void startPlay(String path, TextView textView) {
        Log.e("", "startPlay");
        if (!mIsPlaying) {
            if (!StringUtils.isEmpty(path)) {
                mPlayer = new MediaPlayer();
                mTimer = new Timer();
                // Any earlier task is cancelled before a new one is scheduled, so only one task
                // drives the countdown.
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
                mTimerTask = new MyTimerTask();
                // Ticks every 1000 ms starting at once; the task sends a message only while the
                // player reports playing, so ticks before start or after completion change
                // nothing.
                mTimer.schedule(mTimerTask, 0, 1000);

                try {
                    mPlayer.setDataSource(path);
                    mPlayer.prepare();
                    if (textView != null) {
                        // Length is truncated to whole seconds: 12500 ms shows "12s" and pos
                        // starts at 12, while a clip under one second shows "0s".
                        int clen = mPlayer.getDuration() / 1000;
                        textView.setText(clen + "s");
                        pos = clen;
                    }
                    mPlayer.start();

                        mImgVolume.setBackgroundDrawable(drawable);
                        drawable.start();

                    mIsPlaying = true;
                    // At the natural end the player and timer are torn down, the animation is
                    // reset, and the label shows "0s", so another tap can replay from the start.
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mPlayer != null) {
                                // The error listener is cleared before stop so errors raised
                                // during teardown are not delivered; stop failures are only logged
                                // because release follows regardless. The other stop blocks in
                                // this class follow the same pattern.
                                mPlayer.setOnErrorListener(null);
                                try {
                                    mPlayer.stop();
                                } catch (IllegalStateException is) {
                                    Log.w("RecordButtonUtil", "stopPlay", is);
                                } catch (RuntimeException rs) {
                                    Log.w("RecordButtonUtil", "stopPlay", rs);
                                } catch (Exception is) {
                                    Log.w("RecordButtonUtil", "stopPlay", is);
                                }
                                mPlayer.release();
                                mTimer.cancel();
                                mPlayer = null;
                                mIsPlaying = false;
                                mTimer = null;
                                    drawable.stop();
                                    mImgVolume.setBackgroundDrawable(drawable.getFrame(0));
                                    tweet_time_record.setText(0 + "s");
                            }
                        }
                    });
                } catch (Exception e) {
                    // A failed setDataSource or prepare frees the player and the timer scheduled
                    // above and shows an error dialog, leaving mIsPlaying false.
                    e.printStackTrace();
                    releasePlayer();
                    drawable.stop();
                    CommonTipsDialog.showDialog(mContext, getString(R.string.audio_error), R.mipmap.icon_cancel);
                }
            }
        } else {
            // This branch releases the player but leaves the timer scheduled; its task returns
            // early once mPlayer is null.
            if (mPlayer != null) {
                mPlayer.setOnErrorListener(null);
                try {
                    mPlayer.stop();
                } catch (IllegalStateException is) {
                    Log.w("RecordButtonUtil", "stopPlay", is);
                } catch (RuntimeException rs) {
                    Log.w("RecordButtonUtil", "stopPlay", rs);
                } catch (Exception is) {
                    Log.w("RecordButtonUtil", "stopPlay", is);
                }
                mPlayer.release();
                mPlayer = null;
                mIsPlaying = false;
                    drawable.stop();
                    mImgVolume.setBackgroundDrawable(drawable.getFrame(0));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightText:
                // The path decides how delete works. An existing local file is deleted together
                // with the file saved under the "savevoice" key, and that key is then cleared. A
                // path containing "http" only removes the saved local copy and clears the key. Any
                // other path does nothing.
                File file = new File(path);
                if (file.exists()) {
                    // Set as soon as a local file exists, even if the deletion below then fails.
                    LaunchCrowdfundingActivity.isModified = true;
                    if (mPlayer != null) {
                        mPlayer.setOnErrorListener(null);
                        try {
                            mPlayer.stop();
                        } catch (IllegalStateException is) {
                            Log.w("RecordButtonUtil", "stopPlay", is);
                        } catch (RuntimeException rs) {
                            Log.w("RecordButtonUtil", "stopPlay", rs);
                        } catch (Exception is) {
                            Log.w("RecordButtonUtil", "stopPlay", is);
                        }
                        mPlayer.release();
                        mTimer.cancel();
                        mPlayer = null;
                        mIsPlaying = false;
                        mTimer = null;
                            drawable.stop();
                            mImgVolume.setBackgroundDrawable(drawable.getFrame(0));
                        }
                        // The event and finish happen only if the clip file was actually removed;
                        // otherwise the screen stays open and shows an error dialog.
                        if(Tools.deleteFile(path)){
                            Tools.deleteFile(SaveUtil.getIntance().getReleaseInfoBean(this,"savevoice"));
                            SaveUtil.getIntance().updataReleaseInfoBean(this,"savevoice","");
                            // Subscribers receive "2" for the local case and "isFromNetDelete" for
                            // the remote case.
                            EventBus.getDefault().post(new EventBusBean("2"));
                            finish();
                            overridePendingTransition(0, R.anim.pophidden_out_bottom);
                        }else {
                        CommonTipsDialog.showDialog(mContext, getString(R.string.delete_faile),R.mipmap.icon_cancel);
                    }

                } else if (path.contains("http")) {
                    if (mPlayer != null) {
                        mPlayer.setOnErrorListener(null);
                        try {
                            mPlayer.stop();
                        } catch (IllegalStateException is) {
                            Log.w("RecordButtonUtil", "stopPlay", is);
                        } catch (RuntimeException rs) {
                            Log.w("RecordButtonUtil", "stopPlay", rs);
                        } catch (Exception is) {
                            Log.w("RecordButtonUtil", "stopPlay", is);
                        }
                        mPlayer.release();
                        mTimer.cancel();
                        mPlayer = null;
                        mIsPlaying = false;
                        mTimer = null;
                            drawable.stop();
                            mImgVolume.setBackgroundDrawable(drawable.getFrame(0));
                        }
                        Tools.deleteFile(SaveUtil.getIntance().getReleaseInfoBean(mContext,"savevoice"));
                        SaveUtil.getIntance().updataReleaseInfoBean(mContext,"savevoice","");
                        // Shared static flag set only on the remote path; the local path leaves it
                        // unchanged.
                        ConstantString.DELSUC =true;
                        EventBus.getDefault().post(new EventBusBean("isFromNetDelete"));
                        finish();
                        overridePendingTransition(0, R.anim.pophidden_out_bottom);
                    }

                break;
            case R.id.left_btn_text:

                // The on-screen back button and system back both stop playback before finishing,
                // and both close with the same slide-out animation.
                if (mPlayer != null) {
                    mPlayer.setOnErrorListener(null);
                    try {
                        mPlayer.stop();
                    } catch (IllegalStateException is) {
                        Log.w("RecordButtonUtil", "stopPlay", is);
                    } catch (RuntimeException rs) {
                        Log.w("RecordButtonUtil", "stopPlay", rs);
                    } catch (Exception is) {
                        Log.w("RecordButtonUtil", "stopPlay", is);
                    }
                    mPlayer.release();
                    mTimer.cancel();
                    mPlayer = null;
                    mIsPlaying = false;
                    mTimer = null;
                        drawable.stop();
                        mImgVolume.setBackgroundDrawable(drawable.getFrame(0));

                }

                finish();//结束当前Activity
                overridePendingTransition(0, R.anim.pophidden_out_bottom);
                break;
            case R.id.tweet_layout_record:
                // While a clip is playing, a tap shows the play_now dialog instead of stopping, so
                // this tap never reaches the stop branch of startPlay.
                if (!mIsPlaying) {
                    if (!StringUtils.isEmpty(path)) {
                        startPlay(path, tweet_time_record);

                    }
                } else {

                        CommonTipsDialog.showDialog(mContext, getString(R.string.play_now), R.mipmap.icon_cancel);
                    }

                break;
        }
    }


    @Override
    public void onBackPressed() {
        if (mPlayer != null) {
            mPlayer.setOnErrorListener(null);
            try {
                mPlayer.stop();
            } catch (Exception is) {
                Log.w("RecordButtonUtil", "stopPlay", is);
            }
            mPlayer.release();
            // Relies on mTimer being non-null whenever mPlayer is, because startPlay creates both
            // in the same block and every path that clears the timer also clears the player.
            mTimer.cancel();
            mPlayer = null;
            mIsPlaying = false;
            mTimer = null;
                drawable.stop();
                mImgVolume.setBackgroundDrawable(drawable.getFrame(0));

        }
        super.onBackPressed();
        overridePendingTransition(0, R.anim.pophidden_out_bottom);
    }


    /**
     * Created as an activity field on the main thread, so handleMessage runs there and may update
     * the label. It counts down only while the current position is before the end and never shows
     * a negative value: pos 1 ticks to "0s", and the next tick makes it -1, which is not
     * displayed.
     */
    Handler handleProgress = new Handler() {
        public void handleMessage(Message msg) {
            if (mPlayer == null) {
                return;
            }
            int position = mPlayer.getCurrentPosition();
            // 仅在播放位置未到结尾时倒计时
            if (mPlayer.getDuration() > position) {
                --pos;
                if (pos >= 0) {
                    tweet_time_record.setText(pos + "s");
                }
            }
        }
    };

    /**
     * Runs on the Timer's own thread and only relays ticks to handleProgress. Any exception from
     * querying the player, such as after it was released on the main thread, is printed and that
     * tick is skipped.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            if (mPlayer == null) {
                return;
            }

            try {
                if (mPlayer.isPlaying()) {
                    handleProgress.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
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
    public void onDestroy() {
        // release() also ends any playback, so no stop is needed first.
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Frees the player and cancels its timer, where they exist, and marks playback as stopped.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mIsPlaying = false;
    }


}
