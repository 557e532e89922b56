/*
 * Checks the app's start sequence. The first run goes through AppStart.firstRun, must show the
 * guide's last button, save the URL list and set QUESTION_H5 from init/url. A later run goes from
 * FirstActivity to StartActivity, loads the scene list, sets QUESTION_H5 again, and after a second
 * starts MainActivity. With the network down, the start screen still moves on to MainActivity
 * within three seconds.
 */
package com.jalrelix.android.account;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.account.AccountSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.os.SystemClock;

import com.jalrelix.android.AppStart;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.login.FirstActivity;
import com.jalrelix.android.login.StartActivity;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.volley.RequestUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** J02: the first run through the guide pages, later runs through the timed start screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunThroughGuideLaterRunsThroughStartScreen() throws Exception {
        String faq = server().webUrl() + "misc/introduction";
        try {
            RequestUrl.QUESTION_H5 = "about:blank"; // init/url must set it again
            StringBuilder shown = new StringBuilder();
            AppStart.firstRun(shown); // ends on MainActivity
            assertTrue(shown.toString(), shown.toString().contains("立即体验"));
            assertTrue(SaveUtil.getIntance().getURLList().contains("auth_phoneLogin"));
            assertEquals(faq, RequestUrl.QUESTION_H5);

            // A later run: the consent and the guide are behind us.
            RequestUrl.QUESTION_H5 = "about:blank";
            // An empty scene list means the wait below proves that StartActivity fetched a new
            // one.
            SaveUtil.getIntance().setSceneList("[]");
            FirstActivity first = open(FirstActivity.class, new Intent());
            StartActivity start = follow(first, StartActivity.class);
            waitFor("the scene list", () -> SaveUtil.getIntance().getSceneList().contains("scene_id"));
            assertEquals(faq, RequestUrl.QUESTION_H5);
            // After one second of clock time, MainActivity has been started and the start screen
            // is finishing.
            pass(1000);
            assertEquals(MainActivity.class.getName(), nextStarted(start));
            assertTrue(start.isFinishing());
        } finally {
            // QUESTION_H5 is static, so the expected value is put back for later tests even when
            // an assertion fails.
            RequestUrl.QUESTION_H5 = faq;
        }
    }

    @Test
    public void aFailedSceneRequestStillEndsTheStartScreenBeforeTheFallback() {
        begin();
        // With openedBefore, FirstActivity leads to StartActivity, as in the later run above.
        openedBefore();
        networkDown();
        long opened = SystemClock.uptimeMillis();
        FirstActivity first = open(FirstActivity.class, new Intent());
        StartActivity start = follow(first, StartActivity.class);
        waitFor("the no-network tip", () -> toast().contains("网络不给力"));
        pass(1000);
        assertEquals(MainActivity.class.getName(), nextStarted(start));
        // Less than three seconds of clock time passed between opening and MainActivity, so the
        // failed request ended the screen ahead of any later fallback.
        assertTrue(SystemClock.uptimeMillis() - opened < 3000);
    }
}
