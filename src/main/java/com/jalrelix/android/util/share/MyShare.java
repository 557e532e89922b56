/*
 * Shares a project link to one of several apps chosen by a target string, through one process-wide
 * instance that remembers the last activity handed to getIntance. sendShare shows a loading dialog
 * on the caller. It then moves to a worker thread, loads the app logo, cuts the text to 70
 * characters and hands off to the Wx, WxF, Qq, Qqzone or Sina helper; the two QQ paths hop back to
 * the UI thread. The Tencent and IWXAPI handles are created lazily on first use and then reused.
 * QQ results come back through myIUiListener as toasts.
 */
package com.jalrelix.android.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.util.Tools;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class MyShare {
    /**
     * Static, so every getIntance call replaces it for the shared instance. Resources, lazily
     * created API handles, SDK calls and listener toasts all use whichever activity was passed
     * last.
     */
    private static Activity myActivity;
    private IWXAPI mWxapi;
    /**
     * Suffix appended to the title for the Wx, WxF, Qq and Qqzone targets; the Sina path builds
     * its own text and gets the bare title.
     */
    private String share_last = " - 追梦筹";
    /**
     * Created by checkTencentInstance on the first QQ or QQ Zone share. The Qqzone path sends this
     * field, while the Qq path sends the Tencent given to sendShare.
     */
    public Tencent mTencent;
    private static MyShare myShare;
    /**
     * Overwritten with the truncated text on each sendShare.
     */
    String content = "";
    private boolean isMyProject;

    /**
     * 是否是自己的项目（分享自己发起的项目时置True，分享别人的项目时置False）
     */
    public boolean isMyProject() {
        return isMyProject;
    }

    public void setIsMyProject(boolean isMyProject) {
        this.isMyProject = isMyProject;
    }

    /** qq的包名 */
    public static final String QQpackageName = "com.tencent.mobileqq";

    private MyShare() {
    }

    /**
     * Stores the activity even when the instance already exists, so a share started after this
     * call works against this activity.
     */
    public static MyShare getIntance(Activity activity) {
        myActivity = activity;
        if (myShare == null) myShare = new MyShare();
        return myShare;
    }

    /**
     * target must be "Wx", "WxF", "Qq", "Sina" or "Qqzone", matched case-sensitively; any other
     * value shares nothing. The loading dialog appears only when context is a MainActivity or
     * MyBaseActivity, and in this class only checkQqStatus dismisses it.
     */
    public void sendShare(final Context context, final String target, final String title, final String mcontent, final String url_picPath, final String url, final IWeiboShareAPI mWeiboShareAPI, final Tencent mTencent) {
        if (context instanceof MainActivity)
            ((MainActivity) context).showLoading(context.getString(R.string.open_share));
        else if (context instanceof MyBaseActivity)
            ((MyBaseActivity) context).showLoading(context.getString(R.string.open_share));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread a Looper so code run here that creates a Handler or
                // Toast does not throw; loop() below then handles messages already posted to it
                // and returns.
                Looper.prepare();
                final Bitmap mybit = BitmapFactory.decodeResource(myActivity.getResources(), R.mipmap.ic_logo);
                final String content;
                // Texts longer than 70 characters keep their first 70: a 100-character summary
                // keeps characters 0 to 69, while one of exactly 70 stays whole.
                if (mcontent.length() > 70)
                    content = mcontent.substring(0, 70);
                else content = mcontent;
                MyShare.this.content = content;
                // Wx, WxF and Sina run on this worker thread, which keeps the Sina helper's
                // picture download off the UI thread.
                if ("Wx".equals(target)) {
                    shareToWx(title + share_last, content,
                            mybit, url, url_picPath);
                } else if ("WxF".equals(target)) {
                    shareToWxF(title + share_last, content,
                            mybit, url, url_picPath);
                } else if ("Qq".equals(target)) {
                    // The QQ SDK call is posted to the UI thread; the worker thread does not wait
                    // for it.
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareToQq(title + share_last, content,
                                    mybit, url, url_picPath, mTencent);
                            // Called right after the share starts, so the loading dialog closes at
                            // once when QQ is absent and otherwise stays open.
                            checkQqStatus(context);
                        }
                    });
                } else if ("Sina".equals(target)) {
                    shareToSina(context, title, content,
                            mybit, url, url_picPath, mWeiboShareAPI);
                } else if ("Qqzone".equals(target)) {
                    myActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareToQqzone(title + share_last, content, mybit, url, url_picPath);
                            checkQqStatus(context);
                        }
                    });
                }
                // Without this posted quit, loop() would never return and the worker thread would
                // stay alive after every share.
                final Looper looper = Looper.myLooper();
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        looper.quit();
                    }
                });
                Looper.loop();
            }
        }).start();
    }

    /**
     * 判断Qq是否是安装状态<br/>
     *     若Qq是安装状态：则将分享结果的弹框权交由Qq分享的回调模块来clear
     */
    public void checkQqStatus(Context context) {
        // The QQ package name is the test, for both the Qq and Qqzone targets.
        if (!isApkInstalled(context, QQpackageName)) {
            if (context instanceof MainActivity)
                ((MainActivity) context).dismissLoading();
            else if (context instanceof MyBaseActivity)
                ((MyBaseActivity) context).dismissLoading();
        }
    }

    /**
     * Returns true when the package manager resolves the package and false when the lookup throws
     * NameNotFoundException. GET_UNINSTALLED_PACKAGES widens the lookup to packages removed with
     * their data kept.
     */
    public final static boolean isApkInstalled(Context context, String packgeName) {
        try {
            context.getPackageManager().getApplicationInfo(packgeName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    private void shareToWx(String title, String des, Bitmap b, String url, String picPath) {
        checkWxInstance();
        // The 0 here and the 1 in shareToWxF are the only difference between the two Wx targets.
        WxShare.sendReq(mWxapi, 0, b, url, title, des, picPath);

    }

    private void shareToWxF(String title, String des, Bitmap b, String url, String picPath) {
        checkWxInstance();
        WxShare.sendReq(mWxapi, 1, b, url, title, des, picPath);
    }

    private void shareToQq(String title, String des, Bitmap b, String url, String picUrl, Tencent mTencent) {
        checkTencentInstance();
        // A fresh listener is made for each share; it toasts through myActivity as it stands when
        // the result arrives.
        QqShare.sendReq(mTencent, myActivity, title, des, new myIUiListener(), url, picUrl);
    }

    private void shareToQqzone(String title, String des, Bitmap b, String url, String picUrl) {
        checkTencentInstance();
        QqShare.sendReQzone(mTencent, myActivity, title, des, new myIUiListener(), url, picUrl);
    }

    private void shareToSina(final Context context, String title, String des, Bitmap b, String url, String picPath, IWeiboShareAPI mWeiboShareAPI) {

        // The logo bitmap and the isMyProject flag are passed through; SinaShare picks the message
        // wording from the flag.
        SinaShare.sinaShare(context, b, myActivity, mWeiboShareAPI, isMyProject, title, des, url, picPath);
    }

    /**
     * Creates the handle once, with the activity current at that moment; later calls reuse it even
     * after myActivity has changed.
     */
    protected void checkTencentInstance() {
        if (null == mTencent) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", myActivity);
        }
    }

    protected void checkWxInstance() {
        if (null == mWxapi) {
            // registerApp runs only together with creation, so the app is registered once per
            // instance.
            mWxapi = WXAPIFactory.createWXAPI(myActivity, "YOUR_WX_APP_ID", true);
            mWxapi.registerApp("YOUR_WX_APP_ID");
        }
    }

    /**
     * Reads the outer static myActivity; each callback shows one toast with a matching result
     * icon.
     */
    class myIUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            Tools.ToastMessage(myActivity, myActivity.getString(R.string.share_sucess), R.mipmap.icon_succeed);
        }

        @Override
        public void onError(UiError uiError) {
            Tools.ToastMessage(myActivity, myActivity.getString(R.string.share_error), R.mipmap.icon_failure);
        }

        @Override
        public void onCancel() {
            Tools.ToastMessage(myActivity, myActivity.getString(R.string.share_cancel), R.mipmap.icon_cancel);
        }
    }
}
