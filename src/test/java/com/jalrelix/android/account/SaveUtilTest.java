/*
 * Exercises SaveUtil directly, without any screen. The first test saves users built from JSON with
 * Gson and checks what happens to the token time and the certification status. The second replaces
 * RequestUrl's static URLs from a server Api table and checks which entries are kept.
 */
package com.jalrelix.android.account;

import static com.jalrelix.android.AppDriver.begin;
import static com.jalrelix.android.account.AccountSupport.prefs;
import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.jalrelix.android.bean.pull.Api;
import com.jalrelix.android.bean.pull.Authentication;
import com.jalrelix.android.bean.pull.ThirdUser;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.volley.RequestUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SaveUtil's rules that no screen reaches: a token without expiry, an unset certification status, the URL table's gaps. */
@RunWith(RobolectricTestRunner.class)
public class SaveUtilTest {

    /**
     * Builds a ThirdUser from JSON the same way a server reply is parsed.
     */
    private static ThirdUser user(String json) {
        return new Gson().fromJson(json, ThirdUser.class);
    }

    @Test
    public void savedUserLogsInKeepsTokenTimeWithoutExpiryAndMapsStatus0To1() {
        begin();
        SaveUtil s = SaveUtil.getIntance();
        Authentication cached = new Authentication();
        // A cached status of 3 and a stored utime of 123 reveal what saving a user keeps and what
        // it replaces.
        cached.setCert_status(3);
        s.setmAuthentiaction(cached);
        prefs("user").edit().putLong("utime", 123L).commit();

        // With token_expires 0, utime stays at 123, and cert_status 0 is saved as 1, both in the
        // prefs and in the cached Authentication.
        s.setSaveUser(user("{\"uid\":21,\"token\":\"t21\",\"token_expires\":0,\"cert_status\":0}"));
        assertTrue(s.isLogin());
        assertEquals(21, s.getSaveUserInt("uid"));
        assertEquals(123L, s.getTime("utime"));
        assertEquals(1, s.getSaveUserInt("cert_status"));
        assertEquals(1, s.getmAuthentiaction().getCert_status());

        // A nonzero token_expires rewrites utime to the current time, and cert_status 2 passes
        // through unchanged.
        s.setSaveUser(user("{\"uid\":21,\"token\":\"t22\",\"token_expires\":99,\"cert_status\":2}"));
        assertTrue(System.currentTimeMillis() - s.getTime("utime") < 60000);
        assertEquals(2, s.getmAuthentiaction().getCert_status());
    }

    @Test
    public void urlTableOverridesOnlyWhatTheServerNames() {
        begin();
        String login = RequestUrl.MOBILE_LOGIN;
        String term = RequestUrl.CROWD_H5;
        try {
            // An empty auth_phoneLogin keeps the built-in MOBILE_LOGIN, while a non-empty
            // misc_term replaces CROWD_H5.
            SaveUtil.getIntance().updateNowUrl(new Gson().fromJson(
                    "{\"api\":{\"auth_phoneLogin\":\"\"},\"h5\":{\"misc_term\":\"http://other/term\"}}", Api.class));
            assertEquals(login, RequestUrl.MOBILE_LOGIN);
            assertEquals("http://other/term", RequestUrl.CROWD_H5);
        } finally {
            // CROWD_H5 is static and shared with later tests in the same JVM, so it is restored
            // even when an assertion fails.
            RequestUrl.CROWD_H5 = term;
        }
    }
}
