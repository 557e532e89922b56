/*
 * Drives the message tab against the test server. Each test creates users, projects and supports
 * or comments through the SupportSetup helpers, and these then appear in the owner's
 * pushinfo/list. The test then logs the app in, opens MainActivity and checks the red dot, the
 * list rows and which activity a tap or a push starts. newest reads the exact text and payload
 * from the server, so no server wording is hard-coded. start must run after that data exists,
 * because it waits for that text to show. A push is imitated by sending the push library's
 * broadcast intents to the application.
 */
package com.jalrelix.android.support;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.support.SupportSetup.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.detail.CommentReplyActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.message.MessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** J16: the message tab, its red dot, and a push that arrives or is opened. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Tests compare only this view's visibility: if the id leaves the layout, findViewById returns
     * null and every dot assertion fails with a NullPointerException.
     */
    private static View dot(MainActivity main) {
        return main.findViewById(R.id.new_message_tip);
    }

    /** My newest message as pushinfo/list gives it (what a push of it carries). */
    private static JsonObject newest(Account me) {
        // Takes element 0 of the list array, so the result is the newest message only if the
        // server lists newest first. An empty list throws, which is why every caller first creates
        // a support or comment for me.
        return ok(me, "pushinfo/list").getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
    }

    /** Logs in and starts the app; waits for the message tab's first load. */
    private static MainActivity start(Account me, String message) {
        login(me.phone);
        MainActivity main = open(MainActivity.class, new Intent());
        View tab = tab(main, MessageFragment.class);
        // Waiting for this particular text, not for any row, ensures the first load already
        // includes the message created before start.
        waitFor("the messages", () -> find(tab, message) != null);
        return main;
    }

    @Test
    public void aSupportOfMyProjectIsAnnouncedAndOpensItsSupporters() {
        begin();
        Account me = account();
        int project = project(me, "消息项目" + me.phone);
        paidSupport(account(), project, 9, 0);
        String text = newest(me).get("msg").getAsString();

        MainActivity main = start(me, text);
        // The dot shows on launch because the fresh support message is still unread.
        assertEquals(View.VISIBLE, dot(main).getVisibility());
        main.findViewById(R.id.layout_three).performClick();
        // Opening the tab hides the dot at once, but the server mark is not set by this tap, as
        // the next test shows.
        assertEquals(View.GONE, dot(main).getVisibility());
        assertTrue(texts(main).contains(text));

        // Tapping a support message opens the sponsor-side detail of that project with toSupport
        // set, so its id extra equals the project created above.
        pick(listWith(tab(main, MessageFragment.class), text), text);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailSponsorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(project, next.getIntExtra("id", 0));
        assertTrue(next.getBooleanExtra("toSupport", false));
    }

    @Test
    public void tappingTheMessageTabAgainMarksAllRead() {
        begin();
        Account me = account();
        paidSupport(account(), project(me, "标记已读"), 2, 0);
        MainActivity main = start(me, newest(me).get("msg").getAsString());
        main.findViewById(R.id.layout_three).performClick();
        // After the first tap the message is still unread on the server. Only a second tap on the
        // tab that is already open sends the read mark, so the check polls instead of asserting at
        // once.
        assertEquals(0, newest(me).get("is_read").getAsInt());
        main.findViewById(R.id.layout_three).performClick();
        waitFor("the read mark", () -> newest(me).get("is_read").getAsInt() == 1);
    }

    @Test
    public void noDotWhenAllIsReadTillAPushArrivesOutsideTheMessageTab() {
        begin();
        Account me = account();
        paidSupport(account(), project(me, "推送到达"), 2, 0);
        // The test relies on setRead with id 0 to mark all of my messages read before the app
        // starts, so the dot begins hidden.
        ok(me, "pushinfo/setRead", "id", "0");
        MainActivity main = start(me, newest(me).get("msg").getAsString());
        assertEquals(View.GONE, dot(main).getVisibility());
        // A received notification while the home tab shows turns the dot on with no change on the
        // server.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        idle();
        assertEquals(View.VISIBLE, dot(main).getVisibility());
    }

    @Test
    public void anArrivingPushReloadsTheOpenMessageTab() {
        begin();
        Account me = account();
        int project = project(me, "推送刷新");
        paidSupport(account(), project, 2, 0);
        MainActivity main = start(me, newest(me).get("msg").getAsString());
        // Switching to the message tab first means the later broadcast finds it open.
        main.findViewById(R.id.layout_three).performClick();
        paidSupport(account(), project, 4, 0);
        String text = newest(me).get("msg").getAsString();
        // With the tab open, a received message reloads the list instead of lighting the dot, so
        // the second support's text appears while the dot stays hidden.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED));
        waitFor("the new message", () -> texts(main).contains(text));
        assertEquals(View.GONE, dot(main).getVisibility());
    }

    @Test
    public void anOpenedPushStartsTheAppAtItsTarget() {
        begin();
        Account me = account();
        int project = project(me, "推送打开");
        // A comment by another user on my project produces the push whose data carries
        // user_comment_id.
        ok(account(), "project/comment", "target", "" + project, "comment", "何时发货？", "level", "0");
        JsonObject push = newest(me);
        // Only the session is set and no activity is opened, so the receiver itself must start the
        // app.
        login(me.phone);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, push.toString()));
        idle();
        Intent launch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // MainActivity opened with the forwarded launch intent reads the push and starts the
        // comment reply screen for that project and comment.
        MainActivity main = open(MainActivity.class, launch);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentReplyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(project, next.getIntExtra("id", 0));
        assertEquals(push.getAsJsonObject("data").get("user_comment_id").getAsInt(), next.getIntExtra("comment_id", 0));
    }
}
