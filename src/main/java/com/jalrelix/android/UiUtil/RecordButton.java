/*
 * A hold-to-record MP3 voice widget: pressing the mic image starts the recorder and a 50 ms tick
 * thread, and dragging or releasing the press is then judged by this layout's onTouchEvent against
 * the image's horizontal bounds. Each tick goes through ShowVolumeHandler, which updates the
 * seconds label, an animation frame and the round progress bar, and ends the recording after 30
 * seconds. A release under 3 seconds discards the clip; a longer one shows the listen panel.
 * There, delete discards the clip and confirm copies it to temp.mp3 and stores that path under the
 * "savevoice" key. The audio path, the progress bar and the frame counter are static, so every
 * instance shares them.
 */
package com.jalrelix.android.UiUtil;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.LaunchCrowdfundingActivity;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.view.RoundProgressBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import net.lorralin.lib.recorder.Recorder;
import net.lorralin.lib.recorder.RecorderFactory;

public class RecordButton extends RelativeLayout {

	/**
	 * Compared against whole seconds: the handler finishes the recording once a tick reports more
	 * than 30, and the progress bar's max is also 30.
	 */
	private final static int MAX_INTERVAL_TIME = 30;

	/**
	 * Milliseconds; finishRecord discards any recording shorter than 3000 ms.
	 */
	private final static int MIN_INTERVAL_TIME = 3000;

	private static int ZERO = 0;

	/**
	 * Message codes for ShowVolumeHandler: a timing tick, and a request to zero the progress bar.
	 */
	private final static int HANDLE_FLAG = 33333721;

	private final static int ZERO_FLAG = 33333722;

	private static int MAX_TIME = MAX_INTERVAL_TIME;

	private TextView mTvRecordTime, mTvRecordTimeBegin;

	private Button recordview_btn_delete;

	private Button recordview_btn_insert;

	private ImageView mImgPlay, mImgVolume;

	private LinearLayout recordview_try_listen_layout;

	/**
	 * Left and right edges of the mic image in this layout's coordinates, set on each ACTION_DOWN
	 * and tested on move and release.
	 */
	private int mLeftButtonX = 0;

	private int mRightButtonX = 0;

	/**
	 * Set when recording starts and again when delete or confirm is pressed; getRecordTime
	 * measures from this instant.
	 */
	private long mStartTime;

	private ObtainDecibelThread mThread;

	private Handler mVolumeHandler;

	private View topFlag;

	private View bottomFlag;

	private final RecorderFactory mFactory = new RecorderFactory();

	private final Recorder mRecorder = mFactory.newRecorder("MP3");

	private boolean mIsCancel = false;

	/**
	 * Set by the mic image's touch listener on ACTION_DOWN and cleared on ACTION_UP; onTouchEvent
	 * ignores gestures unless it is true.
	 */
	private boolean mTouchInPlayButton = false;

	/**
	 * Static and reassigned by initSavePath in every init, so all instances record to the same
	 * file.
	 */
	private static String mAudioFile;

	private OnFinishedRecordListener mFinishedListerer;

	private boolean isRecording;

	/**
	 * Static, so each new instance replaces it, and the handler and cancel paths drive the bar
	 * inflated last.
	 */
	private static RoundProgressBar roundProgressBar;

	/**
	 * Starts at -1 and is never reset, so the animation frame keeps counting across recordings.
	 */
	private static int volumn = -1;

	private int time = 1;

	private Context tempcontext;

	public Context getTempcontext() {
		return tempcontext;
	}

	public void setTempcontext(Context tempcontext) {
		this.tempcontext = tempcontext;
	}

	public RecordButton(Context context) {
		super(context);
		tempcontext = context;
		init();
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		tempcontext = context;
		init();
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		tempcontext = context;
		init();
	}

	/**
	 * The handler is built before the layout is inflated, and the audio path is resolved before
	 * any listener can use it.
	 */
	private void init() {
		mVolumeHandler = new ShowVolumeHandler(this);
		initSavePath();
		LayoutInflater.from(getContext()).inflate(R.layout.record_view, this);
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		roundProgressBar.setMax(MAX_TIME);
		mImgPlay = (ImageView) findViewById(R.id.recordview_start);
		bottomFlag = (View) findViewById(R.id.recordview_text);
		topFlag = (View) findViewById(R.id.recordview_layout);
		recordview_try_listen_layout = (LinearLayout) findViewById(R.id.recordview_try_listen_layout);
		mTvRecordTime = (TextView) findViewById(R.id.recordview_text_time);
		mTvRecordTimeBegin = (TextView) findViewById(R.id.recordview_text_time_begin);
		recordview_btn_delete = (Button) findViewById(R.id.recordview_btn_delete);
		recordview_btn_insert = (Button) findViewById(R.id.recordview_btn_insert);
		// 查看本地是否存在保存的录音
		File savevoice = new File(SaveUtil.getIntance().getReleaseInfoBean(
				getTempcontext(), "savevoice"));
		// Label rule: "replace" when a saved clip exists locally or when ConstantString.VOICEFLAG
		// is set; the flag is consumed once by resetting it to false.
		if (savevoice.exists()) {
			recordview_btn_insert.setText(R.string.replace);// 重录
		} else {
			if (ConstantString.VOICEFLAG == true) {
				recordview_btn_insert.setText(R.string.replace);// 重录
				ConstantString.VOICEFLAG = false;
			} else {
				recordview_btn_insert.setText(R.string.confirm);// 确认
			}
		}
		// Delete returns to the idle state and re-enables the mic that finishRecord disabled.
		recordview_btn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mImgPlay.setEnabled(true);
				mStartTime = System.currentTimeMillis();
				// 重新录音
				recordview_try_listen_layout.setVisibility(View.INVISIBLE);
				topFlag.setVisibility(View.VISIBLE);
				mTvRecordTimeBegin.setVisibility(View.VISIBLE);
				mTvRecordTime.setVisibility(View.GONE);
				File file = new File(getCurrentAudioPath());
				if (file.exists()) {
					// 进度条归零
					Message msg = mVolumeHandler.obtainMessage();
					msg.what = ZERO_FLAG;
					mVolumeHandler.sendMessage(msg);
					// 判断按钮文字是否为"确认"
					String text = recordview_btn_insert.getText().toString()
							.trim();
					// Compares the shown label with the literal Chinese text, so it matches only
					// when the label reads exactly that; in that case the clip is deleted and the
					// listener told of the cancel.
					if ("确认".equals(text)) {
						dealCancel();
					}
				} else {
					// With no file on disk the recorder is stopped and the listener notified
					// through cancelRecord.
					cancelRecord();
				}
			}
		});
		recordview_btn_insert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mImgPlay.setEnabled(true);
				// The recording time runs from mStartTime to this click, so it must be read before
				// mStartTime is reset below.
				if (mFinishedListerer != null) {
					mFinishedListerer.onFinishedRecord(mAudioFile,
							getRecordTime());
				}
				mStartTime = System.currentTimeMillis();
				// 确认录音
				recordview_try_listen_layout.setVisibility(View.INVISIBLE);
				topFlag.setVisibility(View.VISIBLE);
				mTvRecordTimeBegin.setVisibility(View.VISIBLE);
				mTvRecordTime.setVisibility(View.GONE);
				// 把录音文件复制一份到临时路径
				copyFile(mAudioFile, getTempSavePath());
				// The stored path is the temp copy made just above, not mAudioFile; a failed copy
				// is only printed, so the path is stored either way.
				SaveUtil.getIntance().updataReleaseInfoBean(getTempcontext(),
						"savevoice", getTempSavePath());
				// 进度条归零
				Message msg = mVolumeHandler.obtainMessage();
				msg.what = ZERO_FLAG;
				mVolumeHandler.sendMessage(msg);
				// 标记发布信息已修改
				LaunchCrowdfundingActivity.isModified = true;
			}
		});
		mTvRecordTimeBegin.setVisibility(View.VISIBLE);
		mImgVolume = (ImageView) findViewById(R.id.recordview_img_volume);
		topFlag.setVisibility(View.VISIBLE);
		initPlayButtonEvent();
	}

	/**
	 * Copies through a 5 KB buffer until read returns -1; exceptions are printed and swallowed, so
	 * the caller gets no sign of failure.
	 */
	public void copyFile(String sourcepath, String newpath) {
		BufferedInputStream inBuff = null;
		BufferedOutputStream outBuff = null;
		try {
			// 新建文件输入流并对它进行缓冲
			inBuff = new BufferedInputStream(new FileInputStream(sourcepath));
			// 新建文件输出流并对它进行缓冲
			outBuff = new BufferedOutputStream(new FileOutputStream(newpath));
			// 缓冲数组
			byte[] b = new byte[1024 * 5];
			int len;
			while ((len = inBuff.read(b)) != -1) {
				outBuff.write(b, 0, len);
			}
			outBuff.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭流
			try {
				if (inBuff != null)
					inBuff.close();
				if (outBuff != null)
					outBuff.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Two guards: no audio path yet, or no press started on the mic image. Returning false
			// in either case leaves the gesture to other views.
			if (mAudioFile == null)
				return false;
			// 判断是否能够响应触屏事件
			if (!mTouchInPlayButton)
				return false;
			// Dragging or releasing right of the image sets mIsCancel and cancels. Doing so to its
			// left cancels without the flag. Releasing within its span finishes.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				initBorderLine();
				break;
			case MotionEvent.ACTION_MOVE:
				// A negative y means the finger went above this layout; viewToInit has an empty
				// body, so nothing changes.
				if (event.getY() < 0) {
					viewToInit();
				} else if (event.getX() > mRightButtonX) {
					mIsCancel = true;
					if (isRecording)
						cancelRecord();
				} else if (event.getX() < mLeftButtonX) {
					if (isRecording)
						cancelRecord();
				} else {
					mIsCancel = false;
					viewToInit();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (event.getX() > mRightButtonX) {
					mIsCancel = true;
					cancelRecord();
				} else if (event.getX() < mLeftButtonX) {
					cancelRecord();
				} else {
					finishRecord();
				}
				mIsCancel = false;
				mTouchInPlayButton = false;
				break;
			// A cancelled gesture discards the clip and restores the idle mic image and hint text.
			case MotionEvent.ACTION_CANCEL:
				cancelRecord();
				mImgPlay.setImageResource(R.mipmap.bg_mic);
				mTvRecordTimeBegin.setVisibility(View.VISIBLE);
				mTvRecordTime.setVisibility(View.GONE);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for every event past the guards, even after an exception, so this layout keeps
		// getting the rest of the gesture.
		return true;
	}

	private void initPlayButtonEvent() {
		mImgPlay.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// A press while already recording is passed on without starting a second
					// recording.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (isRecording)
							return false;
						mImgPlay.setImageResource(R.mipmap.bg_mic_click);
						File savevoice_exist = new File(
								SaveUtil.getIntance().getReleaseInfoBean(
										getTempcontext(), "savevoice"));
						if (savevoice_exist.exists()) {
							recordview_btn_insert.setText(R.string.replace);// 重录
						} else {
							// A stored value beginning with "http" is not a local file, so
							// exists() is false, yet the label still becomes "replace".
							if (savevoice_exist.getPath().startsWith("http")) {
								recordview_btn_insert
										.setText(R.string.replace);// 重录
							} else {
								recordview_btn_insert.setText("确认");// 确认
							}
						}
						initRecorder();
						mTvRecordTimeBegin.setVisibility(View.GONE);
						mTvRecordTime.setVisibility(View.VISIBLE);
						bottomFlag.setVisibility(View.GONE);
						mTvRecordTime.setText("0s");
						topFlag.setVisibility(View.VISIBLE);
						// The listener returns false, leaving the event unconsumed; onTouchEvent
						// needs this flag set before its own ACTION_DOWN arrives.
						mTouchInPlayButton = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

	/**
	 * Example: image at window x 300, this layout at 100, width 120 → left 200, right 320.
	 */
	private void initBorderLine() {
		int[] location = new int[2];
		int[] ownLocation = new int[2];
		// Horizontal bounds of the mic button, relative to this view, used by the release tests.
		mImgPlay.getLocationInWindow(location);
		getLocationInWindow(ownLocation);
		mLeftButtonX = location[0] - ownLocation[0];
		mRightButtonX = mLeftButtonX + mImgPlay.getWidth();
	}

	private void viewToInit() {
	}

	/**
	 * setScaleX/Y exist from API 11, so on older versions the view is left unchanged.
	 */
	private void scaleView(View view, float scale) {
		if (Build.VERSION.SDK_INT > 10) {
			view.setScaleX(scale);
			view.setScaleY(scale);
		}
	}

	/**
	 * Maps frame 0 to 11 to the matching animation background; any other value, such as -1, leaves
	 * the background unchanged.
	 */
	private void changeVolume(int volume) {
		switch (volume) {
		case 0:
			mTvRecordTime
					.setBackgroundResource(R.mipmap.ic_record_animate_00_xhdpi);
			break;
		case 1:
			mTvRecordTime
					.setBackgroundResource(R.mipmap.ic_record_animate_01_xhdpi);
			break;
		case 2:
			mTvRecordTime
					.setBackgroundResource(R.mipmap.ic_record_animate_02_xhdpi);
			break;
		case 3:
			mTvRecordTime
					.setBackgroundResource(R.mipmap.ic_record_animate_03_xhdpi);
			break;
		case 4:
			mTvRecordTime
					.setBackgroundResource(R.mipmap.ic_record_animate_04_xhdpi);
			break;
		case 5:
			mTvRecordTime
					.setBackgroundResource(R.mipmap.ic_record_animate_05_xhdpi);
			break;
		case 6:
			mTvRecordTime
					.setBackgroundResource(R.mipmap.ic_record_animate_06_xhdpi);
			break;
		case 7:
			mTvRecordTime
					.setBackgroundResource(R.mipmap.ic_record_animate_07_xhdpi);
			break;
		case 8:
			mTvRecordTime
					.setBackgroundResource(R.mipmap.ic_record_animate_08_xhdpi);
			break;
		case 9:
			mTvRecordTime
					.setBackgroundResource(R.mipmap.ic_record_animate_09_xhdpi);
			break;
		case 10:
			mTvRecordTime
					.setBackgroundResource(R.mipmap.ic_record_animate_10_xhdpi);
			break;
		case 11:
			mTvRecordTime
					.setBackgroundResource(R.mipmap.ic_record_animate_11_xhdpi);
			break;
		}
	}

	/**
	 * Makes the recording directory if missing, then appends ConstantString.PATH plus ".mp3" as
	 * the file name.
	 */
	private static void initSavePath() {
		mAudioFile = RecordButtonUtil.AUDOI_DIR;
		File audioFilePath = new File(mAudioFile);
		if (!audioFilePath.exists()) {
			audioFilePath.mkdirs();
		}
		mAudioFile += File.separator + ConstantString.PATH + ".mp3";
	}

	/**
	 * Same directory as the recording, with a fixed "temp.mp3" name that each confirm overwrites.
	 */
	public static String getTempSavePath() {
		String tempFile = RecordButtonUtil.AUDOI_DIR;
		File audioFilePath = new File(tempFile);
		if (!audioFilePath.exists()) {
			audioFilePath.mkdirs();
		}
		tempFile += File.separator + "temp.mp3";
		return tempFile;
	}

	private void initRecorder() {
		mStartTime = System.currentTimeMillis();
		startRecording();
	}

	/**
	 * Whole seconds, truncated: 2999 ms gives 2.
	 */
	private int getRecordTime() {
		return (int) ((System.currentTimeMillis() - mStartTime) / 1000);
	}

	public void finishRecord() {
		stopRecording();
		// Elapsed time is measured here in milliseconds, not with getRecordTime. A 2.5 s hold
		// therefore counts as too short, while 3.0 s passes.
		if ((System.currentTimeMillis() - mStartTime) < MIN_INTERVAL_TIME) {
			Log.e("", "时间太短");
			new File(mAudioFile).delete();
			ConstantString.TIMESHORT = true;
			if (mFinishedListerer != null) {
				mFinishedListerer.onCancleRecord();
			}
			recordview_try_listen_layout.setVisibility(View.INVISIBLE);
			topFlag.setVisibility(View.VISIBLE);
			mTvRecordTimeBegin.setVisibility(View.VISIBLE);
			mTvRecordTime.setVisibility(View.GONE);
			mImgPlay.setImageResource(R.mipmap.bg_mic);
			if (tempcontext != null) {
				CommonTipsDialog.showDialog(tempcontext,
						tempcontext.getString(R.string.speak_samll),
						R.mipmap.icon_cancel);
			}
			// 录音时间过短时，进度条归零
			Message msg = mVolumeHandler.obtainMessage();
			msg.what = ZERO_FLAG;
			mVolumeHandler.sendMessage(msg);
		} else {
			// 录音成功
			File file = new File(mAudioFile);
			// mkdirs creates only the parent directory, not the file. If the file was missing, the
			// second check still fails and the listen panel stays hidden.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
			}
			if (file.exists()) {
				recordview_try_listen_layout.setVisibility(View.VISIBLE);
				recordview_btn_insert.setVisibility(View.VISIBLE);
				mImgPlay.setImageResource(R.mipmap.bg_mic);
				mImgPlay.setEnabled(false);
			}
		}
	}

	/**
	 * Unlike cancelRecord this does not stop the recorder; the delete button uses it after a
	 * recording has already finished.
	 */
	private void dealCancel() {
		new File(mAudioFile).delete();
		if (mFinishedListerer != null) {
			mFinishedListerer.onCancleRecord();
		}
		roundProgressBar.setProgress(ZERO);
	}

	private void cancelRecord() {
		stopRecording();
		new File(mAudioFile).delete();
		if (mFinishedListerer != null) {
			mFinishedListerer.onCancleRecord();
		}
		roundProgressBar.setProgress(ZERO);
	}

	/**
	 * isRecording and the tick thread are set only when prepare succeeds. On IOException the
	 * failure is logged and no ticks are sent.
	 */
	private void startRecording() {
		File file = new File(mAudioFile);
		try {
			mRecorder.prepare(file);
			// start() runs on its own thread, so the touch handler returns at once.
			new Thread(() -> {
				mRecorder.start();
			}).start();
			mThread = new ObtainDecibelThread();
			mThread.start();
			isRecording = true;
		} catch (IOException ex) {
			Log.e("RecordButton", "Recorder prepare failure.", ex);
		}
	}

	/**
	 * The tick thread stops within one 50 ms sleep of exit(). isRecording is cleared here, so
	 * ticks still queued are dropped by the handler.
	 */
	private void stopRecording() {
		if (mThread != null) {
			mThread.exit();
			mThread = null;
		}
		if (mRecorder != null) {
			mRecorder.stop();
		}
		isRecording = false;
	}

	/**
	 * Frees the recorder for the owner to call when the widget is no longer used; errors are
	 * printed and swallowed.
	 */
	public void releaseRecorder() {
		if (mRecorder != null) {
			try{
				mRecorder.release();
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
	}

	public String getCurrentAudioPath() {
		return mAudioFile;
	}

	public void delete() {
		new File(mAudioFile).delete();
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		mFinishedListerer = listener;
	}

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath, int recordTime);

		void onCancleRecord();
	}

	/**
	 * Runs on the thread whose Looper was current when the view was built. It holds the view
	 * weakly so queued messages do not keep it alive.
	 */
	class ShowVolumeHandler extends Handler {
		private final WeakReference<RecordButton> mOuterInstance;

		public ShowVolumeHandler(RecordButton instance) {
			mOuterInstance = new WeakReference<RecordButton>(instance);
		}

		@Override
		public void handleMessage(Message msg) {
			RecordButton outer = mOuterInstance.get();
			if (msg.what == HANDLE_FLAG) {
				if (!outer.isRecording)
					return;
				// arg1 is elapsed seconds; at 31 the recording is finished as if released, below
				// that the label, frame and bar are updated.
				if (msg.arg1 > MAX_INTERVAL_TIME) {
					outer.finishRecord();
				} else {
					outer.changeVolume(msg.arg2);
					outer.mTvRecordTime.setText(msg.arg1 + "s");
					roundProgressBar.setProgress(msg.arg1);
				}
			} else if (msg.what == ZERO_FLAG) {
				roundProgressBar.setProgress(ZERO);
			}
		}
	}

	/**
	 * Sends a tick every 50 ms while running, carrying elapsed seconds in arg1 and a frame index
	 * in arg2.
	 */
	private class ObtainDecibelThread extends Thread {
		private volatile boolean running = true;

		public void exit() {
			running = false;
		}

		@Override
		public void run() {
			while (running) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				time = time + 1;
				// time starts at 1, so volumn first reaches 0 on the sixth tick; until then arg2
				// is -1 % 12 = -1, which shows no frame. After that the frame advances every 7
				// ticks, about 350 ms.
				if (time % 7 == 0) {
					volumn = volumn + 1;
				}
				Message msg = mVolumeHandler.obtainMessage();
				msg.what = HANDLE_FLAG;
				msg.arg1 = getRecordTime();
				// Once exit() has been called the message is obtained but not sent, so no tick
				// follows stopRecording.
				if (mRecorder != null && running) {
					// 录音没结束
					msg.arg2 = volumn % 12;
				} else {
					// 录音结束时使用"exit()"方法
					exit();
				}
				if (running)
					mVolumeHandler.sendMessage(msg);
			}
		}
	}
}
