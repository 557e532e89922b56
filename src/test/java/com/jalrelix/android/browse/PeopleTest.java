/*
 * Drives a person's page and the follow lists under Robolectric. It opens the page from a
 * project's menu or by intent and follows or unfollows with and without a login. It also opens the
 * lists of projects someone started or supported, and of whom they follow or who follows them.
 * Follow state is checked both on screen, through the bottom_layout bar or a button's text, and on
 * the server through follows. Tests seed people and relations through Browse and its API calls,
 * then wait for asynchronous answers with waitFor.
 */
package com.jalrelix.android.browse;

import static com.jalrelix.android.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.fragment.dynamic.PersonalHomepageActivity;
import com.jalrelix.android.fragment.home.activity.AttentionActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.fragment.home.activity.StartProjectActivity;
import com.jalrelix.android.util.SaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J12: a person's page (PersonalHomepageActivity), following, their projects and follow lists. */
@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

    static String text(Activity screen, int id) {
        // The cast fails if the id does not hold a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The person's page as a tap on a name opens it (uid and name). */
    static PersonalHomepageActivity pageOf(Browse.Person p) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonalHomepageActivity.class)
                .putExtra("uid", p.uid).putExtra("name", p.name);
        // open starts the activity with this intent directly, without a tap on a name.
        PersonalHomepageActivity page = open(PersonalHomepageActivity.class, i);
        // Callers get the page only once user_name shows the person's name.
        waitFor("the person", () -> p.name.equals(text(page, R.id.user_name)));
        return page;
    }

    static boolean follows(Browse.Person a, Browse.Person b) {
        return follows(a.uid, b);
    }

    /**
     * Takes a bare uid for callers that only know it from saved settings, as followAfterLogin
     * does.
     */
    static boolean follows(int a, Browse.Person b) {
        // Reads a's follow list with no login and searches the raw JSON for "uid":<b.uid> followed
        // by a comma; the comma stops a prefix match, e.g. uid 12 would otherwise match "uid":123.
        return Browse.api(null, "space/focus", "uid", "" + a).toString().contains("\"uid\":" + b.uid + ",");
    }

    /** J12: from a project the visitor opens the publisher, follows, sees the projects and followers. */
    @Test
    public void followPublisherSeeProjectsAndFollowers() {
        Browse.Person owner = Browse.person("13100005001");
        Browse.project(owner, "People orchard");
        Browse.Person me = Browse.person("13100005002");
        ProjectDetailSupporterActivity project = ProjectViewTest.fromHome("People orchard");
        login(me.phone);
        project.findViewById(R.id.right_img).performClick();
        // The menu's layout_contact_link entry opens the publisher's page.
        latestDialog().findViewById(R.id.layout_contact_link).performClick();
        PersonalHomepageActivity page = follow(project, PersonalHomepageActivity.class);
        waitFor("the person", () -> owner.name.equals(text(page, R.id.user_name)));
        // The publisher has started exactly one project here, so the count reads "1".
        assertEquals("1", text(page, R.id.user_fundraising_num));
        page.findViewById(R.id.middle_button).performClick();
        waitFor("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(follows(me, owner));
        // Once followed, the bottom follow bar is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.bottom_layout).getVisibility());

        page.findViewById(R.id.user_fundraising).performClick();
        StartProjectActivity started = follow(page, StartProjectActivity.class);
        // user_fundraising opens the list of projects this person started.
        waitFor("the projects", () -> texts(started).contains("People orchard"));
        assertTrue(texts(started).contains("TA发起的"));

        page.findViewById(R.id.user_attention).performClick();
        AttentionActivity lists = follow(page, AttentionActivity.class);
        // AttentionActivity first shows whom the publisher follows, which is nobody here, so its
        // empty tip appears.
        waitFor("whom the publisher follows", () -> texts(lists).contains("还没有关注任何人"));
        // follow_text switches to the followers, which now include the visitor.
        lists.findViewById(R.id.follow_text).performClick();
        waitFor("the followers", () -> texts(lists).contains(me.name));
    }

    /** Follow without login: the login comes first, then the follow is sent. */
    @Test
    public void followAfterLogin() {
        Browse.Person owner = Browse.person("13100005003");
        Browse.home();
        PersonalHomepageActivity page = pageOf(owner);
        // A visitor who does not follow this person sees the follow bar.
        assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_layout).getVisibility());
        page.findViewById(R.id.middle_button).performClick();
        Browse.loginFrom(page, "13100005004");
        // The uid is read from the saved login, since this person is created through the login
        // itself.
        int me = SaveUtil.getIntance().getSaveUserInt("uid");
        // The follow is checked on the server, then the bar must hide.
        waitFor("the follow", () -> follows(me, owner));
        waitFor("the follow bar to go", () -> page.findViewById(R.id.bottom_layout).getVisibility() == View.GONE);
    }

    /** A followed person's menu unfollows; the follow bar comes back. */
    @Test
    public void unfollowFromMenu() {
        Browse.Person owner = Browse.person("13100005005");
        Browse.Person me = Browse.person("13100005006");
        // The follow is seeded through the API, so the page opens already followed.
        Browse.api(me, "user/follow", "uid", "" + owner.uid, "follow", "1");
        Browse.home();
        login(me.phone);
        PersonalHomepageActivity page = pageOf(owner);
        assertEquals(View.GONE, page.findViewById(R.id.bottom_layout).getVisibility());
        // rightBtn opens a menu whose cancel_attention entry unfollows.
        page.findViewById(R.id.rightBtn).performClick();
        latestDialog().findViewById(R.id.cancel_attention).performClick();
        waitFor("the unfollow", () -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(follows(me, owner));
        // After the unfollow the follow bar shows again.
        assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_layout).getVisibility());
    }

    /** Supported projects list as "TA支持的" and open the project; nobody's list shows its tip. */
    @Test
    public void supportedProjectsOrEmptyTip() {
        Browse.Person owner = Browse.person("13100005007");
        int id = Browse.project(owner, "People well");
        Browse.Person fan = Browse.person("13100005008");
        // The fan's support is seeded through Browse before their page opens.
        Browse.support(fan, id, 20, 0);
        Browse.home();
        // The fan's page is opened with no login.
        PersonalHomepageActivity page = pageOf(fan);
        page.findViewById(R.id.user_support).performClick();
        StartProjectActivity supported = follow(page, StartProjectActivity.class);
        waitFor("the projects", () -> texts(supported).contains("People well"));
        assertTrue(texts(supported).contains("TA支持的"));
        // A tap in the supported list opens the visitor's view of the project with its id.
        Browse.tap(supported.findViewById(R.id.listView), "People well");
        Intent next = shadowOf(supported).getNextStartedActivity();
        assertEquals(ProjectDetailSupporterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("id", 0));

        // The fan started no project, so this list shows its empty tip.
        page.findViewById(R.id.user_fundraising).performClick();
        StartProjectActivity none = follow(page, StartProjectActivity.class);
        waitFor("the empty tip", () -> texts(none).contains("还没有发起项目"));
    }

    /** The button of a row in a follow list follows, then unfollows that person. */
    @Test
    public void followListButtonToggles() {
        Browse.Person owner = Browse.person("13100005009");
        Browse.Person fan = Browse.person("13100005010");
        Browse.api(fan, "user/follow", "uid", "" + owner.uid, "follow", "1");
        Browse.Person me = Browse.person("13100005011");
        Browse.home();
        login(me.phone);
        // The follow lists are opened for the owner, whose uid goes in the id extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AttentionActivity.class).putExtra("id", owner.uid);
        AttentionActivity lists = open(AttentionActivity.class, i);
        lists.findViewById(R.id.follow_text).performClick();
        waitFor("the followers", () -> texts(lists).contains(fan.name));
        // findViewById gives the first attention_button, which with one follower is the fan's row.
        Button button = (Button) lists.findViewById(R.id.attention_button);
        // The logged-in user does not follow the fan yet, so the button offers to follow.
        assertEquals("关注", button.getText().toString());
        button.performClick();
        waitFor("the follow", () -> "已关注".equals(((Button) lists.findViewById(R.id.attention_button)).getText().toString()));
        // Each button state is also checked against the server's follow list.
        assertTrue(follows(me, fan));
        lists.findViewById(R.id.attention_button).performClick();
        waitFor("the unfollow", () -> "关注".equals(((Button) lists.findViewById(R.id.attention_button)).getText().toString()));
        assertFalse(follows(me, fan));
    }
}
