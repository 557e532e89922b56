/*
 * Drives FirstActivity's consent dialog under Robolectric and checks three paths. Agreeing writes
 * false under the current version name in the "share" preferences and starts SplashActivity.
 * Declining finishes the activity with no start and no stored flag. Each linked title in the
 * dialog's message opens WebViewActivity on its own address. Every test calls begin() before
 * opening the activity and takes the dialog from latestDialog().
 */
package com.jalrelix.android.account;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.account.AccountSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalrelix.android.BaseApplication;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.WebViewActivity;
import com.jalrelix.android.login.FirstActivity;
import com.jalrelix.android.login.SplashActivity;
import com.jalrelix.android.login.StartActivity;
import com.jalrelix.android.util.volley.RequestUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J01: the privacy consent FirstActivity asks for once per version. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    @Test
    public void agreeStoresConsentForThisVersionAndGoesOn() {
        begin();
        // A flag stored under another version's key must not count as consent, so the dialog still
        // has to appear for the current version.
        prefs("share").edit().putBoolean("3.3.1", false).commit(); // an older version's consent
        FirstActivity first = open(FirstActivity.class, new Intent());
        Dialog consent = latestDialog();
        assertTrue(consent.isShowing());
        View decor = consent.getWindow().getDecorView();
        assertTrue(texts(decor).contains("用户协议与隐私政策"));

        click(decor, "同意");
        assertFalse(consent.isShowing());
        // The default of true means this passes only if false was actually written under the
        // current version name.
        assertFalse(prefs("share").getBoolean(BaseApplication.versionName, true));
        assertEquals(SplashActivity.class.getName(), nextStarted(first));

        FirstActivity again = open(FirstActivity.class, new Intent());
        // On the second open the stored flag suppresses the dialog, so latestDialog() still
        // returns the first one, and StartActivity is started instead of SplashActivity.
        assertSame("no second consent dialog", consent, latestDialog());
        assertEquals(StartActivity.class.getName(), nextStarted(again));
    }

    @Test
    public void declineClosesTheAppAndAsksAgainNextTime() {
        begin();
        FirstActivity first = open(FirstActivity.class, new Intent());
        click(latestDialog().getWindow().getDecorView(), "不同意");
        assertTrue(first.isFinishing());
        assertEquals("", nextStarted(first));
        // Checking contains() rather than the value separates "never answered" from a stored
        // answer, so the next start asks again.
        assertFalse(prefs("share").contains(BaseApplication.versionName));
    }

    @Test
    public void eachTitleOpensItsOwnPage() {
        begin();
        FirstActivity first = open(FirstActivity.class, new Intent());
        Dialog consent = latestDialog();
        TextView msg = (TextView) consent.findViewById(R.id.txt_msg);
        Spanned text = (Spanned) msg.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[][] pages = {{"《用户协议》", RequestUrl.COPYRIGHT_URL_H5},
                {"《隐私政策》", "https://crowd.example/misc/PrivacyPolicy"}};
        for (String[] p : pages) {
            // Each span is found from the first character of its title, then checked to cover
            // exactly that title.
            int at = text.toString().indexOf(p[0]);
            ClickableSpan link = text.getSpans(at, at + 1, ClickableSpan.class)[0];
            assertEquals(p[0], text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            link.onClick(msg);
            // follow() takes the activity that first started, so each click is followed before the
            // next title is clicked.
            WebViewActivity page = follow(first, WebViewActivity.class);
            WebView web = (WebView) page.findViewById(R.id.webView);
            assertEquals(p[1], shadowOf(web).getLastLoadedUrl());
        }
        // Opening the pages does not dismiss the dialog.
        assertTrue("the dialog waits for an answer", consent.isShowing());
    }
}
