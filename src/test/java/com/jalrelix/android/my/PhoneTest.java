/*
 * Tests binding or changing the account's phone from the profile screens. code() types a number,
 * taps send, and waits for the test server to record an SMS code for that number before typing it
 * in; the test then submits and checks the toast, the phone saved on the device and the accounts
 * on the server. A number already held by another account, whether made by phone or by WeChat
 * login, first brings up a confirm dialog, which asked() detects; its title text tells the two
 * cases apart. deliver() lets a test hand a picker screen's result back to the screen that opened
 * it.
 */
package com.jalrelix.android.my;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.my.MySupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.my.activity.MobileActivity;
import com.jalrelix.android.fragment.my.activity.MobileChangeActivity;
import com.jalrelix.android.fragment.my.activity.SelectMobileActivity;
import com.jalrelix.android.fragment.my.activity.UserInfoActivity;
import com.jalrelix.android.util.SaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J26: bind or change the phone (MobileActivity, MobileChangeActivity: auth/captcha, user/bindPhone). */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }


    /** Asks for a code for the phone typed on the screen and types the code the SMS brings. */
    static void code(Activity a, String phone) {
        type(a, R.id.mobileEdit, phone);
        a.findViewById(R.id.sendText).performClick();
        // The code exists only after the screen's captcha request has reached the server, so
        // typing it straight after the click could type null.
        waitFor("the SMS code", () -> server().lastSmsCode(phone) != null);
        type(a, R.id.codeEdit, server().lastSmsCode(phone));
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    static void deliver(Activity parent, Activity child) {
        // The child's result code and result intent go to the parent's result callback, with the
        // child's own start intent as the request.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static MobileChangeActivity change() {
        return open(MobileChangeActivity.class, new Intent());
    }

    @Test
    public void changesTheBoundPhone() {
        Account me = appUser("13400000041");
        UserInfoActivity info = open(UserInfoActivity.class, new Intent());
        info.findViewById(R.id.mobile_view).performClick();
        // The bound number shows on MobileActivity before the change, and on a fresh
        // MobileActivity after it.
        MobileActivity mobile = follow(info, MobileActivity.class);
        assertTrue(texts(mobile).contains("13400000041"));
        mobile.findViewById(R.id.mobile_bound_change).performClick();
        MobileChangeActivity screen = follow(mobile, MobileChangeActivity.class);
        assertTrue(texts(screen).contains("更换手机"));

        code(screen, "13400000042");
        // Once a code is sent, the send button shows a countdown text in place of its plain label.
        assertTrue(label(screen, R.id.sendText).startsWith("重新获取("));
        screen.findViewById(R.id.rightText).performClick();
        waitFor("the binding", screen::isFinishing);
        assertEquals("绑定成功", toast());
        assertEquals("13400000042", SaveUtil.getIntance().getSaveUser("uphone"));
        assertTrue(texts(open(MobileActivity.class, new Intent())).contains("13400000042"));
        // The new number now signs in to the same account, while the old number no longer reaches
        // it.
        assertEquals(me.uid, signIn("13400000042").uid);
        assertNotEquals(me.uid, signIn("13400000041").uid);
    }

    @Test
    public void emptyPhoneOrCodeShowsItsTipAndSendsNothing() {
        appUser("13400000043");
        MobileChangeActivity screen = change();
        // With no phone typed, both send and submit show the phone tip; once a phone is typed,
        // submit shows the code tip.
        screen.findViewById(R.id.sendText).performClick();
        assertEquals("请输入手机号", toast());
        screen.findViewById(R.id.rightText).performClick();
        assertEquals("请输入手机号", toast());
        type(screen, R.id.mobileEdit, "13400000044");
        screen.findViewById(R.id.rightText).performClick();
        assertEquals("请输入验证码", toast());
        // idle() lets any request the clicks may have queued run, so a null code afterwards means
        // no captcha was asked for.
        idle();
        assertNull(server().lastSmsCode("13400000044"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheSendButtonComesBack() {
        appUser("13400000045");
        MobileChangeActivity screen = change();
        code(screen, "13400000046");
        // The typed code is always one that differs from the real one: "111111" when the server
        // sent "000000", and "000000" in every other case.
        type(screen, R.id.codeEdit, "000000".equals(server().lastSmsCode("13400000046")) ? "111111" : "000000");
        screen.findViewById(R.id.rightText).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(toast()));
        // After the refusal and one more second, the send button is back at its plain label and
        // the countdown no longer shows.
        pass(1000);
        assertEquals("重新获取", label(screen, R.id.sendText));
        assertFalse(screen.isFinishing());
        assertEquals("13400000045", SaveUtil.getIntance().getSaveUser("uphone"));
    }

    @Test
    public void aPhoneOfAnotherAccountAsksFirstThenMovesIt() {
        appUser("13400000047");
        Account other = signIn("13400000048");
        MobileChangeActivity screen = change();
        code(screen, "13400000048");
        screen.findViewById(R.id.rightText).performClick();
        // Binding a number another account holds asks first; until the dialog is confirmed, the
        // saved phone is still the old one.
        waitFor("the question", PhoneTest::asked);
        Dialog ask = latestDialog();
        assertEquals("该手机号已注册，继续绑定将解除它与原账号的关联", label(ask.findViewById(R.id.title_text)));
        assertEquals("13400000047", SaveUtil.getIntance().getSaveUser("uphone"));

        ask.findViewById(R.id.ok_text).performClick();
        waitFor("the binding", screen::isFinishing);
        assertEquals("13400000048", SaveUtil.getIntance().getSaveUser("uphone"));
        JsonObject was = ok(other, "auth/refreshUser").getAsJsonObject();
        // Confirming moves the number away, so the other account's phone on the server is now
        // empty.
        assertEquals("", was.get("phone").getAsString());
    }

    static boolean asked() {
        // Checked as a whole, so a dialog with no title_text view, or one already closed, does not
        // count as the question.
        return latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.title_text) != null;
    }


    @Test
    public void aPhoneBoundToAWeixinAccountNamesThatCase() {
        appUser("13400000049");
        // A WeChat-login account made through the API, with no phone; the captcha and bindPhone
        // calls then give it 13400000050.
        JsonObject wx = ok(null, "oauth/weixin", "code", "wxcode-tmy0049-1").getAsJsonObject();
        Account wxUser = new Account(wx.get("uid").getAsInt(), wx.get("token").getAsString(), "");
        call(null, "auth/captcha", "phone", "13400000050");
        ok(wxUser, "user/bindPhone", "phone", "13400000050", "code", server().lastSmsCode("13400000050"));

        MobileChangeActivity screen = change();
        code(screen, "13400000050");
        screen.findViewById(R.id.rightText).performClick();
        waitFor("the question", PhoneTest::asked);
        assertEquals("该手机号已绑定其他账号，继续绑定将解除原绑定", label(latestDialog().findViewById(R.id.title_text)));
        // Cancelling keeps the screen open and leaves the number with the WeChat account.
        latestDialog().findViewById(R.id.cancel_text).performClick();
        idle();
        assertFalse(screen.isFinishing());
        assertEquals("13400000050", ok(wxUser, "auth/refreshUser").getAsJsonObject().get("phone").getAsString());
    }

    @Test
    public void thePickedDialCodeIsShownAndSent() {
        Account me = appUser("13400000051");
        MobileChangeActivity screen = change();
        screen.findViewById(R.id.mobile_type).performClick();
        // The second row of the dial-code list is picked, and the result goes back by hand to the
        // screen that asked.
        SelectMobileActivity pick = follow(screen, SelectMobileActivity.class);
        ((ListView) pick.findViewById(R.id.select_listView)).performItemClick(null, 1, 1);
        deliver(screen, pick);
        assertEquals("＋852", label(screen, R.id.AreaText));

        // An eight-digit number, bound under the +852 dial code the screen now shows.
        code(screen, "34000052");
        screen.findViewById(R.id.rightText).performClick();
        waitFor("the binding", screen::isFinishing);
        // A phone login made through the API with country 852 reaches the app's account, so the
        // dial code was sent with the binding.
        call(null, "auth/captcha", "phone", "34000052", "country", "852");
        JsonObject u = ok(null, "auth/phoneLogin", "phone", "34000052", "country", "852",
                "code", server().lastSmsCode("34000052")).getAsJsonObject();
        assertEquals(me.uid, u.get("uid").getAsInt());
    }
}
