/*
 * Drives the My tab of MainActivity against the test API server. Each test first builds its users
 * and their projects, supports, follows or certification through the HTTP API, then opens the tab
 * and checks the texts it shows and the screens its rows start. Counts arrive from the server
 * after the tab opens, so a test waits for a shown value, or for every answer, before it asserts.
 * The last test then posts UpdateEvents on the default EventBus and checks that the shown counts
 * change on the device alone.
 */
package com.jalrelix.android.my;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.my.MySupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.commonview.TantuCommomView;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.UpdateEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J24: the My tab, its counts and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest {

    /**
     * Opening MainActivity alone leaves it on its default tab; the click on layout_four switches
     * to the tab under test.
     */
    private static MainActivity myTab() {
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.layout_four).performClick();
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProfileCountsAndOpensEachList() {
        Account me = appUser("13400000001");
        Account other = signIn("13400000002");
        project(me, "t-my 我的项目", 500);
        support(me, project(other, "t-my 别人的项目", 500), 10);
        ok(me, "user/follow", "uid", String.valueOf(other.uid), "follow", "1");

        MainActivity main = myTab();
        // Only the own-project count is waited for; the remaining texts are asserted once it
        // shows. For this user that is one own project, one support of the other user's project
        // and one follow.
        waitFor("the counts", () -> text(main, R.id.raiseText).equals("1个"));
        assertEquals("1个", text(main, R.id.supportText));
        assertEquals("1", text(main, R.id.careText));
        // The expected default name ends with the phone's last four digits, 0001 for 13400000001,
        // as ProfileEditTest expects 0011 for 13400000011.
        assertEquals("用户0001", text(main, R.id.username));
        assertEquals("13400000001", text(main, R.id.phone));
        assertEquals("未认证", ((TantuCommomView) main.findViewById(R.id.authentication_view)).getRightTextView().getText().toString());

        // Each pair is a row's layout id and what it should start: 1 means StartProjectActivity
        // for the user's own projects, 0 means the same screen for supported projects, and -1
        // means the follow list.
        int[][] rows = {{R.id.raiseLayout, 1}, {R.id.supportLayout, 0}, {R.id.careLayout, -1}};
        for (int[] row : rows) {
            main.findViewById(row[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start made by its own click.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(me.uid, next.getIntExtra("id", 0));
            if (row[1] >= 0) {
                assertEquals("StartProjectActivity", next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
                // The default is the opposite of the expected flag, so a missing "project" extra
                // fails for both kinds: with row[1] == 1 it expects true and defaults to false,
                // and with row[1] == 0 it expects false and defaults to true.
                assertEquals(row[1] == 1, next.getBooleanExtra("project", !(row[1] == 1)));
            } else {
                assertTrue(next.getComponent().getClassName().endsWith("AttentionActivity"));
            }
        }
        main.findViewById(R.id.repay_view).performClick();
        assertEquals("PayOffListActivity", startedClass(main));
    }

    @Test
    public void certificationRowOpensByStatus() {
        Account me = appUser("13400000003");
        MainActivity main = myTab();
        main.findViewById(R.id.authentication_view).performClick();
        assertEquals("AuthenticationStatusActivity", startedClass(main));

        // Certification is passed on the server only; the open tab keeps its old status until a
        // new MainActivity reads it again.
        certified(me, "张三");
        main.finish();
        MainActivity again = myTab();
        waitFor("the passed status", () -> "已认证".equals(((TantuCommomView) again.findViewById(R.id.authentication_view))
                .getRightTextView().getText().toString()));
        again.findViewById(R.id.authentication_view).performClick();
        assertEquals("AuthenticationCompleteActivity", startedClass(again));
    }

    @Test
    public void updateEventsAdjustTheShownCounts() {
        Account me = appUser("13400000004");
        Account other = signIn("13400000005");
        ok(me, "user/follow", "uid", String.valueOf(other.uid), "follow", "1");
        project(me, "t-my 计数项目", 500);
        MainActivity main = myTab();
        waitForAnswers("the counts"); // the tab asks twice (its view made, the tab shown): both answers in
        assertEquals("1个", text(main, R.id.raiseText));

        // Before the events the counts are 1 own project, 0 supports and 1 follow. This pair takes
        // supports from 0 to 1 and follows from 1 to 2, and the next pair takes follows back to 1
        // and own projects from 1 to 0, with no new server answer involved.
        EventBus.getDefault().post(new UpdateEvent(1));
        EventBus.getDefault().post(new UpdateEvent(2));
        idle();
        assertEquals("1个", text(main, R.id.supportText));
        assertEquals("2", text(main, R.id.careText));
        EventBus.getDefault().post(new UpdateEvent(3));
        EventBus.getDefault().post(new UpdateEvent(0));
        idle();
        assertEquals("1", text(main, R.id.careText));
        assertEquals("0个", text(main, R.id.raiseText));
    }
}
