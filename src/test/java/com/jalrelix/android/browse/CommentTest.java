/*
 * Drives the app under Robolectric through project comment flows. A visitor comments through the
 * detail page's menu dialog and reply popup, and the publisher answers from a message or from the
 * reply icon under a comment. The full-screen comment and answer screens refuse blank or late
 * text. Each test seeds people, projects and comments through Browse, clicks views, and uses
 * waitFor for asynchronous answers. It checks both the screen and the server's comment list read
 * by threadText. The popup helpers read the application's latest popup window, so they must run
 * right after the click that shows it.
 */
package com.jalrelix.android.browse;

import static com.jalrelix.android.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.detail.CommentReplyActivity;
import com.jalrelix.android.fragment.detail.NewCommentActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.fragment.message.MessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J11: comments on a project (reply popup, NewCommentActivity) and answers (CommentReplyActivity). */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    /**
     * The cast fails with a ClassCastException if listView on that page is not a ListView.
     */
    static ListView comments(Activity page) {
        return (ListView) page.findViewById(R.id.listView);
    }

    /** Types into the reply popup that is showing and sends. */
    static void sendInPopup(String text) {
        // Only the most recently shown popup is used; if no popup has been shown,
        // getLatestPopupWindow gives null and this line throws a NullPointerException.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.edit_text)).setText(text);
        // Sending is just a click, so the popup's own listener decides what happens to empty text.
        pop.findViewById(R.id.send_button).performClick();
    }

    static String threadText(int projectId) {
        // Asks the server with no logged-in person and flattens the JSON answer to a string, so
        // callers check with plain substring matches on the stored thread, independent of what the
        // screen shows.
        return Browse.api(null, "project/commentList", "project_id", "" + projectId).toString();
    }

    /** The owner logs in on the home tab and opens the project with this title. */
    static ProjectDetailSponsorActivity ownerOpens(Browse.Person owner, String title) {
        // The main screen opens before the login, so the login below happens on it.
        MainActivity main = Browse.home();
        login(owner.phone);
        // The home list loads asynchronously, so the row is tapped only after the wait sees the
        // title in it.
        waitFor("the home list", () -> HomeTest.titles(HomeTest.list(main)).contains(title));
        Browse.tapRow(HomeTest.list(main), title);
        // Asking for the sponsor class makes the test fail if the tap started a different page.
        return follow(main, ProjectDetailSponsorActivity.class);
    }

    static String first(ListView list) {
        java.util.List<String> all = SubPagesTest.comments(list);
        // Null on an empty list lets waits like "text".equals(first(...)) stay false instead of
        // throwing while the list is still loading.
        return all.isEmpty() ? null : all.get(0);
    }

    /** J11: a visitor comments from the menu; the publisher answers it from the message it brings. */
    @Test
    public void commentThenAnswerFromMessage() {
        Browse.Person owner = Browse.person("13100004001");
        int id = Browse.project(owner, "Talk mill");
        ProjectDetailSupporterActivity page = ProjectViewTest.fromHome("Talk mill");
        // The page was opened before this login, so the comment is sent as the second person on an
        // already open page.
        login("13100004002");
        // right_img opens a menu dialog, and its layout_comment entry opens the reply popup used
        // by sendInPopup.
        page.findViewById(R.id.right_img).performClick();
        latestDialog().findViewById(R.id.layout_comment).performClick();
        sendInPopup("Lovely mill");
        waitFor("the new comment", () -> "Lovely mill".equals(first(comments(page))));

        Browse.loginAs(owner);
        // A fresh main screen is opened after switching to the owner.
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.layout_three).performClick();
        // list stays null if no attached fragment is a MessageFragment.
        ListView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) {
                list = (ListView) f.getView().findViewById(R.id.listView);
            }
        }
        String note = "用户4002 评论了你的项目《Talk mill》：Lovely mill";
        // The lambda below needs an effectively final variable, and list is assigned more than
        // once.
        ListView messages = list;
        waitFor("the message", () -> {
            // Layout runs on every poll, not once, because the message may arrive after the first
            // poll.
            Browse.layout(messages);
            return find(messages, note) != null;
        });
        // The row is found by its full text, so the note must match the row's text exactly.
        Browse.tapRow(messages, note);
        CommentReplyActivity reply = follow(main, CommentReplyActivity.class);
        waitFor("the comment", () -> texts(reply).contains("Lovely mill"));
        ((EditText) reply.findViewById(R.id.comment_edit_text)).setText("Thank you");
        reply.findViewById(R.id.send_button).performClick();
        // On screen an answer reads as the owner's name, a full-width colon and the text.
        waitFor("the answer", () -> texts(reply).contains(owner.name + "：Thank you"));
        // The answer must also be stored in the server's thread.
        assertTrue(threadText(id).contains("Thank you"));
    }

    /** Comment asked without login: the login comes first, then the popup opens for this project. */
    @Test
    public void commentAfterLogin() {
        int id = Browse.project(Browse.person("13100004003"), "Talk gate");
        ProjectDetailSupporterActivity page = ProjectViewTest.fromHome("Talk gate");
        // No one is logged in here, so this click starts a login before any popup.
        page.findViewById(R.id.right_img).performClick();
        latestDialog().findViewById(R.id.layout_comment).performClick();
        // The popup known before the login is kept so the check below can tell a new popup from
        // it.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Browse.loginFrom(page, "13100004004");
        // A different latest popup shows the popup was opened again after the login.
        assertNotSame(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        sendInPopup("After login");
        // The check is on the server's thread.
        waitFor("the comment", () -> threadText(id).contains("After login"));
    }

    /** On a sub-page the full comment screen opens; blank text is refused, a comment comes back on top. */
    @Test
    public void newCommentScreenFromSubPage() {
        int id = Browse.project(Browse.person("13100004005"), "Talk lane");
        ProjectDetailSupporterActivity page = ProjectViewTest.fromHome("Talk lane");
        login("13100004006");
        // On the detail_update_item sub-page the comment entry starts NewCommentActivity for a
        // result instead of showing the popup.
        page.findViewById(R.id.detail_update_item).performClick();
        page.findViewById(R.id.right_img).performClick();
        latestDialog().findViewById(R.id.layout_comment).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(NewCommentActivity.class.getName(), ask.intent.getComponent().getClassName());
        // The extra defaults to 0, so a missing id fails the check.
        assertEquals(id, ask.intent.getIntExtra("id", 0));
        // The recorded intent is opened by hand; Robolectric records the start without running it.
        NewCommentActivity write = open(NewCommentActivity.class, ask.intent);
        ((EditText) write.findViewById(R.id.editText_content)).setText("");
        write.findViewById(R.id.btn_comment).performClick();
        // Empty text is refused with this toast and the screen stays open.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.editText_content)).setText("From the lane");
        write.findViewById(R.id.btn_comment).performClick();
        // The screen finishes on its own once the server has taken the comment.
        waitFor("the sent comment", write::isFinishing);
        Intent back = shadowOf(write).getResultIntent();
        // The result goes back by hand with the original intent so the page handles it as if the
        // screen had returned.
        shadowOf(page).receiveResult(ask.intent, shadowOf(write).getResultCode(), back);
        page.onBackPressed();
        assertEquals("From the lane", first(comments(page)));
        assertTrue(threadText(id).contains("From the lane"));
    }

    /** The publisher replies in the popup under a comment; the reply shows under it. */
    @Test
    public void publisherRepliesUnderComment() {
        Browse.Person owner = Browse.person("13100004007");
        int id = Browse.project(owner, "Talk bridge");
        Browse.Person talker = Browse.person("13100004008");
        Browse.comment(talker, id, "Nice bridge");
        ProjectDetailSponsorActivity page = ownerOpens(owner, "Talk bridge");
        // myProject must be set as well as the single comment shown before the reply icon is used.
        waitFor("the comment", () -> page.myProject != null && SubPagesTest.comments(comments(page)).size() == 1);
        Browse.layout(comments(page));
        // findViewById on the list gives the first reply_img among its rows, which with one
        // comment is that comment's.
        View replyIcon = comments(page).findViewById(R.id.reply_img);
        // The reply icon is visible for the publisher.
        assertEquals(View.VISIBLE, replyIcon.getVisibility());
        replyIcon.performClick();
        sendInPopup("Thanks, friend");
        waitFor("the reply", () -> {
            Browse.layout(comments(page));
            // A reply shows under the comment as the owner's name, a full-width colon and the
            // text.
            return find(comments(page), owner.name + "：Thanks, friend") != null;
        });
        assertTrue(threadText(id).contains("Thanks, friend"));
    }

    /** The publisher opens the reply to one comment, closes it, then replies to another: the input names the second. */
    @Test
    public void replyHintNamesTheLatestCommenter() {
        Browse.Person owner = Browse.person("13100004011");
        int id = Browse.project(owner, "Talk well");
        Browse.Person a = Browse.person("13100004012"), b = Browse.person("13100004013");
        Browse.comment(a, id, "Deep well");
        // Browse.tick runs between the two seeded comments.
        Browse.tick();
        Browse.comment(b, id, "Cold water");
        ProjectDetailSponsorActivity page = ownerOpens(owner, "Talk well");
        waitFor("the comments", () -> page.myProject != null && SubPagesTest.comments(comments(page)).size() == 2);
        tapReply(comments(page), "Deep well");
        // The first popup is closed before the second reply is opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        tapReply(comments(page), "Cold water");
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // After replying to a's "Deep well" and then b's "Cold water", the hint must name b, so
        // the hint follows the comment last tapped.
        assertEquals("回复" + b.name + "：", String.valueOf(((EditText) pop.findViewById(R.id.edit_text)).getHint()));
    }

    /**
     * Only the list's laid-out child rows are searched, so a comment outside them is not found and
     * the AssertionError below names it.
     */
    private static void tapReply(ListView list, String comment) {
        Browse.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), comment) != null) {
                // The reply icon is clicked in the row that holds the comment, not the first icon
                // in the list.
                list.getChildAt(i).findViewById(R.id.reply_img).performClick();
                return;
            }
        }
        throw new AssertionError("no comment " + comment);
    }

    /** The answer screen refuses blank text, and any answer on a deleted project. */
    @Test
    public void answerRefusedWhenBlankOrDeleted() {
        Browse.Person owner = Browse.person("13100004009");
        int id = Browse.project(owner, "Talk shed");
        int comment = Browse.comment(Browse.person("13100004010"), id, "Old shed");
        Browse.home();
        login(owner.phone);
        // The intent carries what a message passes: the project id and the comment id.
        Intent asMessage = new Intent(RuntimeEnvironment.getApplication(), CommentReplyActivity.class)
                .putExtra("id", id).putExtra("comment_id", comment);
        CommentReplyActivity reply = open(CommentReplyActivity.class, asMessage);
        waitFor("the comment", () -> texts(reply).contains("Old shed"));
        ((EditText) reply.findViewById(R.id.comment_edit_text)).setText("  ");
        reply.findViewById(R.id.send_button).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        // The project is deleted through the API while the comment stays readable.
        Browse.api(owner, "user/deleteProject", "project_id", "" + id, "reason_id", "1");
        // The same intent opens a new answer screen; the comment still loads after the deletion.
        CommentReplyActivity again = open(CommentReplyActivity.class, asMessage);
        waitFor("the comment", () -> texts(again).contains("Old shed"));
        ((EditText) again.findViewById(R.id.comment_edit_text)).setText("Too late");
        again.findViewById(R.id.send_button).performClick();
        assertEquals("该评论已删除，无法回复", ShadowToast.getTextOfLatestToast());
        // The refused answer must not reach the server's thread.
        assertFalse(threadText(id).contains("Too late"));
    }
}
