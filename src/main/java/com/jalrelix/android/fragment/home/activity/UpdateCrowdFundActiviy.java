/*
 * Lets the user write a text update for one crowdfunding project, attach photos and publish it.
 * The photo selection lives in the static list Bimp.tempSelectBitmapUpdate; this screen rebuilds
 * its previews from that list in onResume and on EventBus message "1", and clears it on cancel, on
 * back, and after a successful publish. Publishing runs off the main thread in two requests. First
 * uploadImgs compresses and posts the photos and keeps the parsed reply in imageDataBean. Then
 * uploadContent posts the project id, the text and the returned image entries, and on success
 * posts a ProjectUpdateEvent and finishes.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.JalrelixInputFilter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.EventBusBean;
import com.jalrelix.android.bean.Image.ImageOrVoiceDataBean;
import com.jalrelix.android.bean.PublicWay;
import com.jalrelix.android.bean.launchcrowd.UpdateCrowdBean;
import com.jalrelix.android.util.Bimp;
import com.jalrelix.android.util.BitmapCache;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.UploadPicUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.ProjectUpdateEvent;
import com.jalrelix.android.util.volley.RequestUrl;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.json.JSONObject;

//更新项目
public class UpdateCrowdFundActiviy extends MyBaseActivity implements View.OnClickListener {
    String[] args;
    private EditText et_content_update;
    private ImageView iv_launch_crowdfund_sphoto, iv_launch_crowdfund_bg, iv_launch_crowdfund_front, iv_launch_crowdfund_cover;
    /**
     * Parsed reply of the last photo upload; null when the request threw or returned an empty
     * body. releaseUpdate and uploadContent treat code 0 as success.
     */
    ImageOrVoiceDataBean imageDataBean;
    /**
     * Id of the project being updated, read from the "projectId" intent extra; it is 0 when the
     * extra is absent and is sent to the server as text.
     */
    int projectId;


    /**
     * Null until initView runs; the preview code checks for that before loading bitmaps.
     */
    BitmapCache bitmapCache;
    @Override
    protected int setLayoutId() {
        return R.layout.fragment_update_crowdfunding;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded so a repeat onCreate does not register twice; registration is what delivers
        // onEventMainThread, and onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        findView();
        initView();

        leftBtn.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);
        opinionBtn.setVisibility(View.INVISIBLE);
        leftIconText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        topView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl.height = getResources().getDimensionPixelOffset(R.dimen.home_bottom_height);
        headView.setLayoutParams(rl);
        leftIconText.setText(R.string.cancel_text);
        rightText.setText(R.string.update_pro);
        middleText.setText(R.string.update);
        leftIconText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        // Publish starts disabled, and contentwatcher enables it only once the text box holds
        // non-empty text.
        setRightTextEnable(false);
        et_content_update.addTextChangedListener(contentwatcher);
        et_content_update.setFilters(new InputFilter[]{new JalrelixInputFilter(ConstantString.INPUT_LIMIT_DYNAMIC)});
    }

    private TextWatcher contentwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Enables publishing only when the text is non-empty, so deleting every character
            // disables it again; in this screen, selected photos alone never enable it.
            if (charSequence != null && !StringUtils.isEmpty(charSequence.toString()) &&
                    !StringUtils.isEmpty(et_content_update.getText().toString())) {
                setRightTextEnable(true);
            } else {
                setRightTextEnable(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    private void findView() {
        et_content_update = findViewById(R.id.et_content_update);

        iv_launch_crowdfund_sphoto = findViewById(R.id.iv_launch_crowdfund_sphoto);
        iv_launch_crowdfund_bg = findViewById(R.id.iv_launch_crowdfund_bg);
        iv_launch_crowdfund_front = findViewById(R.id.iv_launch_crowdfund_front);
        iv_launch_crowdfund_cover = findViewById(R.id.iv_launch_crowdfund_cover);
        // Of the four images, only these two get click listeners, and onClick handles both; front
        // and cover are display-only here.
        iv_launch_crowdfund_sphoto.setOnClickListener(this);
        iv_launch_crowdfund_bg.setOnClickListener(this);
    }

    public void initView() {
        projectId = getIntent().getIntExtra("projectId", 0);
        bitmapCache = new BitmapCache();
        PublicWay.num = 3;
        et_content_update.setFocusable(true);
        et_content_update.setFocusableInTouchMode(true);
        // Focuses the text box and opens the keyboard as soon as the screen is built; onResume
        // reopens it if the box still has focus.
        et_content_update.requestFocus();
        Tools.openInput(mContext, et_content_update);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(et_content_update.isFocused()){
            Tools.openInput(this,et_content_update);
        }
        // Rebuilds the photo previews from the shared selection each time the screen returns to
        // the front, for example after the picker or preview screen closes.
        selectPhotoShowOrHide();
    }

    public void onEventMainThread(EventBusBean eventBusBean) {
        // Only message "1" refreshes the previews; any other EventBusBean is ignored here.
        if ("1".equals(eventBusBean.getMsg())) {
            selectPhotoShowOrHide();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Tools.hideInput(this, et_content_update);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows previews by selection size. With 2 or more photos the background image shows the last
     * selected photo, and the front and cover images appear. With exactly 1 it shows that photo
     * with the cover but no front. With 0 all three are hidden. For example, 3 selected photos
     * load index 2 into the background view. A bitmap loading error is printed and leaves the view
     * with whatever image it had before.
     */
    public void selectPhotoShowOrHide() {
        if (Bimp.tempSelectBitmapUpdate.size() > 1) {
            iv_launch_crowdfund_bg.setVisibility(View.VISIBLE);
            if (bitmapCache != null) {
                try {

                    Bitmap bitmap = bitmapCache.revitionImageSize(Bimp.tempSelectBitmapUpdate.get(Bimp.tempSelectBitmapUpdate.size() - 1).getImagePath());
                    iv_launch_crowdfund_bg.setImageBitmap(ImageLoaderRequest.getImageLoaderRequest().getBitmap(bitmap, 50));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            iv_launch_crowdfund_front.setVisibility(View.VISIBLE);
            iv_launch_crowdfund_cover.setVisibility(View.VISIBLE);
        } else if (1 == Bimp.tempSelectBitmapUpdate.size()) {

            iv_launch_crowdfund_front.setVisibility(View.GONE);
            iv_launch_crowdfund_cover.setVisibility(View.VISIBLE);
            iv_launch_crowdfund_bg.setVisibility(View.VISIBLE);

            if (bitmapCache != null) {
                try {

                    Bitmap bitmap = bitmapCache.revitionImageSize(Bimp.tempSelectBitmapUpdate.get(0).getImagePath());
                    iv_launch_crowdfund_bg.setImageBitmap(ImageLoaderRequest.getImageLoaderRequest().getBitmap(bitmap, 50));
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

    public void rootViewPlug(ViewGroup viewGroup) {
        viewGroup.addView(headView);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            case R.id.iv_launch_crowdfund_sphoto:
                Tools.hideInput(this, et_content_update);
                intent = new Intent(this, SelectPhotoActivity.class);
                intent.putExtra("type", ConstantString.SELECT_PHOTO_UPDATE);
                startActivity(intent);
                break;
            case R.id.iv_launch_crowdfund_bg:
                Tools.hideInput(this, et_content_update);
                intent = new Intent(this, PreviewActivity.class);
                intent.putExtra("type", "update");
                startActivity(intent);
                break;
            case R.id.left_btn_text:
                // Cancel discards the pending selection and the compressed image info before
                // finishing, so the next update screen opens with nothing selected.
                if (Bimp.imageInfoBeans != null && Bimp.imageInfoBeans.size() > 0) {
                    Bimp.imageInfoBeans.clear();
                }
                Bimp.tempSelectBitmapUpdate.clear();
                Tools.hideInput(this, et_content_update);

                finish();

                break;
            case R.id.rightText://完成
                Tools.hideInput(this, et_content_update);
                // Without a network nothing happens: no loading dialog is shown and no request is
                // made.
                if (Tools.getNetWorkAble(mContext)) {
                    // The loading dialog cannot be dismissed by back while the requests run;
                    // releaseUpdate and uploadContent dismiss it on each of their exit paths.
                    showLoadingCannotBack(getString(R.string.starting));
                    // Both uploads are blocking HTTP calls, so they run on a new background thread
                    // rather than on the main thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            releaseUpdate();
                        }
                    }).start();

                }
                break;
        }
    }


    public void releaseUpdate() {

        // Photos go first because uploadContent needs the server's file entries from
        // imageDataBean.
        uploadImgs();
        // Stops when photos were selected but their upload failed or returned a non-zero code. For
        // example, 2 photos and code 1 end here with only the loading dialog dismissed. With no
        // photos selected the text is still published, even though an image request was made.
        if (Bimp.tempSelectBitmapUpdate.size() > 0 && (imageDataBean == null || 0 != imageDataBean.code)) {
            dismissLoading();
            return;
        }
        uploadContent();
    }

    public void uploadImgs() {
        // Compresses the current selection and replaces the shared imageInfoBeans list;
        // uploadContent later pairs this order with the server's reply by index.
        Bimp.imageInfoBeans = (ArrayList) Bimp.copressImage(Bimp.tempSelectBitmapUpdate);
        List<File> files = new ArrayList<>();
        for (int i = 0; i < Bimp.imageInfoBeans.size(); i++) {
            File file = new File(Bimp.imageInfoBeans.get(i).getPath());
            // Paths that are not existing regular files are skipped, so fewer files than selected
            // photos may be sent.
            if (file.isFile() && file.exists()) {
                files.add(file);
            }
        }
        // Reset before the request so a failure here cannot leave the previous run's reply in
        // place.
        imageDataBean = null;
        try {
            String jsonStr = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.UPDATE_PROJECT_IMG, "", files);
            if (!StringUtils.isEmpty(jsonStr)) {
                imageDataBean = new Gson().fromJson(jsonStr, ImageOrVoiceDataBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void uploadContent() {
        String url;
        // Keys are compared by reference, but each key is a distinct literal put at most once, so
        // the map behaves like a plain map here.
        IdentityHashMap hm = new IdentityHashMap();
        hm.put("projectId", projectId + "");
        // The content key is left out entirely when the box is empty; otherwise the text is sent
        // trimmed.
        if (!StringUtils.isEmpty(et_content_update.getText().toString())) {
            hm.put("content", et_content_update.getText().toString().trim());
        }
        StringBuffer sf = new StringBuffer();
        sf.append("\"").append("[");
        List<JSONObject> jsonObjectList = new ArrayList<>();
        // Builds one JSON object per uploaded image: the server's file entry as src, plus the
        // width and height of the compressed image at the same index. If the reply lists more
        // images than imageInfoBeans holds, the get throws inside the try and that entry keeps
        // only src.
        if (imageDataBean != null && 0 == imageDataBean.code) {
            List<ImageOrVoiceDataBean.ImageBean> list = imageDataBean.data;
            for (int i = 0; i < list.size(); i++) {
                ImageOrVoiceDataBean.ImageBean image = list.get(i);
                args = new String[list.size()];
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("src", image.file);

                    jsonObject.put("w", Bimp.imageInfoBeans.get(i).getW());
                    jsonObject.put("h", Bimp.imageInfoBeans.get(i).getH());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                jsonObjectList.add(jsonObject);
            }
        }
        // Sent as the list's string form, an array of those objects, or "[]" when there were no
        // images or their upload did not return code 0.
        hm.put("images", jsonObjectList.toString());
        try {
            url = RequestUrl.UPDATE_PROJECT;
            String string = UploadPicUtil.sendDataByHttpClientPost(url, hm);
            JSONObject jsonObject = new JSONObject(string);
            // getInt throws when the reply has no code, and the exception lands in the catch
            // below, which only dismisses the loading dialog.
            final int code = jsonObject.getInt("code");
            if (code == 0) {//成功后通知界面改变
                UpdateCrowdBean bean = new Gson().fromJson(string.trim(), UpdateCrowdBean.class);
                // The toast, the event and finish are posted to the main thread because this
                // method runs on the publish thread; ProjectUpdateEvent listeners get the project
                // id with the update type.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.ToastMessage(mContext, getString(R.string.update_sucess), R.mipmap.icon_succeed);
                        dismissLoading();
                        EventBus.getDefault().post(new ProjectUpdateEvent(projectId,ProjectUpdateEvent.TYPE_UPDATE));
                        finish();
                    }
                });
                // Deletes the "dtemp" folder on external storage, and the shared selection lists
                // are cleared only when that deletion reports success; otherwise the lists keep
                // their contents after the screen closes.
                if(Boolean.valueOf(Tools.deleteDirectory(Environment.getExternalStorageDirectory()
                        .toString() + File.separator+ "dtemp"+File.separator))){
                    Bimp.imageInfoBeans.clear();
                    Bimp.tempSelectBitmapUpdate.clear();
                }
            } else {
                // On a non-zero code the server's msg is shown through the app's code-based toast,
                // and the screen stays open with the text intact so the user can publish again.
                final String msg = jsonObject.getString("msg");
                dismissLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.ToastMessageByCode(mContext, code, msg);
                    }
                });
            }
        } catch (Exception e) {
            dismissLoading();
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back discards the selection the same way cancel does; super runs first, so the activity
        // is already finishing when the lists are cleared.
        if (Bimp.imageInfoBeans != null && Bimp.imageInfoBeans.size() > 0) {
            Bimp.imageInfoBeans.clear();
        }
        Bimp.tempSelectBitmapUpdate.clear();
        Tools.hideInput(this, et_content_update);

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
