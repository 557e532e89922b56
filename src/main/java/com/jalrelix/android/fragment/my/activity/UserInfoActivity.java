/*
 * Shows the stored user's profile (avatar, name, area, school, company, wx, blurb and phone) and
 * lets each part be edited. setView fills the rows once from SaveUtil's stored user values, and
 * onResume refreshes the phone row. Each row opens its own editing screen, and changes come back
 * as SettingEvent posts that onEventMainThread writes into the matching row. For that reason the
 * activity registers with EventBus in onCreate and unregisters in onDestroy. Changing the avatar
 * runs a fixed chain: storage permission, camera permission, a bottom dialog to choose camera or
 * album, a square crop, and then an upload on a worker thread whose returned address is stored and
 * posted as an event.
 */
package com.jalrelix.android.fragment.my.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.commonview.TantuCommomView;
import com.jalrelix.android.fragment.home.activity.ImageActivity;
import com.jalrelix.android.fragment.home.activity.SelectHeadPortraitActivity;
import com.jalrelix.android.util.CallBack;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.ImageDisplayUtil;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.PermissionUtil;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.UploadPicUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.SettingEvent;
import com.jalrelix.android.util.permission.Permissions;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserInfoActivity extends MyBaseActivity implements View.OnClickListener {

    private LinearLayout userinfo_fragment;
    private CircleImageView mImage;
    private RelativeLayout mImageLayout;
    /**
     * Profile rows. Each one shows its value through setRightText and is wired to this activity's
     * onClick, which opens the matching editor by view id.
     */
    private TantuCommomView  mName,mArea,mSchool,mCompany,mWx,mobile,mBlurbView;

    /**
     * Camera-or-album chooser made by showWindow. onClick dismisses it before starting either
     * source.
     */
    private BottomDialog mPopupWindow;
    /**
     * Inline full-size viewer made by showImage. Its dismiss listener resets the header
     * background.
     */
    private BottomDialog mshowPopupWindow;
    /**
     * Save-or-cancel dialog made by showSaveWindow. saveListener dismisses it on either button.
     */
    private BottomDialog mySavePopupWindow;

    private VolleyProxy mVolley;
    private ImageLoaderRequest mLoader;

    /**
     * Where the crop activity is told to write its output. The request 203 result decodes the
     * cropped picture from this address.
     */
    private Uri uritempFile;
    /**
     * Photo file handed to the camera. The request 101 result reads it back, so it must stay set
     * while the camera is open.
     */
    private File mFile;
    /**
     * Half-size copy of the cropped avatar. It is recycled in onDestroy.
     */
    private Bitmap newBitmap;
    /**
     * Width-to-height ratio of the avatar's layout size, using integer division. For example, 120
     * by 120 gives 1, and 200 by 120 also gives 1 because the fraction is dropped.
     */
    private int scale;
    /**
     * Cropped file that is uploaded. startPhotoZoom sets it, and the upload thread skips its work
     * while it is null.
     */
    private File tempFile;
    private SaveUtil mSaveUtil;

    /**
     * url is the current avatar address and is replaced after a successful upload. saveUrl keeps
     * the address chosen by a long press so saveListener can still save it after its dialog
     * closes.
     */
    private String url, saveUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate, so the value is already in place when the base class's
        // creation code runs.
        hasHeadView = false;
        super.onCreate(savedInstanceState);
        // The guard avoids registering the same instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // findView must run first, because setView writes into the rows and loader it looks up.
        findView();
        setView();
    }

    private void findView() {
        mLoader = ImageLoaderRequest.getImageLoaderRequest();
        mVolley = VolleyProxy.getInstance();
        userinfo_fragment = findViewById(R.id.userinfo_fragment);
        mImage = findViewById(R.id.user_icon);
        mImageLayout = findViewById(R.id.userinfo);
        mName = findViewById(R.id.nameView);
        mArea = findViewById(R.id.areaView);
        mSchool = findViewById(R.id.schoolView);
        mCompany = findViewById(R.id.companyView);
        mWx = findViewById(R.id.wxView);
        mBlurbView = findViewById(R.id.blurbView);
        mobile = findViewById(R.id.mobile_view);
        mobile.setOnClickListener(this);

        mImage.setOnClickListener(this);
        mImageLayout.setOnClickListener(this);
        mName.setOnClickListener(this);
        mArea.setOnClickListener(this);
        mSchool.setOnClickListener(this);
        mCompany.setOnClickListener(this);
        mWx.setOnClickListener(this);
        mBlurbView.setOnClickListener(this);

        // A layout height of zero would make this division throw.
        scale = mImage.getLayoutParams().width / mImage.getLayoutParams().height;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, not once, so a phone number saved while another screen was on top
        // shows up on return. An empty value shows the bind prompt instead.
        if(StringUtils.isEmpty(SaveUtil.getIntance().getSaveUser("uphone"))){
            mobile.setRightText(getString(R.string.bind_text));
        }else{
            mobile.setRightText(SaveUtil.getIntance().getSaveUser("uphone"));
        }
    }

    private void setView() {
        mSaveUtil = SaveUtil.getIntance();
        url = mSaveUtil.getSaveUser("uavatar");
        String name = mSaveUtil.getSaveUser("uname");
        // Province and city share one row and are split by a newline.
        String area = mSaveUtil.getSaveUser("uprovince") + "\n" + mSaveUtil.getSaveUser("ucity");
        String school = mSaveUtil.getSaveUser("uschool");
        String comap = mSaveUtil.getSaveUser("ucompany");
        String wx = mSaveUtil.getSaveUser("uweixin");
        String blurb = mSaveUtil.getSaveUser("description");

        // Only addresses starting with http are loaded. A null, empty or other value falls back to
        // the default head icon.
        if (url != null && url.startsWith("http")) {
            mLoader.get(mImage, url);
        } else {
            mImage.setImageResource(R.mipmap.ico_head_default);
        }
        // Hides the base header's right-side buttons, which this screen does not use.
        rightBtn.setVisibility(View.INVISIBLE);
        opinionBtn.setVisibility(View.INVISIBLE);
        middleText.setText(R.string.person_info);
        mName.setRightText(name);
        mArea.setRightText(area);
        mSchool.setRightText(school);
        mCompany.setRightText(comap);
        mWx.setRightText(wx);
        mBlurbView.setRightText(blurb);

    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_user_info;
    }


    @Override
    public void onClick(View v) {
        // The base class gets the click first, then the id is matched here.
        super.onClick(v);
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.nameView:
                startActivity(mContext, UserNameActivity.class);
                break;

            case R.id.schoolView:
                // School and company share the same two screens, told apart by the scholl flag:
                // true here, false in the company case.
                bundle = new Bundle();
                bundle.putBoolean("scholl", true);
                // Only an exactly empty stored value opens the search screen. A null value fails
                // this equals check and so opens SchoolActivity.
                if ("".equals(mSaveUtil.getSaveUser("uschool")))
                    startActivity(mContext, SchoolSearchActivity.class,bundle);
                else
                    startActivity(mContext, SchoolActivity.class,bundle);
                break;

            case R.id.companyView:
                 bundle = new Bundle();
                bundle.putBoolean("scholl", false);
                if ("".equals(mSaveUtil.getSaveUser("ucompany")))
                    startActivity(mContext, SchoolSearchActivity.class,bundle);
                else
                    startActivity(mContext, SchoolActivity.class,bundle);
                break;

            case R.id.areaView:
                startActivity(mContext, UserAreaActivity.class);
                break;

            case R.id.wxView:
                startActivity(mContext, UserWxActivity.class);
                break;

            case R.id.blurbView:
                startActivity(mContext, PersonalBlurbActivity.class);
                break;

            // The row around the avatar starts the change chain, while the avatar itself opens the
            // full-size viewer.
            case R.id.userinfo:
                updateUserIcon();
                break;

            case R.id.user_icon:
                showIcon();
                break;

            // These three ids come from pop_userimage, whose buttons showWindow routes to this
            // method. The chooser is closed before the camera or picker starts.
            case R.id.takephoto_Btn:
                mPopupWindow.dismiss();
                takePhoto();
                break;

            case R.id.select_phone_Btn:
                mPopupWindow.dismiss();
                getImageFromAlbum();
                break;
            case R.id.cancel_logBtn:
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                break;

            // Tapping the inline viewer's image closes it, if that viewer was ever built.
            case R.id.showimage:
                if(mshowPopupWindow != null){
                    mshowPopupWindow.dismiss();
                }
                break;
            case R.id.mobile_view:
                    startActivity(this,MobileActivity.class);
                break;
            default: break;
        }
    }
    /*
     * 大图展示
     * */
    public void showIcon() {
        // Passes a one-item list to ImageActivity under srcList. It holds url as it is, so a null
        // or non-http address is passed along too.
        List<String> srcList = new ArrayList<String>();
        srcList.add(url);
        Intent intent = new Intent(mContext,ImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("srcList", (ArrayList<String>) srcList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showImage() {

        // Sizes the picture to the screen's pixel width and the parent's full height.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.MATCH_PARENT);

        LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater2.inflate(R.layout.activity_show_image, null);

        // A tap on the background, like a tap on the image below, closes the viewer.
        v.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mshowPopupWindow.dismiss();
            }
        });

        ImageView imageView = v
                .findViewById(R.id.showimage);
        imageView.setLayoutParams(params);

        // Same rule as setView: only http addresses load, anything else shows the default icon.
        if (url != null && url.startsWith("http")) {
            L.e("url=" + url);
            ImageDisplayUtil.getInstance().getthumbsImageNoLoading(url, imageView);
        } else {

            imageView.setImageResource(R.mipmap.ico_head_default);
        }

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mshowPopupWindow.dismiss();

            }
        });

        // Returning true consumes the long press, so no click also fires and closes the viewer.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                showSaveWindow(v, url);
                return true;
            }
        });
        mshowPopupWindow = new BottomDialog(this);
        mshowPopupWindow.setContentView(v);
        mshowPopupWindow.show();
        // Restores the header background whenever the viewer closes, whatever closed it.
        mshowPopupWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                topView.setBackgroundResource(R.color.head_view_bg);
            }
        });
    }

    /**
     * Reuses pop_attention, hiding its takephoto button and divider so only ok_text (relabelled as
     * save) and cancel_text remain.
     */
    public void showSaveWindow(View parent, String url) {
        this.saveUrl = url;
        LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater2.inflate(R.layout.pop_attention, null);
        popView.findViewById(R.id.takephoto_Btn).setVisibility(View.GONE);
        popView.findViewById(R.id.lineview).setVisibility(View.GONE);
        TextView save_text = popView.findViewById(R.id.ok_text);
        save_text.setText(getResources().getString(R.string.save_image));
        TextView cancal_text = popView.findViewById(R.id.cancel_text);
        save_text.setOnClickListener(saveListener);
        cancal_text.setOnClickListener(saveListener);
        mySavePopupWindow = new BottomDialog(this);
        mySavePopupWindow.setContentView(popView);
        mySavePopupWindow.show();
    }

    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons close the dialog first. Only ok_text goes on to save saveUrl.
            mySavePopupWindow.dismiss();
            int id = v.getId();
            if (id == R.id.ok_text) {
                saveImage(saveUrl);
            }

        }
    };

    private void saveImage(String url) {
        try {
            // The name is unique per millisecond, for example "Jalrelix1700000000000.jpg".
            String addTime = "Jalrelix" + System.currentTimeMillis() + ".jpg";
            ImageLoaderRequest.getImageLoaderRequest().saveImage(url, addTime, 0, 0);
        } catch (Exception e) {
            // Any failure of the save is printed and otherwise dropped, with no message to the
            // user.
            e.printStackTrace();
        }
    }

    /**
     * Every message dispatched to this handler puts newBitmap on the avatar view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            mImage.setImageBitmap(newBitmap);
        }
    };

    private void showWindow() {
        LayoutInflater inflater2 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popView = inflater2.inflate(R.layout.pop_userimage, null);

        // All three buttons share this activity's onClick, which tells them apart by id.
        Button takePhotoBtn = popView.findViewById(R.id.takephoto_Btn);
        Button selectPhonenBtn = popView.findViewById(R.id.select_phone_Btn);
        Button cancelBtn = popView.findViewById(R.id.cancel_logBtn);

        takePhotoBtn.setOnClickListener(this);
        selectPhonenBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        mPopupWindow = new BottomDialog(this);

        mPopupWindow.setContentView(popView);
        mPopupWindow.show();
    }

    private void takePhoto() {

        // The camera writes to external storage, so any state other than mounted shows the sd_sure
        // tip instead.
        String checkSDStatus = Environment.getExternalStorageState();
        if (checkSDStatus.equals(Environment.MEDIA_MOUNTED)) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File dir = new File(Environment
                        .getExternalStorageDirectory(), "/Jalrelix/img");
                // mkdirs creates Jalrelix/img and any missing parent folders.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Kept in a field because onActivityResult needs the same file after the camera
                // returns.
                mFile = new File(dir, getPhotoFileName());

                // With EXTRA_OUTPUT the camera saves the full picture to mFile, so the result path
                // reads that file rather than the returned Intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(mFile));
                startActivityForResult(intent, 101);
            }
            //捕捉一下，拍照时没有相机的异常
            catch (Exception e) {
            }
        } else {

            CommonTipsDialog.showDialog(this, getString(R.string.sd_sure), R.mipmap.icon_cancel);
        }
    }

    private void getImageFromAlbum() {

        // The picker's answer arrives as request 102, with the chosen path read from its
        // choose_path extra.
        Intent intent = new Intent(this, SelectHeadPortraitActivity.class);
        startActivityForResult(intent, 102);
    }

    private void startPhotoZoom(Uri uri) {

        File dir = new File(Environment
                .getExternalStorageDirectory(), "/Jalrelix/img");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The crop always writes to the same tempimg.jpg, so each new crop overwrites the last.
        tempFile = new File(dir, "tempimg.jpg");
        // Requests a 1:1 crop scaled to 300 by 300. The result comes back as request 203.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        // The crop writes through uritempFile, while the upload sends tempFile. Both are built
        // from the external storage root, Jalrelix/img and tempimg.jpg.
        uritempFile = Uri.parse("file:///"
                + Environment.getExternalStorageDirectory().getPath()
                + "//Jalrelix/img/" + "tempimg.jpg");
        Uri mUri = Uri.fromFile(tempFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);

        // Asks the crop for JPEG output by passing the format's name string.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 203);
    }

    private String getPhotoFileName() {
        // The name is IMG_ followed by the date, an underscore and hours, minutes and seconds,
        // then .jpg. Two photos taken in the same second get the same name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    //	android图片缩放的方法
    @SuppressWarnings("deprecation")
    private Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
        // Scales by independent x and y factors. For example, a 300 by 300 bitmap with w and h of
        // 150 gets factors 0.5 and 0.5 and comes out at 150 by 150.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float) w / width);
        float scaleHeight = ((float) h / height);
        matrix.postScale(scaleWidht, scaleHeight);

        // Passing true turns on filtering, so the scaled pixels are smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) { //拍照
            switch (resultCode) {
                case RESULT_OK:
                    // mFile was set in takePhoto before the camera started. Any result other than
                    // RESULT_OK, such as a cancel, does nothing.
                    Uri uri = Uri.fromFile(mFile);
                    startPhotoZoom(uri);
                    break;
                default:
                    break;
            }
        } else if (requestCode == 102) { //相册
            // No resultCode check here: any returned Intent is taken to carry a choose_path.
            if (data != null) {
                startPhotoZoom(Uri.fromFile(new File(data.getStringExtra("choose_path"))));
            }
        } else if (requestCode == 203) {
            // A cancelled crop returns another code and leaves the avatar unchanged.
            if (resultCode == RESULT_OK) {
                Bitmap bitmap = null;
                if (uritempFile != null) {
                    try {
                        // If the cropped file cannot be opened, bitmap stays null and everything
                        // below is skipped.
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uritempFile));
                    } catch (FileNotFoundException e) {

                        e.printStackTrace();
                    }

                }
                if (bitmap != null) {
                    // Halves both sides, for example 300 by 300 becomes 150 by 150.
                    int width = bitmap.getWidth() / 2;
                    int height = bitmap.getHeight() / 2;
                    newBitmap = zoomBitmap(bitmap, width, height);

                    // The full-size decode is released once the half-size copy exists.
                    bitmap.recycle();
                    // The loading indicator stays up until the upload thread dismisses it on
                    // success, on an error code or on an exception.
                    showLoading(getString(R.string.change_img_now));
                    // The network upload runs off the main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                if (tempFile != null) {
                                    String json = UploadPicUtil.sendDataByHttpClientPost(RequestUrl.UPLOAD_IMAGE, tempFile);
                                    L.e("json=" + json);
                                    JSONObject jsonObject = new JSONObject(json);
                                    // A code of 0 means the upload was accepted. The first entry
                                    // of the data array carries the new address in src.
                                    if (jsonObject.getInt("code") == 0) {
                                        dismissLoading();
                                        JSONArray array = jsonObject.getJSONArray("data");
                                        JSONObject object = (JSONObject) array.get(0);
                                        String pic = object.getString("src");

                                        // Storing uavatar lets setView show the new avatar next
                                        // time, and url lets the viewers and save use it now.
                                        mSaveUtil.setStr("uavatar", pic);
                                        url = pic;
                                        // This activity's own onEventMainThread handles the image
                                        // type by loading this address into the avatar.
                                        EventBus.getDefault().post(new SettingEvent(pic, ConstantString.PROFILE_TYPE_IMG));

                                    } else {
                                        // Any other code shows the server's msg text as the tip.
                                        dismissLoading();
                                        String message = jsonObject.getString("msg");
                                        CommonTipsDialog.showDialog(mContext, message, R.mipmap.icon_cancel);
                                    }

                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                                // Network failures, bad JSON and missing keys all land here. The
                                // dismiss and tip are posted to the main thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        CommonTipsDialog.showDialog(mContext, getString(R.string.request_faile), R.mipmap.icon_cancel);
                                    }
                                });
                            }
                        }
                    }.start();
                }
            }
        }
    }

    /**
     * Routes each SettingEvent to the view its type names and shows the value as it is. Types not
     * listed are only logged.
     */
    @SuppressWarnings("unchecked")
    public void onEventMainThread(SettingEvent se) {

        switch (se.getType()) {

            case ConstantString.PROFILE_TYPE_IMG:

                // The image type reloads the avatar from the event's address through the same
                // loader setView used.
                mLoader.get(mImage, se.getValue());
                break;

            case ConstantString.PROFILE_TYPE_NAME:

                mName.setRightText(se.getValue());
                break;
            case ConstantString.PROFILE_TYPE_LOCATION:

                mArea.setRightText(se.getValue());
                break;
            case ConstantString.PROFILE_TYPE_SCHOOL:

                mSchool.setRightText(se.getValue());

                break;
            case ConstantString.PROFILE_TYPE_COMPANY:

                mCompany.setRightText(se.getValue());
                break;
            case ConstantString.PROFILE_TYPE_WX:
                mWx.setRightText(se.getValue());
                break;
            case ConstantString.PROFILE_TYPE_DESCRIPTION:
                mBlurbView.setRightText(se.getValue());
                break;
            default:
                break;
        }
        L.e("event.getType()=" + se.getType() + " event.getValue()=" + se.getValue());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus no longer delivers events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        // Only the half-size avatar copy is recycled here. It is null if no crop ever finished.
        if (newBitmap != null) {
            newBitmap.recycle();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

    }

    public void updateUserIcon() {
        // Storage is checked first. Only when it is granted does the camera check run, and only
        // when that is granted does the chooser open. A storage denial shows a long toast asking
        // the user to grant storage permission in settings.
        PermissionUtil.checkoutPermission(this, Arrays.asList(Permissions.STORAGE), new CallBack() {
            @Override
            public void callBack(Object... objects) {
                checkCameraPermission();
            }
        }, new CallBack() {
            @Override
            public void callBack(Object... objects) {
                Toast.makeText(UserInfoActivity.this,"请去权限设置页面授予存储权限！",Toast.LENGTH_LONG).show();

            }
        });
    }

    private void checkCameraPermission() {

        // When the camera permission is granted, the camera-or-album chooser opens. When it is
        // denied, a long toast asks the user to grant camera permission in settings.
        PermissionUtil.checkoutPermission(UserInfoActivity.this,Arrays.asList(Permissions.CAMERA),new CallBack(){

            @Override
            public void callBack(Object... objects) {

                showWindow();
            }
        },new CallBack(){

            @Override
            public void callBack(Object... objects) {
                Toast.makeText(UserInfoActivity.this,"请去权限设置页面授予相机权限！",Toast.LENGTH_LONG).show();



            }
        });
    }

}
