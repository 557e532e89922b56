/*
 * Opens MainActivity with a logged-in user and watches what it refreshes in the background. A
 * stale name and certification status are replaced from the server, while a token saved just now
 * is kept. A token whose saved time is more than a day old is swapped for a new one. Once the
 * server's clock passes the token's expiry, the user and the saved "release" draft are cleared and
 * a message is shown.
 */
package com.jalrelix.android.account;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.account.AccountSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.bean.pull.Authentication;
import com.jalrelix.android.util.SaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J06: MainActivity keeps the session fresh (auth/refreshUser, profile/getCertStatus, auth/refreshToken). */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void startRefreshesUserAndCertificationButNotAFreshToken() {
        begin();
        login("13000000051");
        SaveUtil saved = SaveUtil.getIntance();
        String token = saved.getSaveUser("utoken");
        // Stale local values that only a server refresh can restore.
        saved.updataUserInfoBean("uname", "旧名字");
        Authentication stale = new Authentication();
        stale.setCert_status(3);
        saved.setmAuthentiaction(stale);

        open(MainActivity.class, new Intent());
        waitFor("the user from the server", () -> "用户0051".equals(saved.getSaveUser("uname")));
        waitFor("the certification status", () -> saved.getmAuthentiaction().getCert_status() == 1);
        // The token saved at login is fresh, so no refresh replaced it.
        assertEquals(token, saved.getSaveUser("utoken"));
    }

    @Test
    public void aTokenADayOldIsRefreshed() {
        begin();
        login("13000000052");
        String token = SaveUtil.getIntance().getSaveUser("utoken");
        // utime is set 25 hours back, one hour past a full day.
        prefs("user").edit().putLong("utime", System.currentTimeMillis() - DAY - 3600 * 1000).commit();

        // refreshUser answers at the same time with the old token, so watch every token saved.
        java.util.List<String> saved = new java.util.ArrayList<>();
        // The listener fires on each change to the user prefs and records only the writes to
        // utoken.
        android.content.SharedPreferences.OnSharedPreferenceChangeListener watch = (p, key) -> {
            if ("utoken".equals(key)) saved.add(p.getString(key, ""));
        };
        prefs("user").registerOnSharedPreferenceChangeListener(watch);
        open(MainActivity.class, new Intent());
        waitFor("a new token", () -> saved.stream().anyMatch(t -> !t.isEmpty() && !t.equals(token)));
        // utime was renewed too, to within a day of now.
        assertTrue(System.currentTimeMillis() - SaveUtil.getIntance().getTime("utime") < DAY);
    }

    @Test
    public void anExpiredTokenClearsTheUserAndTheDraft() {
        begin();
        login("13000000053");
        prefs("release").edit().putString("title", "草稿").commit();
        // Only the server's clock moves; the app's stored utime stays as it was at login.
        server().advanceClock(8 * DAY); // past the token's seven days

        open(MainActivity.class, new Intent());
        waitFor("the user to be cleared", () -> !SaveUtil.getIntance().isLogin());
        assertEquals("", SaveUtil.getIntance().getSaveUser("utoken"));
        // The draft title in the "release" prefs is removed along with the user.
        assertFalse(prefs("release").contains("title"));
        waitFor("the expired-login message", () -> toast().contains("登录已过期"));
    }
}
