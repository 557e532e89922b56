/*
 * Edits a crowdfunding project's title, description, photos and voice note in one of two modes,
 * chosen by the "fromactivity" extra. Draft mode stores the title and content through SaveUtil and
 * returns a result to the caller. Modify mode ("ProjectDetailFragment") sends the edit to the
 * server. There the save button starts a worker thread that calls uploadImgs, uploadVoice and then
 * uploadContent in that order, and the last call reads the imageDataBean, voiceDataBean and
 * uploadFailed values the first two leave behind. The photo selection is shared through Bimp's
 * static lists, and the local voice file path is shared through SaveUtil under
 * RELEASE_KEY_SAVE_VOICE. Other screens report changes back through EventBus messages handled in
 * onEventMainThread.
 */
package com.jalrelix.android.fragment.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.UiUtil.JalrelixInputFilter;
import com.jalrelix.android.UiUtil.RecordButton;
import com.jalrelix.android.UiUtil.RecordButtonUtil;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.EventBusBean;
import com.jalrelix.android.bean.Image.ImageItem;
import com.jalrelix.android.bean.Image.ImageOrVoiceDataBean;
import com.jalrelix.android.bean.PublicWay;
import com.jalrelix.android.bean.launchcrowd.ReleaseCrowdSucBean;
import com.jalrelix.android.util.AlbumHelper;
import com.jalrelix.android.util.Bimp;
import com.jalrelix.android.util.BitmapCache;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.NetUtil;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.UploadPicUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.ProjectUpdateEvent;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.view.JalrelixCommonDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The header views used here (leftBtn, leftIconText, rightText, middleText, headView, topView and
 * others) and mContext are not declared in this class, so they come from MyBaseActivity.
 */
public class LaunchCrowdfundingActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Keys for the draft values kept through SaveUtil's release info: title, content and the path
     * of the local voice file. IS_FROM_START is the boolean extra that saveContent puts in the
     * result intent.
     */
    public static final String RELEASE_KEY_TITLE = "title";
    public static final String RELEASE_KEY_CONTENT = "content";
    public static final String RELEASE_KEY_SAVE_VOICE = "savevoice";
    public static final String IS_FROM_START = "isFromStart";
    /**
     * 筹款标题
     */
    private EditText et_desc_crowdfun = null;
    /**
     * 筹款内容
     */
    private EditText et_content_crowdfun = null;
    private LinearLayout ll_playrecord_dialog = null;
    private ImageView iv_playRecord = null;
    private RecordButton mBtnRecort = null;
    private RelativeLayout bottom_relativelayout = null;
    /**
     * True while the record panel is open in place of the soft keyboard. The record icon toggles
     * it; touching a text field, finishing a recording and onPause all reset it to false.
     */
    private boolean flag_show = false;
    private ImageView tweet_img_layout = null;
    /**
     * Set by the "isFromNetDelete" event and cleared when a new recording finishes. While it is
     * true, uploadContent sends an empty "sound" value whatever voiceurl holds.
     */
    private boolean isFromNetDelete = false;
    /**
     * Reset at the start of each save thread. uploadImgs or uploadVoice sets it when files were to
     * be sent but the request threw. When it is set, the thread stops before uploadContent. It is
     * written from the worker thread.
     */
    private boolean uploadFailed = false;
    /**
     * These two flags record which text field had focus when the record panel opened, so focus can
     * return to that field when the panel closes or a recording finishes.
     */
    private boolean et_desc_crowdfun_focused;
    private boolean et_content_crowdfun_focused;
    private String hintTitle = "";
    private String hintDesc = "";
    /**
     * Parsed server replies from uploadImgs and uploadVoice. Each is null after its request
     * throws, and uploadContent then adds no thumbs or uploaded sound from it.
     */
    ImageOrVoiceDataBean imageDataBean;
    ImageOrVoiceDataBean voiceDataBean;
    private RelativeLayout flc_rl_sphoto;
    private SaveUtil mSaveUtil;
    private ImageView sphoto_tip;
    private AlbumHelper helper;
    private ArrayList<ImageItem> dataList;
    private ImageView iv_launch_crowdfund_bg;
    private ImageView iv_launch_crowdfund_cover;
    private ImageView iv_launch_crowdfund_front;
    /**
     * Static, so it is shared by every instance and survives this activity; onCreate resets it.
     * The text watchers set it when a field differs from the stored draft. In draft mode it
     * decides whether leaving shows the save dialog.
     */
    public static boolean isModified = false;
    private String title;
    private String desc;
    private String[] thumbs;
    /**
     * Network voice URL from the "voice" extra. When it is non-empty, playback and upload use it
     * instead of the local file; onFinishedRecord clears it when a new recording replaces it.
     */
    private String voiceurl;
    /**
     * Defaults to 0 when the "projectId" extra is missing; that value is sent as "project_id".
     */
    private int projectId;
    private String shareurl;
    private String fromactivity;
    /**
     * True until the first onResume, so the draft text and the intent extras are applied once and
     * later resumes keep what the user typed.
     */
    private boolean flag;
    String[] args;
    ReleaseCrowdSucBean releaseCrowdSucBean;
    /**
     * A separate list holding the photo selection as it was when draft mode opened. The "not save"
     * choice copies it back into Bimp.tempSelectBitmap.
     */
    private ArrayList<ImageItem> backUpBitmap = new ArrayList<ImageItem>();
    /**
     * Path of the backup.mp3 copy of the stored voice file. It is only set in draft mode when a
     * voice was stored, and onDestroy deletes it.
     */
    private String backUpVoiceUrl;
    /**
     * fromactivity must be read before findView and the mode branch below, because both test it.
     * isModified is reset because it is static and may still hold a value from an earlier
     * instance.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With ADJUST_RESIZE the window shrinks when the keyboard opens, so the bottom record bar
        // stays above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        isModified = false;
        fromactivity = getIntent().getStringExtra("fromactivity");
        flag = true;
        // The isRegistered check keeps a second register call from being made for the same object.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        PublicWay.num = 5;
        findView();
        initView();
        rightBtn.setVisibility(View.INVISIBLE);
        opinionBtn.setVisibility(View.INVISIBLE);
        rightText.setVisibility(View.VISIBLE);
        topView.setVisibility(View.GONE);
        // The header keeps the full width and takes its height from the real_header_height
        // dimension.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.real_header_height);
        headView.setLayoutParams(layoutParams);
        leftIconText.setText(R.string.cancel_text);
        if ("ProjectDetailFragment".equals(fromactivity)) {
            leftIconText.setVisibility(View.VISIBLE);
            leftBtn.setVisibility(View.INVISIBLE);
            rightText.setText(R.string.save);
            middleText.setText(R.string.modify_project);
            openInput(LaunchCrowdfundingActivity.this, et_desc_crowdfun);
        } else {
            leftIconText.setVisibility(View.INVISIBLE);
            leftBtn.setVisibility(View.VISIBLE);
            rightText.setText(R.string.save);
            middleText.setText(R.string.project_content_title);
            // Draft mode: when a voice path is stored, the file is copied to backup.mp3 first, so
            // "not save" in the exit dialog can put the original recording back after a new one
            // overwrites it.
            if (!StringUtils.isEmpty(SaveUtil.getIntance().getReleaseInfoBean(this, RELEASE_KEY_SAVE_VOICE))) {
                backUpVoiceUrl = RecordButtonUtil.AUDOI_DIR + File.separator + "backup.mp3";
                SaveUtil.copyFile(SaveUtil.getIntance().getReleaseInfoBean(this, RELEASE_KEY_SAVE_VOICE), backUpVoiceUrl);
            }
            // The shared selection is copied now, before the user can change it in
            // SelectPhotoActivity.
            backUpBitmap.addAll(Bimp.tempSelectBitmap);
        }
        leftIconText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
    }

    /**
     * Runs on the worker thread started by the save button. On failure voiceDataBean is cleared,
     * so uploadContent sends no sound field from it, and uploadFailed is set if a local recording
     * was to be sent.
     */
    public void uploadVoice() {
        String result = "";
        try {
            result = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.UPLOAD_RELEASE_VOICE, SaveUtil.getIntance().getReleaseInfoBean(this, RELEASE_KEY_SAVE_VOICE));
            Gson gson = new Gson();
            voiceDataBean = gson.fromJson(result, ImageOrVoiceDataBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            voiceDataBean = null;
            if (StringUtils.isEmpty(voiceurl) && new File(SaveUtil.getIntance().getReleaseInfoBean(this, RELEASE_KEY_SAVE_VOICE)).exists()) {
                uploadFailed = true;
            }
        }
    }


    /**
     * Deletes <path>.mp3 in RecordButtonUtil.AUDOI_DIR if it exists; for example "temp" removes
     * AUDOI_DIR/temp.mp3. Nothing is saved here.
     */
    private void SavePath(String path){
        File file = new File(RecordButtonUtil.AUDOI_DIR + File.separator + path + ".mp3");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Looks up the views and wires their listeners. It also sets the shared ConstantString.PATH
     * from fromactivity, which is why onCreate reads that extra first.
     */
    private void findView() {
        if ("ProjectDetailFragment".equals(fromactivity)) {
            ConstantString.PATH = "ProjectDetailFragment";
        } else {
            ConstantString.PATH = "LaunchCrowdfundingFragment";
        }
        mBtnRecort = (RecordButton) this.findViewById(R.id.rb_launch_crowdfund_playrecord);
        tweet_img_layout = (ImageView) this.findViewById(R.id.tweet_img_layout);
        iv_playRecord = (ImageView) this.findViewById(R.id.iv_launch_crowdfund_playrecord);
        et_desc_crowdfun = (EditText) this.findViewById(R.id.et_desc_crowdfun);
        et_content_crowdfun = (EditText) this.findViewById(R.id.et_content_crowdfun);
        ll_playrecord_dialog = (LinearLayout) this.findViewById(R.id.ll_playrecord_dialog);
        flc_rl_sphoto = (RelativeLayout) this.findViewById(R.id.flc_rl_sphoto);
        sphoto_tip = (ImageView) this.findViewById(R.id.sphoto_tip);
        // The photo tip stays visible until the photo area is clicked for the first time; onClick
        // then stores the "launcher_photo_tip" flag.
        if (!SaveUtil.getIntance().getTipShowed("launcher_photo_tip")) {
            // 展示tip
            sphoto_tip.setVisibility(View.VISIBLE);
        } else {
            sphoto_tip.setVisibility(View.GONE);
        }
        iv_launch_crowdfund_bg = (ImageView) findViewById(R.id.iv_launch_crowdfund_bg);
        iv_launch_crowdfund_front = (ImageView) findViewById(R.id.iv_launch_crowdfund_front);
        iv_launch_crowdfund_cover = (ImageView) findViewById(R.id.iv_launch_crowdfund_cover);
        iv_playRecord.setOnClickListener(this);
        flc_rl_sphoto.setOnClickListener(this);
        tweet_img_layout.setOnClickListener(this);
        iv_launch_crowdfund_bg.setOnClickListener(this);
        mBtnRecort.setTempcontext(this);
        bottom_relativelayout = (RelativeLayout) this.findViewById(R.id.bottom_relativelayout);
        // Touching a field while the record panel is open closes the panel, resets the icon and
        // reopens the keyboard. Returning false lets the EditText still handle the touch itself,
        // so focus and the cursor move as usual.
        et_desc_crowdfun.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_desc_crowdfun.setCursorVisible(true);// 再次点击显示光标
                et_content_crowdfun.setCursorVisible(true);// 再次点击显示光标
                iv_playRecord.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ico_recording));
                ll_playrecord_dialog.setVisibility(View.GONE);
                if (flag_show)
                    openInput(mContext, iv_playRecord);
                flag_show = false;
                return false;
            }
        });
        et_content_crowdfun.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                et_desc_crowdfun.setCursorVisible(true);// 再次点击显示光标
                et_content_crowdfun.setCursorVisible(true);// 再次点击显示光标
                iv_playRecord.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ico_recording));
                ll_playrecord_dialog.setVisibility(View.GONE);
                if (flag_show)
                    openInput(mContext, iv_playRecord);
                flag_show = false;
                return false;
            }
        });
        // Save starts disabled. The text watchers enable it only when both fields hold text.
        setRightTextEnable(false);
        et_desc_crowdfun.setFocusable(true);
        et_desc_crowdfun.setFocusableInTouchMode(true);
        et_desc_crowdfun.requestFocus();
        openInput(this, et_desc_crowdfun);
    }

    /**
     * Only shows the panel and plays the record_in_top animation on the bottom bar; flag_show is
     * set by the caller.
     */
    private void showWindow() {
        ll_playrecord_dialog.setVisibility(View.VISIBLE);
        Animation mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.record_in_top);
        bottom_relativelayout.startAnimation(mAnimation);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles between the record panel and the keyboard, and switches the icon between
            // keyboard and microphone to show which one the next tap opens.
            case R.id.iv_launch_crowdfund_playrecord:
                // Focus is saved only on the opening tap, before hideInput runs. The closing
                // branch and onFinishedRecord then give focus back to the same field.
                if (!flag_show) {
                    et_desc_crowdfun_focused = et_desc_crowdfun.isFocused();
                    et_content_crowdfun_focused = et_content_crowdfun.isFocused();
                }
                if (!flag_show) {
                    iv_playRecord.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ico_keyboard));
                    hideInput(mContext, iv_playRecord);
                    et_desc_crowdfun.setCursorVisible(false);
                    et_content_crowdfun.setCursorVisible(false);
                    showWindow();
                    flag_show = true;
                } else {
                    et_desc_crowdfun.setCursorVisible(true);// 再次点击显示光标
                    et_content_crowdfun.setCursorVisible(true);// 再次点击显示光标
                    iv_playRecord.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ico_recording));
                    ll_playrecord_dialog.setVisibility(View.GONE);
                    if (et_desc_crowdfun_focused) {
                        et_desc_crowdfun.requestFocus();
                    } else if (et_content_crowdfun_focused) {
                        et_content_crowdfun.requestFocus();
                    }
                    openInput(mContext, iv_playRecord);
                    flag_show = false;
                }
                break;
            // Opens the photo picker. The result comes back through the shared Bimp lists and the
            // "1" event or onResume.
            case R.id.flc_rl_sphoto:
                hideInput(LaunchCrowdfundingActivity.this, iv_playRecord);
                startActivity(mContext, SelectPhotoActivity.class);
                if (!SaveUtil.getIntance().getTipShowed("launcher_photo_tip")) {
                    SaveUtil.getIntance().setTipShowed("launcher_photo_tip");
                    sphoto_tip.setVisibility(View.GONE);
                }
                break;
            case R.id.tweet_img_layout:
                hideInput(LaunchCrowdfundingActivity.this, iv_playRecord);
                Bundle bundle = new Bundle();
                // Playback uses the stored local file when no network voice is set, and otherwise
                // voiceurl. "aupath" passes the record button's current audio path as well.
                if(StringUtils.isEmpty(voiceurl)){
                    bundle.putString("voicepath", SaveUtil.getIntance().getReleaseInfoBean(this, RELEASE_KEY_SAVE_VOICE));
                }else{
                    bundle.putString("voicepath", voiceurl);
                }
                bundle.putString("aupath",mBtnRecort.getCurrentAudioPath());
                startActivity(mContext, VoiceActivity.class,bundle);
                break;
            case R.id.iv_launch_crowdfund_bg:
                hideInput(LaunchCrowdfundingActivity.this, iv_playRecord);
                Bundle bundle1 = new Bundle();
                startActivity(mContext, PreviewActivity.class,bundle1);
                break;
            // When nothing changed, it finishes straight away. In draft mode with changes, it asks
            // through showLaunchAddDialog.
            case R.id.leftBtn:
                hideInput(this, et_desc_crowdfun);
                if (isModified) {
                    if (!"ProjectDetailFragment".equals(fromactivity)) {
                        showLaunchAddDialog();
                    }
                }else{
                    finish();
                }
                break;
            case R.id.left_btn_text:
                // Modify mode: the shared photo lists are emptied and the temp.mp3 and
                // ProjectDetailFragment.mp3 recordings are deleted before leaving, so this edit's
                // selection does not remain in Bimp.
                if ("ProjectDetailFragment".equals(fromactivity)) {
                    Bimp.imageInfoBeans.clear();
                    Bimp.tempSelectBitmap.clear();
                    SavePath("temp");
                    SavePath("ProjectDetailFragment");
                }
                hideInput(this, et_desc_crowdfun);
                finish();
                break;
            case R.id.rightText:
                // Draft mode only stores the text locally. Modify mode uploads, which needs the
                // network check below first.
                if (!"ProjectDetailFragment".equals(fromactivity))
                    saveContent();
                else {
                    hideInput(mContext, et_desc_crowdfun);
                    hideInput(mContext, et_content_crowdfun);
                    // With no network, a tip is shown and nothing starts, so no loading view is
                    // left open.
                    if (!NetUtil.isNetAvailable(mContext)) {
                        CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.no_net_tip),
                                R.mipmap.icon_failure);
                        return;
                    }
                    // The loading view stays up until dismissLoading runs on failure or in
                    // uploadContent.
                    showLoadingCannotBack(getString(R.string.starting));
                    // Network calls run off the main thread. The order matters, because
                    // uploadContent reads the imageDataBean and voiceDataBean that the two earlier
                    // calls fill in.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Cleared first, so a failure from an earlier save attempt does not
                            // block this one.
                            uploadFailed = false;
                            uploadImgs();
                            uploadVoice();
                            // A file that was meant to be sent failed, so the project text is not
                            // sent without it. The user sees the no-network tip and can tap save
                            // again.
                            if (uploadFailed) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        CommonTipsDialog.showDialog(mContext, mContext.getResources().getString(R.string.no_net_tip),
                                                R.mipmap.icon_failure);
                                    }
                                });
                                return;
                            }
                            uploadContent(projectId, et_desc_crowdfun.getText().toString().trim(),
                                    et_content_crowdfun.getText().toString().trim());
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the trimmed title and content as the draft, returns RESULT_OK with "aupath" and
     * IS_FROM_START=true, and finishes. Nothing is sent to the server here.
     */
    private void saveContent() {
        hideInput(this, iv_playRecord);
        SaveUtil.getIntance().updataReleaseInfoBean(this, RELEASE_KEY_TITLE,
                et_desc_crowdfun.getText().toString().trim());
        SaveUtil.getIntance().updataReleaseInfoBean(this, RELEASE_KEY_CONTENT,
                et_content_crowdfun.getText().toString().trim());
        Intent intent = new Intent();
        intent.putExtra("aupath",mBtnRecort.getCurrentAudioPath());
        intent.putExtra(IS_FROM_START, true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Exit dialog for a changed draft. "Not save" puts back the photos and voice as they were in
     * onCreate and finishes. "Save" stores the draft only when both fields have text; otherwise it
     * shows a toast and stays on the screen. Both buttons dismiss the dialog first.
     */
    private void showLaunchAddDialog() {
        View view = getLayoutInflater().inflate(R.layout.repay_set_is_save, null);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(getString(R.string.cancel_tip_save));
        Button button1 = (Button) view.findViewById(R.id.dialog_button_ok);
        button1.setText(getString(R.string.not_save));
        final JalrelixCommonDialog dialog = new JalrelixCommonDialog(this, R.style.customDialogStyle);
        // The dialog cannot be cancelled, so the user has to choose one of the two buttons.
        dialog.setCancelable(false);
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing before addAll leaves the shared list holding exactly the backup items,
                // with no photos picked during this visit.
                Bimp.tempSelectBitmap.clear();
                Bimp.tempSelectBitmap.addAll(backUpBitmap);
                // When a backup exists, it is copied over the record button's temp path and that
                // path is stored again as the draft voice. Without a backup no voice was stored at
                // the start, so any new recording at the temp path is deleted.
                if(!StringUtils.isEmpty(backUpVoiceUrl)){
                    SaveUtil.copyFile(backUpVoiceUrl,RecordButton.getTempSavePath());
                    SaveUtil.getIntance().updataReleaseInfoBean(LaunchCrowdfundingActivity.this, RELEASE_KEY_SAVE_VOICE, RecordButton.getTempSavePath());
                }else{
                    if(!StringUtils.isEmpty(RecordButton.getTempSavePath())){
                        Tools.deleteFile(RecordButton.getTempSavePath());
                    }
                }
                dialog.dismiss();
                finish();
            }
        });
        Button button2 = (Button) view.findViewById(R.id.dialog_button_cancel);
        button2.setText(getString(R.string.save));
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!StringUtils.isEmpty(et_desc_crowdfun.getText().toString())
                        && !StringUtils.isEmpty(et_content_crowdfun.getText().toString())) {
                    saveContent();
                } else {
                    Tools.ToastMessage(LaunchCrowdfundingActivity.this,
                            getString(R.string.add_content));
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();

    }

    // 关闭软键盘
    private void hideInput(Context context, View v) {
        // The token comes from v's window, so any view attached to this window can be passed in.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // 打开软键盘
    private void openInput(Context context, View v) {
        // The view argument is not used. toggleSoftInput flips the keyboard's current state with
        // the SHOW_FORCED and HIDE_NOT_ALWAYS flags, rather than only showing it.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs on the save thread. It replaces the shared Bimp.imageInfoBeans with compressed copies
     * of the selection and sends every entry whose path is an existing file in one POST. The reply
     * is parsed into imageDataBean. On an exception, uploadFailed is set only if there were files
     * to send, so a save with no photos still goes on.
     */
    public void uploadImgs(){
        Bimp.imageInfoBeans = (ArrayList) Bimp.copressImage(Bimp.tempSelectBitmap);
        List<File> file = new ArrayList<>();
        // Entries whose compressed file is missing are skipped. For example, with three entries
        // and one missing file, two files are sent, and uploadContent then sees 2 returned against
        // 3 entries and adds no thumbs.
        for (int i = 0; i < Bimp.imageInfoBeans.size(); i++) {
            File f = new File(Bimp.imageInfoBeans.get(i).getPath());
            if (f.isFile() && f.exists()) {
                file.add(f);
            }
        }
        String result = "";
        try {
            result = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.UPLOAD_RELEASE_CROWFUND, "", file);
            Log.i("IMAGES", result);
            Gson gson = new Gson();
            imageDataBean = gson.fromJson(result, ImageOrVoiceDataBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            imageDataBean = null;
            if (!file.isEmpty()) {
                uploadFailed = true;
            }
        }
    }


    /**
     * Builds the form for the project edit and posts it on the calling worker thread. On server
     * code 0 it clears the draft and the shared photo lists, then notifies listeners and opens the
     * sponsor detail screen. Any other code shows the server's "msg", and an exception shows the
     * no-network tip.
     */
    public void uploadContent(final int projectId, final String title, final String description){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("project_id", projectId + ""));
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("description", description));
        // Thumbs are added only when the image reply has code 0.
        if (imageDataBean != null && imageDataBean.code == 0) {
            List<ImageOrVoiceDataBean.ImageBean> imageBeans = imageDataBean.data;
            args = new String[imageBeans.size()];
            // The i-th returned file is paired with the i-th compressed image's size, so both
            // counts must match. For example, file "a.jpg" with w=640 and h=480 becomes
            // "a.jpg?w=640&h=480". When the counts differ, no "thumb[]" value is sent at all.
            if (imageBeans.size() == Bimp.imageInfoBeans.size()) {
                for (int i = 0; i < imageBeans.size(); i++) {
                    ImageOrVoiceDataBean.ImageBean imageMeta = imageBeans.get(i);
                    args[i] = imageMeta.file + "?w=" + Bimp.imageInfoBeans.get(i).getW() + "&h="
                            + Bimp.imageInfoBeans.get(i).getH();
                    params.add(new BasicNameValuePair("thumb[]", args[i]));
                }
            }
        }
        // Sound precedence: a deleted network voice sends an empty value; otherwise a non-empty
        // voiceurl is sent as it is; otherwise the first file of a voice upload reply is sent.
        // When none of these applies, no "sound" field is added.
        if (isFromNetDelete) {
            params.add(new BasicNameValuePair("sound", ""));
        } else {
            if(StringUtils.isEmpty(voiceurl)){
                if (voiceDataBean != null) {
                    if (voiceDataBean.data.size() > 0) {
                        params.add(new BasicNameValuePair("sound", voiceDataBean.data.get(0).file));
                    }
                }
            }else{
                params.add(new BasicNameValuePair("sound", voiceurl));
            }
        }
        String result = "";
        try {
            result = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.UPLOAD_RELEASE_TEXT, params);
            JSONObject jsonObject = new JSONObject(result);
            // Code 0 means success; the parsed bean is kept in releaseCrowdSucBean.
            if (jsonObject.getInt("code") == 0) {
                Gson gson = new Gson();
                releaseCrowdSucBean = gson.fromJson(result, ReleaseCrowdSucBean.class);
                // Both runnables are posted to the main thread in order, so cleanup and
                // dismissLoading run before the toast, the event and the navigation.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // 清除存储的数据
                        SaveUtil.getIntance().cleanReleaseInfoBean(mContext);
                        Bimp.imageInfoBeans.clear();
                        Bimp.tempSelectBitmap.clear();
                        dismissLoading();
                    }
                });
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        //保存成功
                        Tools.ToastMessage(LaunchCrowdfundingActivity.this,
                                LaunchCrowdfundingActivity.this.getString(R.string.modify_raisemoney_suc),
                                R.mipmap.icon_succeed);
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", projectId);
                        // Listeners get the edited projectId with TYPE_START before this screen
                        // finishes.
                        com.jalrelix.android.util.eventbus.EventBus.getDefault().post(new ProjectUpdateEvent(projectId, ProjectUpdateEvent.TYPE_START));
                        startActivity(mContext, ProjectDetailSponsorActivity.class, bundle);
                        finish();
                    }
                });
            } else {
                final String msg = jsonObject.getString("msg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonTipsDialog.showDialog(mContext, msg, R.mipmap.icon_cancel);
                        dismissLoading();
                    }
                });
            }
        } catch (final Exception e) {
            dismissLoading();
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    CommonTipsDialog.showDialog(mContext, mContext.getResources().getString(R.string.no_net_tip),
                            R.mipmap.icon_failure);
                }
            });
            e.printStackTrace();
        }
    }


    /**
     * Connects the watchers, input length filters and the record button listener, and creates
     * bitmapCache. It runs from onCreate, so all of these are in place before the first onResume.
     */
    public void initView() {
        mSaveUtil = SaveUtil.getIntance();
        et_desc_crowdfun.addTextChangedListener(descwatcher);
        et_desc_crowdfun.setFilters(new InputFilter[]{new JalrelixInputFilter(ConstantString.INPUT_LIMIT_PROJECT_NAME)});
        et_content_crowdfun.addTextChangedListener(contentwatcher);
        et_content_crowdfun.setFilters(new InputFilter[]{new JalrelixInputFilter(ConstantString.INPUT_LIMIT_PROJECT_DETAIL)});
        mBtnRecort.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onCancleRecord() {
                File file = new File(SaveUtil.getIntance().getReleaseInfoBean(mContext, RELEASE_KEY_SAVE_VOICE));
                if (!file.exists()) {
                    tweet_img_layout.setVisibility(tweet_img_layout.getVisibility());
                } else {
                    if (ConstantString.TIMESHORT) {
                        tweet_img_layout.setVisibility(View.VISIBLE);
                        ConstantString.TIMESHORT = false;
                    }
                }
            }

            @Override
            public void onFinishedRecord(String audioPath, int recordTime) {
                // If a voice was already shown, or the network voice was deleted, the new recording
                // replaces it. Clearing voiceurl makes playback and upload use the local file
                // instead of the network voice.
                if (tweet_img_layout.getVisibility() == View.VISIBLE || isFromNetDelete) {
                    voiceurl = "";
                }
                isFromNetDelete = false;
                tweet_img_layout.setVisibility(View.VISIBLE);
                iv_playRecord.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ico_recording));
                ll_playrecord_dialog.setVisibility(View.GONE);
                et_desc_crowdfun.setCursorVisible(true);// 再次点击显示光标
                et_content_crowdfun.setCursorVisible(true);// 再次点击显示光标
                if (et_desc_crowdfun_focused) {
                    et_desc_crowdfun.requestFocus();
                } else if (et_content_crowdfun_focused) {
                    et_content_crowdfun.requestFocus();
                }
                openInput(mContext, iv_playRecord);
                et_desc_crowdfun.setFocusable(true);
                flag_show = false;
            }
        });
        // selectPhotoShowOrHide skips loading preview bitmaps while this is null.
        bitmapCache = new BitmapCache();
        // Custom hints come from SaveUtil under "hintTitle" and "hintDesc". When either is empty,
        // the layout's hint stays.
        hintTitle = mSaveUtil.getReleaseInfoBean(mContext, "hintTitle");
        hintDesc = mSaveUtil.getReleaseInfoBean(mContext, "hintDesc");
        if (!StringUtils.isEmpty(hintTitle)) {
            et_desc_crowdfun.setHint(hintTitle);
        }
        if (!StringUtils.isEmpty(hintDesc)) {
            et_content_crowdfun.setHint(hintDesc);
        }
    }

    /**
     * Save is enabled only when the title and the content both hold text; for example, title "a"
     * with empty content keeps it disabled. isModified becomes true when the title differs from
     * the stored draft title, and nothing here sets it back. Programmatic setText calls also fire
     * this, so in modify mode onResume's project title sets it whenever it differs from the draft.
     */
    private TextWatcher descwatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if ((s != null && !StringUtils.isEmpty(s.toString()))
                    && (!StringUtils.isEmpty(et_content_crowdfun.getText().toString()))) {
                setRightTextEnable(true);
            } else {
                setRightTextEnable(false);
            }
            if (!SaveUtil.getIntance().getReleaseInfoBean(LaunchCrowdfundingActivity.this, RELEASE_KEY_TITLE).equals(s.toString())) {
                isModified = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };
    /**
     * Same rule as descwatcher, with the two fields swapped. It compares the content with the
     * stored RELEASE_KEY_CONTENT value.
     */
    private TextWatcher contentwatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if ((s != null && !StringUtils.isEmpty(s.toString()))
                    && (!StringUtils.isEmpty(et_desc_crowdfun.getText().toString()))) {
                setRightTextEnable(true);
            } else {
                setRightTextEnable(false);
            }
            if (!SaveUtil.getIntance().getReleaseInfoBean(LaunchCrowdfundingActivity.this, RELEASE_KEY_CONTENT).equals(s.toString())) {
                isModified = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    BitmapCache bitmapCache;

    /**
     * resumeInfo runs on the first resume only, so saved draft text is put back into the fields
     * and later resumes keep what the user typed. The intent extras are applied after it, so in
     * modify mode the project's values win.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is opened for the title when it has focus, and otherwise for the content
        // field.
        if (et_desc_crowdfun.isFocused()) {
            openInput(this, et_desc_crowdfun);
        } else {
            openInput(this, et_content_crowdfun);
        }
        selectPhotoShowOrHide();
        selectVoiceShowOrHide();
        if (flag) {
            resumeInfo();

            if (getIntent() != null) {
                title = getIntent().getStringExtra("title");
                desc = getIntent().getStringExtra("desc");
                // The extra is read as a CharSequence array and cast to String[], so the sender
                // must put a String[].
                thumbs = (String[]) getIntent().getCharSequenceArrayExtra("thumbs");
                voiceurl = getIntent().getStringExtra("voice");
                projectId = getIntent().getIntExtra("projectId", 0);
                shareurl = getIntent().getStringExtra("shareurl");
                fromactivity = getIntent().getStringExtra("fromactivity");
                if ("ProjectDetailFragment".equals(fromactivity)) {
                    rightText.setText("保存");
                    middleText.setText("修改筹款");
                    ConstantString.PATH = "ProjectDetailFragment";
                    if (!StringUtils.isEmpty(title)) {
                        et_desc_crowdfun.setText(title);
                        et_desc_crowdfun.setSelection(et_desc_crowdfun.getText().length());
                    }
                    if (!StringUtils.isEmpty(desc)) {
                        et_content_crowdfun.setText(desc);
                    }
                    if (thumbs != null) {
                        // More than one thumb shows all three preview layers, one thumb hides the
                        // front layer, and none hides all three. Only thumbs[0] is loaded into the
                        // background view.
                        if (thumbs.length > 1) {
                            iv_launch_crowdfund_bg.setVisibility(View.VISIBLE);
                            iv_launch_crowdfund_front.setVisibility(View.VISIBLE);
                            iv_launch_crowdfund_cover.setVisibility(View.VISIBLE);
                            ImageLoaderRequest.getImageLoaderRequest().get(iv_launch_crowdfund_bg, thumbs[0],
                                    6);
                        } else if (thumbs.length == 1) {
                            iv_launch_crowdfund_bg.setVisibility(View.VISIBLE);
                            iv_launch_crowdfund_front.setVisibility(View.GONE);
                            iv_launch_crowdfund_cover.setVisibility(View.VISIBLE);
                            ImageLoaderRequest.getImageLoaderRequest().get(iv_launch_crowdfund_bg, thumbs[0],
                                    6);
                        } else {
                            iv_launch_crowdfund_bg.setVisibility(View.GONE);
                            iv_launch_crowdfund_front.setVisibility(View.GONE);
                            iv_launch_crowdfund_cover.setVisibility(View.GONE);
                        }
                    }
                    // INVISIBLE, unlike GONE, keeps the voice entry's space in the layout when the
                    // project has no network voice.
                    if (!StringUtils.isEmpty(voiceurl)) {
                        tweet_img_layout.setVisibility(View.VISIBLE);
                    } else {
                        tweet_img_layout.setVisibility(View.INVISIBLE);
                    }
                }
            }
            flag = false;
        }
        // The album is scanned on every resume. When it returns null or no buckets, the previews
        // are hidden and both shared selection lists are emptied, which overrides the thumb
        // visibility set above.
        helper = AlbumHelper.getHelper();
        helper.init(this);
        dataList = helper.buildImagesBucketList();
        if ((dataList != null && dataList.size() < 1) || dataList == null) {
            iv_launch_crowdfund_cover.setVisibility(View.INVISIBLE);
            iv_launch_crowdfund_front.setVisibility(View.INVISIBLE);
            iv_launch_crowdfund_bg.setVisibility(View.INVISIBLE);
            if (Bimp.tempSelectBitmap.size() > 0) {
                Bimp.tempSelectBitmap.clear();
            }
            if (Bimp.tempSelectBitmapUpdate.size() > 0) {
                Bimp.tempSelectBitmapUpdate.clear();
            }
        }
    }

    /**
     * Puts the stored draft title and content back, with the cursor at the end of each. An empty
     * stored value leaves that field as it is.
     */
    public void resumeInfo() {
        String releaseInfoBean_desc = SaveUtil.getIntance().getReleaseInfoBean(this, RELEASE_KEY_TITLE);
        String releaseInfoBean_content = SaveUtil.getIntance()
                .getReleaseInfoBean(this, RELEASE_KEY_CONTENT);
        if (!StringUtils.isEmpty(releaseInfoBean_desc)) {
            et_desc_crowdfun.setText(releaseInfoBean_desc);
            et_desc_crowdfun.setSelection(releaseInfoBean_desc.length());
        }
        if (!StringUtils.isEmpty(releaseInfoBean_content)) {
            et_content_crowdfun.setText(releaseInfoBean_content);
            et_content_crowdfun.setSelection(releaseInfoBean_content.length());
        }
    }

    /**
     * "1" refreshes the photo preview and "2" refreshes the voice entry. "isFromNetDelete" also
     * marks the network voice as deleted. Until a new recording finishes and clears that mark,
     * every upload sends an empty sound.
     */
    public void onEventMainThread(EventBusBean bean) {

        String msg = bean.getMsg();
        if ("1".equals(msg)) {
            selectPhotoShowOrHide();
        }
        if ("2".equals(msg)) {
            selectVoiceShowOrHide();
        }
        if ("isFromNetDelete".equals(msg)) {
            selectVoiceShowOrHide();
            isFromNetDelete = true;
        }
    }

    /**
     * The recorder is released and the backup voice copy is deleted. Unregistering here pairs with
     * the register call in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideInput(this, iv_playRecord);
        mBtnRecort.releaseRecorder();
        if(!StringUtils.isEmpty(backUpVoiceUrl)){
            Tools.deleteFile(backUpVoiceUrl);
        }
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * With no network voice, the entry is shown only if the stored local file exists. With a
     * network voice, it is hidden once ConstantString.DELSUC is set, and shown otherwise.
     */
    public void selectVoiceShowOrHide() {
        if(StringUtils.isEmpty(voiceurl)){
            File file1 = new File(SaveUtil.getIntance().getReleaseInfoBean(this, RELEASE_KEY_SAVE_VOICE));
            if (file1.exists()) {
                tweet_img_layout.setVisibility(View.VISIBLE);
            } else {
                tweet_img_layout.setVisibility(View.GONE);
            }
        }else{
            if (ConstantString.DELSUC) {
                tweet_img_layout.setVisibility(View.GONE);
            } else {
                tweet_img_layout.setVisibility(View.VISIBLE);
            }
        }

    }

    public void selectPhotoShowOrHide() {
        // With several photos, the last selected one (index 2 of 3, for example) is loaded into
        // the background and the stacked layers are shown. With one photo, that photo is loaded
        // and the front layer is hidden. A decode exception is logged, and the view keeps its
        // previous bitmap.
        if (Bimp.tempSelectBitmap.size() > 1) {
            iv_launch_crowdfund_bg.setVisibility(View.VISIBLE);
            if (bitmapCache != null) {
                try {
                    iv_launch_crowdfund_bg.setImageBitmap(ImageLoaderRequest.getImageLoaderRequest().getBitmap(bitmapCache.revitionImageSize(Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.size() - 1).getImagePath()), 50));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            iv_launch_crowdfund_front.setVisibility(View.VISIBLE);
            iv_launch_crowdfund_cover.setVisibility(View.VISIBLE);
        } else if (1 == Bimp.tempSelectBitmap.size()) {
            iv_launch_crowdfund_front.setVisibility(View.GONE);
            iv_launch_crowdfund_cover.setVisibility(View.VISIBLE);
            iv_launch_crowdfund_bg.setVisibility(View.VISIBLE);
            if (bitmapCache != null) {
                try {
                    iv_launch_crowdfund_bg.setImageBitmap(ImageLoaderRequest.getImageLoaderRequest().getBitmap(bitmapCache.revitionImageSize(Bimp.tempSelectBitmap.get(0).getImagePath()), 50));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            iv_launch_crowdfund_bg.setVisibility(View.GONE);
            iv_launch_crowdfund_front.setVisibility(View.GONE);
            iv_launch_crowdfund_cover.setVisibility(View.GONE);
        }

    }


    /**
     * The panel state is reset, so on return the record icon shows the microphone and the panel is
     * closed, matching flag_show=false.
     */
    @Override
    public void onPause() {
        super.onPause();
        Tools.hideInput(mContext, et_desc_crowdfun);
        flag_show = false;
        ll_playrecord_dialog.setVisibility(View.GONE);
        iv_playRecord.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.ico_recording));
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * In draft mode with changes, back opens the save dialog. In every other case the default back
     * behaviour finishes the activity.
     */
    public void onBackPressed() {
        if(!"ProjectDetailFragment".equals(fromactivity)) {
            if (isModified) {
                showLaunchAddDialog();
            } else {
                super.onBackPressed();
            }
        }else{
            super.onBackPressed();
        }
    }

    /**
     * MyBaseActivity inflates this layout; findView depends on the ids it contains.
     */
    @Override
    protected int setLayoutId() {
        return R.layout.fragment_launch_crowdfunding;
    }

}
