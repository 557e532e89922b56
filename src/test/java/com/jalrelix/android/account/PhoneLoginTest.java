/*
 * Drives phone login by SMS code through the real screens against the test server. The first test
 * starts from "+" while logged out and picks another country code on SelectMobileActivity. It then
 * reads the sent code back from the server, logs in, and passes LoginActivity's RESULT_OK back to
 * MainActivity, which goes on to publishing under REQUEST_RELEASE_CROWD. The other tests check the
 * empty-field toasts, and that a wrong code keeps the user logged out and the screen open.
 */
package com.jalrelix.android.account;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.account.AccountSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.CrowdFundTargetActivity;
import com.jalrelix.android.fragment.my.activity.SelectMobileActivity;
import com.jalrelix.android.login.LoginActivity;
import com.jalrelix.android.login.MobileLoginActivity;
import com.jalrelix.android.util.SaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J04: phone login by SMS code, from the screen that asked for it and back. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Test
    public void loginFromPlusWithAnotherCountryCodeGoesOnToPublishing() {
        begin();
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.am_iv_add).performClick();
        // The login screen is opened as the answer to MainActivity's request, under the same
        // request code, so its result can be routed back later.
        LoginActivity login = openForResult(main, LoginActivity.class, MainActivity.REQUEST_RELEASE_CROWD);
        login.findViewById(R.id.login_mobile).performClick();
        MobileLoginActivity mobile = follow(login, MobileLoginActivity.class);

        mobile.findViewById(R.id.mobile_type).performClick();
        // 10003 is the request code the number screen uses for the country picker; the answer call
        // below must pass the same value.
        SelectMobileActivity select = openForResult(mobile, SelectMobileActivity.class, 10003);
        assertTrue(texts(select).contains("选择国家和地区"));
        ListView countries = (ListView) select.findViewById(R.id.select_listView);
        // Row 1 is tapped; the AreaText check below expects its code to come back as "＋852",
        // written with a full-width plus sign.
        countries.performItemClick(countries.getChildAt(1), 1, 1); // 中国香港
        answer(mobile, select, 10003);
        assertEquals("＋852", ((TextView) mobile.findViewById(R.id.AreaText)).getText().toString());

        String phone = "13000000041";
        ((EditText) mobile.findViewById(R.id.mobileEdit)).setText(phone);
        mobile.findViewById(R.id.sendText).performClick();
        // The code is read from the server's own record, since no SMS arrives in the test.
        waitFor("the SMS code", () -> server().lastSmsCode(phone) != null);
        ((EditText) mobile.findViewById(R.id.codeEdit)).setText(server().lastSmsCode(phone));
        mobile.findViewById(R.id.btn_mobile_login).performClick();
        // A successful login closes both screens: LoginActivity ends with RESULT_OK, and the
        // number screen ends as well.
        waitFor("the login screen to close", login::isFinishing);
        assertTrue(mobile.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("用户0041", SaveUtil.getIntance().getSaveUser("uname"));

        // Only once LoginActivity's result reaches MainActivity does MainActivity go on to
        // publishing.
        answer(main, login, MainActivity.REQUEST_RELEASE_CROWD);
        assertEquals(CrowdFundTargetActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void emptyPhoneOrCodeShowsItsTip() {
        begin();
        MobileLoginActivity mobile = open(MobileLoginActivity.class, new Intent());
        mobile.findViewById(R.id.sendText).performClick();
        // With no number entered, both sending a code and logging in stop at the phone-number
        // toast; the number is checked before the code.
        assertEquals("请输入手机号", toast().trim());
        mobile.findViewById(R.id.btn_mobile_login).performClick();
        assertEquals("请输入手机号", toast().trim());

        ((EditText) mobile.findViewById(R.id.mobileEdit)).setText("13000000042");
        mobile.findViewById(R.id.btn_mobile_login).performClick();
        assertEquals("请输入验证码", toast().trim());
        assertFalse(SaveUtil.getIntance().isLogin());
        assertFalse(mobile.isFinishing());
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndStaysLoggedOut() {
        begin();
        MobileLoginActivity mobile = open(MobileLoginActivity.class, new Intent());
        String phone = "13000000043";
        ((EditText) mobile.findViewById(R.id.mobileEdit)).setText(phone);
        mobile.findViewById(R.id.sendText).performClick();
        waitFor("the SMS code", () -> server().lastSmsCode(phone) != null);
        // Picks whichever of two fixed codes differs from the one sent, so the wrong code can
        // never match by chance.
        String wrong = server().lastSmsCode(phone).equals("000000") ? "111111" : "000000";
        ((EditText) mobile.findViewById(R.id.codeEdit)).setText(wrong);
        mobile.findViewById(R.id.btn_mobile_login).performClick();
        waitFor("the refusal", () -> toast().contains("验证码错误"));
        assertFalse(SaveUtil.getIntance().isLogin());
        assertFalse(mobile.isFinishing());
        // A refused attempt does not use up the code the server sent.
        assertNotNull("the sent code stays good", server().lastSmsCode(phone));
    }
}
