/*
 * Drives WeChat sign-in from LoginActivity through WXEntryActivity against the test server,
 * choosing the WeChat account through the "wechat.account" system property. A successful sign-in
 * closes both screens with RESULT_OK and saves the user. When the sign-in was asked for from the
 * My tab, MainActivity lands on page 3. Replaying the same one-time code is refused and leaves the
 * login screen open.
 */
package com.jalrelix.android.account;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.account.AccountSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.login.LoginActivity;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J05: WeChat sign-in from LoginActivity (SendAuth, WXEntryActivity, oauth/weixin, "wx_result"). */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    /**
     * System properties last for the whole JVM, so the account a test chose is cleared after it
     * and cannot leak into the next test.
     */
    @After
    public void defaultAccount() {
        System.clearProperty("wechat.account");
    }

    @Test
    public void signInFromMyTabSavesTheUserAndOpensMyTab() {
        begin();
        System.setProperty("wechat.account", "taccount1");
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.layout_four).performClick();
        // The My tab asked for login under REQUEST_MY, and the result is returned under the same
        // code.
        LoginActivity login = openForResult(main, LoginActivity.class, MainActivity.REQUEST_MY);
        login.findViewById(R.id.login_wx).performClick();
        WXEntryActivity wx = follow(login, WXEntryActivity.class);
        waitFor("the login screen to close", login::isFinishing);
        assertTrue(wx.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("微信用户taccount1", SaveUtil.getIntance().getSaveUser("uname"));

        answer(main, login, MainActivity.REQUEST_MY);
        // REQUEST_MY's result moves the pager to page 3, the My tab.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        waitFor("my name on the My tab", () -> texts(main).contains("微信用户taccount1"));
    }

    @Test
    public void refusedCodeLeavesTheLoginScreenOpen() {
        begin();
        System.setProperty("wechat.account", "taccount2");
        LoginActivity login = open(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_wx).performClick();
        // The intent the login button sent toward WeChat is kept so it can be delivered to
        // WXEntryActivity twice.
        Intent fromWeChat = shadowOf(login).getNextStartedActivity();
        open(WXEntryActivity.class, fromWeChat);
        waitFor("the first sign-in", () -> SaveUtil.getIntance().isLogin());
        // The first sign-in succeeded and is cleared, so the later isLogin check reflects only the
        // replay.
        SaveUtil.getIntance().clearUser();

        LoginActivity again = open(LoginActivity.class, new Intent());
        open(WXEntryActivity.class, fromWeChat); // the same one-time code once more
        waitFor("the refusal", () -> toast().contains("微信授权失败"));
        // Lets any work queued after the refusal run before the login state is checked.
        idle();
        assertFalse(SaveUtil.getIntance().isLogin());
        assertFalse(again.isFinishing());
    }
}
