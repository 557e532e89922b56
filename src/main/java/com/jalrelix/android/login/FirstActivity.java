/*
 * Decides the first screen after launch. On create it reads the "share" preferences. While the
 * flag stored under BaseApplication.versionName is unset or true, it shows a privacy dialog and
 * waits for the user's choice; otherwise it calls enterApp at once. enterApp starts push and crash
 * reporting, then opens the guide pages on the very first run and the start screen on every later
 * one. Refusing the dialog finishes the activities tracked by MyActivityManager.
 */
package com.jalrelix.android.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.jalrelix.android.BaseApplication;
import com.jalrelix.android.R;
import com.jalrelix.android.base.BaseActivity;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.fragment.home.activity.WebViewActivity;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.volley.RequestUrl;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashSet;
import java.util.Set;

public class FirstActivity extends BaseActivity {

    /**
     * Preference key for the one-time guide flag. It defaults to true, and enterApp writes false
     * the first time it reads true, so SplashActivity is reached only once per install.
     */
    private static final String SPLASH_STR = "isFirstRun22";
    private static final String IS_FIRST_THIS_VERSION = "isFirstThisVersion";
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        sharedPreferences = getSharedPreferences("share", MODE_PRIVATE);
        // The key is the version name itself, so a new version name has no stored value yet. The
        // default true then brings the dialog back, once per version.
        if (sharedPreferences.getBoolean(BaseApplication.versionName, true))
            showPrivacyDialog();
        else enterApp();

    }

    /**
     * Within this class, push and crash reporting are started only from here. That means they
     * start only after the user has agreed, either in this launch or in an earlier one for the
     * same version.
     */
    private void enterApp() {
        boolean isFirstRun = sharedPreferences.getBoolean(SPLASH_STR, true);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        initJPush();
        CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);
        // The flag is written false before the guide opens, so leaving the guide early still
        // prevents it from showing again.
        if (isFirstRun) {
            editor.putBoolean(SPLASH_STR, false);
            editor.apply();
            Intent intent = new Intent();
            intent.setClass(FirstActivity.this, SplashActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(FirstActivity.this, StartActivity.class);
            startActivity(intent);
        }
    }


    private void showPrivacyDialog() {
        String str = "欢迎来到追梦筹，为了更好的为您提供服务，我们会根据您使用服务的具体功能，收集必要的用户信息。但未经您个人同意，我们不会对外提供或从第三方获取您的任何信息。为保障您的个人权益，请务必阅读追梦筹的《用户协议》《隐私政策》内的所有条款。您点击“同意”的行为即表示您已阅读并同意以上协议的全部内容。";
        SpannableString spannableString = new SpannableString(str);

        // 96, 102 and 108 are character offsets into str: [96,102) is 《用户协议》 and opens the
        // agreement, [102,108) is 《隐私政策》 and opens the privacy page. Editing the text moves
        // them, so they must be recounted.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FirstActivity.this, WebViewActivity.class);
                intent.putExtra("url", RequestUrl.COPYRIGHT_URL_H5);
                startActivity(intent);
            }
        }, 96, 102, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Same [start, end) convention as the first link; the second link ends at the last
        // character of its bracketed title.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FirstActivity.this, WebViewActivity.class);
                intent.putExtra("url", "https://crowd.example/misc/PrivacyPolicy");
                startActivity(intent);
            }
        }, 102, 108, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // showDialog comes from BaseActivity. It is given the title, the text with its links, the
        // agree and refuse listeners, then the agree and refuse labels in the same order.
        showDialog("用户协议与隐私政策", spannableString, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Storing false under the version key makes later launches with the same version
                // skip straight to enterApp.
                editor.putBoolean(BaseApplication.versionName, false);
                editor.apply();
                enterApp();


            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusal stores nothing, so the dialog appears again on the next launch.
                MyActivityManager.getMyActivityManager().finishAllActivity();

            }
        }, "同意", "不同意");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_first, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // A uid of 0 is treated as no signed-in user. In that case resetJpush is called on
        // SaveUtil and no alias is set.
        if (SaveUtil.getIntance().getSaveUserInt("uid") != 0) {
            // For a signed-in user, stopped push is resumed, and the old notifications are cleared
            // first.
            if (JPushInterface.isPushStopped(getApplicationContext())) {
                JPushInterface.clearAllNotifications(getApplicationContext());
                JPushInterface.resumePush(getApplicationContext());
            }
            TagAliasCallback callback = new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                }
            };
            // The alias is the uid as decimal text; for example, uid 1234 gives alias "1234". The
            // callback ignores the result.
            JPushInterface.setAlias(FirstActivity.this, String.valueOf(SaveUtil.getIntance().getSaveUserInt("uid")), callback);
        } else {
            SaveUtil.getIntance().resetJpush();
        }

        // 设置 Tag 时调用。
        Set<String> tagSet = new HashSet<>();
        // The version name becomes a tag with its dots replaced; for example, "2.3.1" becomes
        // "2_3_1". When the name is null, the set stays empty and setTags is still called with it.
        if (null != Tools.getVersionName(this))
            tagSet.add(Tools.getVersionName(this).replace(".", "_"));

        JPushInterface.setTags(FirstActivity.this, tagSet, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
            }
        });
    }

}
