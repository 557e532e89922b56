/*
 * Covers the My tab's settings for a logged-in user. Logging out goes through a confirmation
 * dialog. Cancel keeps the session, while confirming clears it, finishes both SettingtActivity and
 * MainActivity, and starts a fresh MainActivity that shows the login bar. The FAQ, About and
 * privacy pages are checked by the URL their WebView loaded and by whether the "ajs" JavaScript
 * bridge was added.
 */
package com.jalrelix.android.account;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.account.AccountSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.WebViewActivity;
import com.jalrelix.android.fragment.my.activity.AboutActivity;
import com.jalrelix.android.fragment.my.activity.SettingtActivity;
import com.jalrelix.android.util.SaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J07: log out from the settings, the About page, the privacy policy and FAQ pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Gives the URL last loaded into the page's WebView, as recorded by Robolectric's shadow.
     */
    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Gives the object registered under "ajs", or null when the page added none.
     */
    private static Object bridge(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("ajs");
    }

    /**
     * The settings screen is reached through the My tab's setting row, so the tab is selected
     * first.
     */
    private static SettingtActivity openSettings(MainActivity main) {
        main.findViewById(R.id.layout_four).performClick();
        main.findViewById(R.id.settingLayout).performClick();
        return follow(main, SettingtActivity.class);
    }

    @Test
    public void logOutAfterACancelledFirstTry() {
        begin();
        login("13000000061");
        MainActivity main = open(MainActivity.class, new Intent());
        SettingtActivity settings = openSettings(main);

        settings.findViewById(R.id.logoutBtn).performClick();
        idle();
        Dialog sheet = latestDialog();
        // The dialog's own cancel option closes it without touching the login.
        click(sheet.getWindow().getDecorView(), "取消");
        assertFalse(sheet.isShowing());
        assertTrue(SaveUtil.getIntance().isLogin());

        settings.findViewById(R.id.logoutBtn).performClick();
        idle();
        click(latestDialog().getWindow().getDecorView(), "退出登录");
        assertFalse(SaveUtil.getIntance().isLogin());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        // The MainActivity that settings starts is logged out, so the login bar shows again.
        MainActivity fresh = follow(settings, MainActivity.class);
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.am_rl_login).getVisibility());
    }

    @Test
    public void faqAboutAndPolicyPages() {
        begin();
        login("13000000062");
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.layout_four).performClick();
        main.findViewById(R.id.problemLayout).performClick();
        WebViewActivity faq = follow(main, WebViewActivity.class);
        assertTrue(texts(faq).contains("常见问题"));
        // The FAQ loads from the test server's web base.
        assertEquals(server().webUrl() + "misc/introduction", loaded(faq));
        assertNotNull(bridge(faq)); // a page of the app's own web base

        SettingtActivity settings = openSettings(main);
        settings.findViewById(R.id.aboutLayout).performClick();
        AboutActivity about = follow(settings, AboutActivity.class);
        // The found texts go into the failure message, so a wrong version string shows what was on
        // screen.
        assertTrue(texts(about).toString(), texts(about).contains("版本 3.3.2"));

        settings.findViewById(R.id.fm_tcv_protocol).performClick();
        WebViewActivity policy = follow(settings, WebViewActivity.class);
        // The privacy policy's URL is on a different host from the test server's web base.
        assertEquals("https://app.example/misc/PrivacyPolicy", loaded(policy));
        assertNull(bridge(policy)); // a page of another domain gets no bridge
    }
}
