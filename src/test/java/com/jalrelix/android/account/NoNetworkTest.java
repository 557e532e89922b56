/*
 * Cuts the network after a screen is already open and checks that the app stops where it would
 * have gone on. The Dynamic tab's login gate and the SMS-code button each show the no-network
 * toast. The code button then becomes usable again, and the server receives nothing. The last test
 * checks that MyActivityManager, when finishing by class, ends only the instance opened last.
 */
package com.jalrelix.android.account;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.account.AccountSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.fragment.my.activity.AboutActivity;
import com.jalrelix.android.login.MobileLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without a network MyActivityManager and VolleyProxy show their tip instead of going on; MyActivityManager's stack. */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest {

    @Test
    public void loginGateShowsTheTipAndOpensNothing() {
        begin();
        MainActivity main = open(MainActivity.class, new Intent());
        networkDown();
        main.findViewById(R.id.layout_two).performClick();
        assertTrue(toast(), toast().contains("网络不给力"));
        // nextStarted gives an empty string here, meaning the tap started no screen.
        assertEquals("", nextStarted(main));
    }

    @Test
    public void codeRequestFailsAtOnceAndFreesTheSendButton() {
        begin();
        MobileLoginActivity mobile = open(MobileLoginActivity.class, new Intent());
        networkDown();
        ((EditText) mobile.findViewById(R.id.mobileEdit)).setText("13000000071");
        TextView send = (TextView) mobile.findViewById(R.id.sendText);
        send.performClick();
        assertTrue(toast(), toast().contains("网络不给力"));
        // One second later the button reads "重新获取" again and takes clicks, so a failed request
        // does not leave it locked.
        pass(1000);
        assertEquals("重新获取", send.getText().toString());
        assertTrue(send.isClickable());
        // The request never reached the server, so the server holds no code for this number.
        assertNull(server().lastSmsCode("13000000071"));
    }

    @Test
    public void finishActivityByClassEndsTheTopmostOnly() {
        begin();
        AboutActivity lower = open(AboutActivity.class, new Intent());
        AboutActivity upper = open(AboutActivity.class, new Intent());
        // Two instances of the same class are open; finishing by class must end upper, the later
        // one, and leave lower running.
        MyActivityManager.getMyActivityManager().finishActivity(AboutActivity.class);
        assertTrue(upper.isFinishing());
        assertFalse(lower.isFinishing());
    }
}
