/*
 * Collects a free-text remark and at least one photo for one project type, then submits them in
 * two network steps. Intent extras give the project id, type id, title and input hint, while the
 * chosen photos live in the static lists on Bimp, which this screen reads to draw its thumbnail on
 * resume and on an EventBus message. Submitting shows a confirmation sheet, then a background
 * thread compresses and uploads the images and posts the remark with the returned file names.
 * Success broadcasts a ProjectTypeSelectEvent, closes the earlier selection and web screens and
 * opens a result page. Leaving with unsent input asks first and then clears the shared photo
 * lists.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.JalrelixInputFilter;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.base.ViewInject;
import com.jalrelix.android.bean.EventBusBean;
import com.jalrelix.android.bean.Image.ImageOrVoiceDataBean;
import com.jalrelix.android.bean.PublicWay;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.util.Bimp;
import com.jalrelix.android.util.BitmapCache;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.UploadPicUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.ProjectTypeSelectEvent;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.view.JalrelixCommonDialog;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 确认需求按项目类型填写界面
 */
public class ProjectTypeDetailActivity extends MyBaseActivity{
    @ViewInject(R.id.project_type_edit)
    private EditText project_type_edit;
    @ViewInject(R.id.project_type_add_photo)
    private ImageView project_type_add_photo;
    @ViewInject(R.id.project_type_image)
    private ImageView project_type_image;
    @ViewInject(R.id.project_type_image_cover)
    private ImageView project_type_image_cover;
    @ViewInject(R.id.commit)
    private Button commit;
    /**
     * Filled once from intent extras in getBundleInfo; type_title is also the header title and
     * travels in the success event.
     */
    private int project_id;
    private int type_id;
    private String type_title;
    private String type_desc;
    /**
     * 图片上传接口返回的数据
     */
    ImageOrVoiceDataBean imageDataBean;
    String[] args;
    /**
     * Created in initView; selectPhotoShowOrHide skips drawing the thumbnail while this is still
     * null.
     */
    BitmapCache bitmapCache;
    /**
     * Replaced on each showMyPop call, so dismissMyPop only closes the most recently shown sheet.
     */
    public BottomDialog myPopupWindow;
    @Override
    protected int setLayoutId() {
        return R.layout.activity_project_type_detail;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps this instance from being registered twice; onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Extras must be read before initView, because the header title and the input hint come
        // from type_title and type_desc.
        getBundleInfo();
        initView();
    }
    private void getBundleInfo(){
        type_id = getIntent().getIntExtra("typeid", 0);
        type_title = getIntent().getStringExtra("typename");
        type_desc = getIntent().getStringExtra("typedesc");
        project_id = getIntent().getIntExtra("id",0);
    }
    private void initView() {
        updateHeadInfo();
        PublicWay.num = 8;
        bitmapCache = new BitmapCache();
        project_type_edit.setHint(type_desc);
        project_type_add_photo.setOnClickListener(this);
        project_type_image.setOnClickListener(this);
        project_type_image_cover.setOnClickListener(this);
        commit.setOnClickListener(this);
        project_type_edit.setFilters(new InputFilter[]{new JalrelixInputFilter(900)});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so any change made to Bimp.tempSelectBitmapUpdate
        // while another screen was in front is drawn here.
        selectPhotoShowOrHide();
    }


    /**
     * 收到消息 "1" 时刷新已选图片的显示
     *
     * @param bean
     */
    public void onEventMainThread(EventBusBean bean) {
        // Only the message "1" causes a refresh; any other EventBusBean message is ignored.
        if ("1".equals(bean.getMsg())) {
            selectPhotoShowOrHide();
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, including clicks that fall through to the base
        // class.
        Tools.hideInput(ProjectTypeDetailActivity.this, project_type_edit);
        switch (v.getId()) {
            case R.id.leftBtn:
            case R.id.left_btn_text: {
                onBack();
                break;
            }
            case R.id.project_type_add_photo: {
                Bundle bundle = new Bundle();
                bundle.putInt("type", ConstantString.SELECT_PHOTO_COMMIT_PROJECT_TYPE);
                startActivity(this, SelectPhotoActivity.class, bundle);
                break;
            }
            case R.id.project_type_image:
            case R.id.project_type_image_cover: {
                Bundle bundle = new Bundle();
                bundle.putString("type", "update");
                startActivity(this, PreviewActivity.class, bundle);
                break;
            }
            case R.id.commit:
                // Both a non-empty remark and at least one photo are required; text is checked
                // first, so with both missing only the text tip appears.
                if (StringUtils.isEmpty(project_type_edit.getText().toString())) {
                    Tools.ToastMessage(ProjectTypeDetailActivity.this, getString(R.string.add_confirm_content_tip));
                } else if (Bimp.tempSelectBitmapUpdate.isEmpty()) {
                    Tools.ToastMessage(ProjectTypeDetailActivity.this, getString(R.string.add_confirm_pic_tip));
                } else {
                    commit();
                }
                break;
            default:
                // Any id not handled here, such as other header buttons, goes to MyBaseActivity.
                super.onClick(v);
                break;
        }
    }

    /**
     * 返回：未填写内容且未选图片时直接退出，否则弹出确认框
     */
    private void onBack() {
        // The screen closes without asking only when the remark is empty and no photo is selected;
        // either one alone brings up the discard dialog.
        if (StringUtils.isEmpty(project_type_edit.getText().toString()) && Bimp.tempSelectBitmapUpdate.size() <= 0) {
            clearBitmpaData();
            finish();
        } else {
            showMydialog();
        }
    }

    private void clearBitmpaData() {
        // imageInfoBeans can still be null before the first upload, so it is guarded, while
        // tempSelectBitmapUpdate is cleared unconditionally and must not be null.
        if (Bimp.imageInfoBeans != null && Bimp.imageInfoBeans.size() > 0) {
            Bimp.imageInfoBeans.clear();
        }
        Bimp.tempSelectBitmapUpdate.clear();
    }

    /**
     * 是否放弃编辑
     */
    private void showMydialog() {
        View view = getLayoutInflater().inflate(R.layout.repay_set_is_save, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(getString(R.string.cancel_tip));
        Button btnOk = (Button) view.findViewById(R.id.dialog_button_ok);
        btnOk.setText(getString(R.string.back));
        final JalrelixCommonDialog dialog = new JalrelixCommonDialog(ProjectTypeDetailActivity.this, R.style.customDialogStyle);
        // Not cancelable, so the dialog closes only through its two buttons.
        dialog.setCancelable(false);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Discarding empties the shared photo lists before finishing, so they do not keep
                // this screen's selection.
                clearBitmpaData();
                finish();
            }
        });
        Button btnCancel = (Button) view.findViewById(R.id.dialog_button_cancel);
        btnCancel.setText(getString(R.string.continue_edit));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    private void commit() {
        LayoutInflater inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_delproject_dialog, null);
        TextView confirmTxt = (TextView) view
                .findViewById(R.id.ok_text);
        TextView cancelTxt = (TextView) view
                .findViewById(R.id.cancel_text);
        confirmTxt.setText(R.string.commit);
        TextView tvTip = (TextView) view
                .findViewById(R.id.takephoto_Btn);
        tvTip.setText(R.string.commit_info_tip);
        confirmTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When no network is available nothing is sent and no message is shown, but the
                // sheet is still dismissed.
                if (Tools.getNetWorkAble(ProjectTypeDetailActivity.this)) {
                    // The blocking HTTP calls run on a new thread; each path through releaseUpdate
                    // and uploadContent ends with dismissLoading, which removes this
                    // non-cancellable loader.
                    showLoadingCannotBack(getString(R.string.commit_now));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            releaseUpdate();
                        }
                    }).start();
                }
                dismissMyPop();
            }
        });
        cancelTxt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissMyPop();
            }
        });
        showMyPop(view);
    }

    public void releaseUpdate() {
        uploadImgs();
        // A null bean means the upload threw or replied empty; content is posted only when the
        // image upload returned code 0.
        if (imageDataBean == null || 0 != imageDataBean.code) {
            dismissLoading();
            return;
        }
        uploadContent();
    }

    public void uploadImgs() {
        // Rebuilds imageInfoBeans from the compressed copies of the selection; any entry whose
        // path is not an existing file is left out of the upload list without notice.
        Bimp.imageInfoBeans = (ArrayList) Bimp.copressImage(Bimp.tempSelectBitmapUpdate);
        List<File> list = new ArrayList<File>();
        for (int i = 0; i < Bimp.imageInfoBeans.size(); i++) {
            File file = new File(Bimp.imageInfoBeans.get(i).getPath());
            if (file.isFile() && file.exists()) {
                list.add(file);
            }
        }
        // On failure or an empty reply, imageDataBean is left null.
        imageDataBean = null;
        try {
            String path = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.PROJECT_ADD_CHALLENGE_IMG, "", list);
            if (!StringUtils.isEmpty(path)) {
                imageDataBean = new Gson().fromJson(path, ImageOrVoiceDataBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadContent() {
        List<BasicNameValuePair> attributes = new ArrayList<BasicNameValuePair>();
        attributes.add(new BasicNameValuePair("project_id",project_id+""));
        attributes.add(new BasicNameValuePair("category_id",String.valueOf(type_id)));
        attributes.add(new BasicNameValuePair("type","1"));
        // Emptiness is tested on the raw text, and the value sent is trimmed.
        if (!StringUtils.isEmpty(project_type_edit.getText().toString())) {
            attributes.add(new BasicNameValuePair("remark",project_type_edit.getText().toString().trim()));
        }
        // Each returned file name becomes its own repeated "thumbs[]" field, so three uploaded
        // images give three thumbs[] pairs.
        if (imageDataBean != null && imageDataBean.code == 0) {
            List<ImageOrVoiceDataBean.ImageBean> imageList = imageDataBean.data;
            for (int i = 0; i < imageList.size(); i++) {
                ImageOrVoiceDataBean.ImageBean imageBean = imageDataBean.data.get(i);
                    attributes.add(new BasicNameValuePair("thumbs[]", imageBean.file));
            }
        }
        try {
            String path = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.PROJECT_ADD_CONFIRM, attributes);
            // A reply that is not JSON or has no "code" throws into the catch, which only hides
            // the loader.
            JSONObject jsonObj = new JSONObject(path);
            final int code = jsonObj.getInt("code");
            if (code == 0) {
                // This runs on the upload thread, so all view work and navigation is posted to the
                // UI thread: the event is sent, earlier selection and web screens are closed, and
                // only then is a new result web screen started.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.ToastMessage(mContext, getString(R.string.apply_withdraw_success), R.mipmap.icon_succeed);
                        //通知已确认的项目类型
                        EventBus.getDefault().post(new ProjectTypeSelectEvent(project_id, type_id, type_title));
                        MyActivityManager.getMyActivityManager().finishLastActivity(ProjectTypeSelectActivity.class);
                        MyActivityManager.getMyActivityManager().finishLastActivity(ProjectTypeWebViewActivity.class);
                        dismissLoading();
                        //跳转到查看确认结果的界面
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", project_id);
                        // For project_id 42 the url is RequestUrl.VERIFY_SHOW followed by
                        // "?project_id=42".
                        bundle.putString("url", RequestUrl.VERIFY_SHOW + "?project_id=" + project_id);
                        bundle.putString("title", mContext.getString(R.string.project_confirm_title));
                        bundle.putInt("category_id", type_id);
                        startActivity(ProjectTypeDetailActivity.this, ProjectTypeWebViewActivity.class, bundle);
                        finish();
                    }
                });
                // The temp folder is deleted on the worker thread, which can happen before the
                // posted UI block runs; the photo lists are cleared only when deletion reports
                // success.
                boolean result = Tools.deleteDirectory(Environment.getExternalStorageDirectory().toString() +
                        File.separator + "dtemp" + File.separator);
                if (result) {
                    Bimp.imageInfoBeans.clear();
                    Bimp.tempSelectBitmapUpdate.clear();
                }
            } else {
                // The server message is read here, off the UI thread, and shown with its code
                // through ToastMessageByCode.
                final String msg = jsonObj.getString("msg");
                dismissLoading();
                this.runOnUiThread(new Runnable() {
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

    /**
     * Shows the last selected photo, scaled by revitionImageSize and then passed to getBitmap with
     * 50; if decoding throws, the view stays visible with its previous image.
     */
    public void selectPhotoShowOrHide() {
        if (Bimp.tempSelectBitmapUpdate.size() > 0) {
            project_type_image.setVisibility(View.VISIBLE);
            if (bitmapCache != null) {
                Bitmap bitmap = null;
                try {
                    bitmap = bitmapCache.revitionImageSize(Bimp.tempSelectBitmapUpdate.get(Bimp.tempSelectBitmapUpdate.size() - 1).getImagePath());
                    project_type_image.setImageBitmap(ImageLoaderRequest.getImageLoaderRequest().getBitmap(bitmap, 50));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The cover view appears only for two or more photos, e.g. one photo hides it and
            // three show it.
            if (Bimp.tempSelectBitmapUpdate.size() == 1) {
                project_type_image_cover.setVisibility(View.GONE);
            } else {
                project_type_image_cover.setVisibility(View.VISIBLE);
            }
        } else {
            project_type_image.setVisibility(View.GONE);
            project_type_image_cover.setVisibility(View.GONE);
        }
    }

    public void showMyPop(View view) {
        myPopupWindow = new BottomDialog(ProjectTypeDetailActivity.this);
        myPopupWindow.setContentView(view);
        myPopupWindow.show();
    }

    public void dismissMyPop() {
        if (myPopupWindow != null) {
            if (myPopupWindow.isShowing()) {
                myPopupWindow.dismiss();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same empty-input check as the header back buttons.
        onBack();
    }

    private void updateHeadInfo() {
        // Header shows the type name as title, hides the right and opinion buttons and the top
        // view, and fixes the header to real_header_height.
        middleText.setText(type_title);
        rightBtn.setVisibility(View.INVISIBLE);
        opinionBtn.setVisibility(View.INVISIBLE);
        rightText.setVisibility(View.VISIBLE);
        topView.setVisibility(View.GONE);
        ViewGroup.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        par.height = getResources().getDimensionPixelOffset(R.dimen.real_header_height);
        headView.setLayoutParams(par);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Tools.hideInput(ProjectTypeDetailActivity.this, project_type_edit);
        // Pairs with the registration in onCreate so the bus no longer delivers events to a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
