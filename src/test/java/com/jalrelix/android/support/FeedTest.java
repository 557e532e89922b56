/*
 * Checks the feed tab. Tests cover a followed user's new project, a friend's support of my project
 * opening the right detail page, the empty feed's placeholder, and older entries appended on
 * request. feedShowing logs in, opens MainActivity, switches to the tab behind layout_two and
 * waits for the given text. It stores the activity in main, whose shadow gives the intent a tap
 * started. Titles carry the account's phone so each wait matches only this test's entries.
 */
package com.jalrelix.android.support;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.support.SupportSetup.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.dynamic.DynamicFragment;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J15: the feed tab (DynamicFragment, feed/list) and opening a project from it. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    /**
     * Holds the activity opened last; the tests read the started intent from its shadow.
     */
    private static MainActivity main;

    /** Logs the user in, opens the app and its feed tab; waits for a row showing text; returns the tab's view. */
    private static View feedShowing(Account me, String text) {
        login(me.phone);
        main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.layout_two).performClick();
        View root = tab(main, DynamicFragment.class);
        waitFor(text, () -> find(root, text) != null);
        return root;
    }

    /**
     * Creates a fresh account and makes me follow it through the API, so its activity reaches my
     * feed.
     */
    private static Account followed(Account me) {
        Account friend = account();
        ok(me, "user/follow", "uid", "" + friend.uid, "follow", "1");
        return friend;
    }

    @Test
    public void aFollowedUsersNewProjectOpensFromTheFeed() {
        begin();
        Account me = account();
        String title = "好友新项目" + me.phone;
        int project = project(followed(me), title);

        View feed = feedShowing(me, title);
        pick(listWith(feed, title), title);
        Intent next = shadowOf(main).getNextStartedActivity();
        // A followed user's own project opens the visitor page, with the project id in the "id"
        // extra.
        assertEquals(ProjectDetailSupporterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(project, next.getIntExtra("id", 0));
    }

    @Test
    public void aFriendsSupportOfMyProjectOpensMyOwnerPage() {
        begin();
        Account me = account();
        String title = "我的项目" + me.phone;
        int project = project(me, title);
        paidSupport(followed(me), project, 3, 0);

        // The entry concerns my project even though a friend acted, so it opens the owner page.
        tap(feedShowing(me, title), title);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailSponsorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(project, next.getIntExtra("id", 0));
    }

    @Test
    public void anEmptyFeedSaysSo() {
        begin();
        Account me = account();
        login(me.phone);
        main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.layout_two).performClick();
        String empty = main.getString(R.string.dynamic_null);
        // With nothing followed, the tab must show the dynamic_null text.
        waitFor(empty, () -> texts(tab(main, DynamicFragment.class)).contains(empty));
    }

    @Test
    public void olderEntriesAreAppendedOnRequest() {
        begin();
        Account me = account();
        Account friend = followed(me);
        // Eleven projects are one more than the first page of ten, so one load must add exactly
        // one row.
        for (int i = 1; i <= 11; i++) {
            project(friend, "动态" + i + "号" + me.phone);
        }
        ListView list = listWith(feedShowing(me, "动态11号" + me.phone), "动态11号" + me.phone);
        // The list's adapter wraps the rows with header or footer views, so the counts come from
        // the wrapped adapter.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(10, rows.getWrappedAdapter().getCount());
        loadMore(list);
        waitFor("the 11th entry", () -> rows.getWrappedAdapter().getCount() == 11);
        // Index 10 holds project 1, the oldest, so the feed runs newest first and appends older
        // entries at the end.
        assertTrue(((com.jalrelix.android.bean.pull.Dynamic) rows.getWrappedAdapter().getItem(10))
                .getExtra().getTitle().startsWith("动态1号"));
    }
}
