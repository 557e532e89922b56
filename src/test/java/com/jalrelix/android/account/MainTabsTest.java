/*
 * Drives MainActivity's bottom tabs under Robolectric, both logged out and logged in. It checks
 * which taps switch the ViewPager page and which start LoginActivity for a result, and how Back
 * behaves. Logged out, the third tab still switches pages, but each gated view asks for login
 * under its own request code, which the intent also carries as the LOGIN_ID extra. Logged in, the
 * tabs switch pages and "+" starts CrowdFundTargetActivity, because every permission has been
 * granted beforehand.
 */
package com.jalrelix.android.account;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.account.AccountSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.CrowdFundTargetActivity;
import com.jalrelix.android.login.LoginActivity;
import com.jalrelix.android.util.permission.Permissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J03: MainActivity's tabs, the login gate of Dynamic, My and "+", and the double Back. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void loggedOutTabsAskForLoginFirst() {
        begin();
        MainActivity main = open(MainActivity.class, new Intent());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(View.VISIBLE, main.findViewById(R.id.am_rl_login).getVisibility());
        main.findViewById(R.id.layout_three).performClick();
        // Page 2 belongs to the third tab; the logged-in test shows the second and fourth tabs on
        // pages 1 and 3.
        assertEquals(2, pager.getCurrentItem());

        // Each pair is a view to tap and the request code its login prompt must use, both as
        // requestCode and as the LOGIN_ID extra; the default 0 passed to getIntExtra makes a
        // missing extra fail.
        int[][] gates = {{R.id.layout_two, MainActivity.REQUEST_DYNA}, {R.id.layout_four, MainActivity.REQUEST_MY},
                {R.id.am_iv_add, MainActivity.REQUEST_RELEASE_CROWD}, {R.id.am_bt_login, MainActivity.REQUEST_HOME_LOGIN}};
        for (int[] gate : gates) {
            main.findViewById(gate[0]).performClick();
            // getNextStartedActivityForResult takes the recorded start off Robolectric's list, so
            // each round sees only the start its own click made.
            ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
            assertEquals(gate[1], asked.requestCode);
            assertEquals(gate[1], asked.intent.getIntExtra(MainActivity.LOGIN_ID, 0));
        }
        // None of the gated taps moved the pager off the third tab.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void loggedInTabsOpenAndPlusOpensPublishing() {
        begin();
        login("13000000031");
        // All five permission groups are granted up front so "+" goes straight to publishing,
        // skipping the prompt chain that PermissionChainTest walks step by step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.MICROPHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.LOCATION);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.PHONE);
        MainActivity main = open(MainActivity.class, new Intent());
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(View.GONE, main.findViewById(R.id.am_rl_login).getVisibility());

        main.findViewById(R.id.layout_two).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.layout_four).performClick();
        assertEquals(3, pager.getCurrentItem());
        // The name on the My tab appears asynchronously, so it is polled with waitFor rather than
        // asserted at once.
        waitFor("my name on the My tab", () -> texts(main).contains("用户0031"));

        main.findViewById(R.id.am_iv_add).performClick();
        assertEquals(CrowdFundTargetActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void backTwiceExits() {
        begin();
        MainActivity main = open(MainActivity.class, new Intent());
        // The first Back only shows the toast and leaves the activity running; only the second one
        // finishes it.
        main.onBackPressed();
        assertTrue(toast(), toast().contains("再按一次退出程序"));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
