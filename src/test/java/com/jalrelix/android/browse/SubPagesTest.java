/*
 * Tests a project's sub-pages: updates, rewards, supporters and comments, opened from the
 * visitor's screen or, for the supporter search, the publisher's. supported() seeds one shared
 * fixture: a project with a reward, an update and two supports at different times. sub, names and
 * comments read the showing fragment's view and adapter rows, keeping only Support or Comment
 * items. Each sub-page is opened with a short pass of time before it is read.
 */
package com.jalrelix.android.browse;

import static com.jalrelix.android.AppDriver.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.bean.pull.Comment;
import com.jalrelix.android.bean.pull.Support;
import com.jalrelix.android.fragment.detail.ProjectSupporterFragment;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J10: a project's sub-pages: updates, rewards, supporters (sort, search) and comments. */
@RunWith(RobolectricTestRunner.class)
public class SubPagesTest {

    /** The view of the sub-page fragment of this type that the screen shows. */
    static View sub(FragmentActivity screen, Class<? extends Fragment> type) {
        // A fragment of the right type that is added but has no view yet is skipped, since its
        // rows cannot be read; if none matches, an AssertionError fails the test.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Supporter names in list order. */
    static List<String> names(View supporters) {
        ListView list = (ListView) supporters.findViewById(R.id.listView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Rows that are not Support items are skipped, so the list has supporters only.
            if (o instanceof Support) {
                out.add(((Support) o).getUser().getUname());
            }
        }
        return out;
    }

    /** A project with a reward, an update and two supporters: A gave 500 (reward), B 100 later. */
    static Browse.Person[] supported(String title, String phones) {
        // The prefix plus "0", "1" and "2" gives three distinct accounts: the owner, supporter A
        // and supporter B.
        Browse.Person owner = Browse.person(phones + "0");
        int id = Browse.project(owner, title);
        // The reward is created with amount 300; A's support of 500 names it, and B's support of
        // 100 passes reward 0.
        int reward = Browse.payoff(owner, id, 300, "A painted postcard");
        Browse.api(owner, "manage/newUpdate", "projectId", "" + id, "content", "First seedlings are up");
        Browse.Person a = Browse.person(phones + "1"), b = Browse.person(phones + "2");
        Browse.support(a, id, 500, reward);
        // tick() makes B's support later than A's. The default list then reads B, A (newest
        // first), and sorting by money reads A, B because 500 > 100.
        Browse.tick();
        Browse.support(b, id, 100, 0);
        return new Browse.Person[]{owner, a, b};
    }

    /** J10: the visitor opens the updates, the rewards and the supporters of a project. */
    @Test
    public void updatesRewardsSupporters() {
        Browse.Person[] p = supported("Sub garden", "1310000300");
        ProjectDetailSupporterActivity page = ProjectViewTest.fromHome("Sub garden");
        page.findViewById(R.id.detail_update_item).performClick();
        // The pass lets the sub-page open before the wait, and onBackPressed returns to the
        // project before the next item is tapped.
        pass(350);
        waitFor("the updates", () -> texts(page).contains("First seedlings are up"));
        page.onBackPressed();
        page.findViewById(R.id.detail_repay_item).performClick();
        pass(350);
        waitFor("the rewards", () -> texts(page).contains("A painted postcard"));
        page.onBackPressed();
        page.findViewById(R.id.person_layout).performClick();
        pass(400);
        View supporters = sub(page, ProjectSupporterFragment.class);
        waitFor("the supporters", () -> names(supporters).size() == 2);
        // p[2] is B and p[1] is A, so this is the newest-first order.
        assertEquals(Arrays.asList(p[2].name, p[1].name), names(supporters));
    }

    /** Sorting by money asks the server again and reorders; a visitor gets no sort by reward. */
    @Test
    public void supportersSortByMoney() {
        Browse.Person[] p = supported("Sub sorted", "1310000301");
        ProjectDetailSupporterActivity page = ProjectViewTest.fromHome("Sub sorted");
        page.findViewById(R.id.person_layout).performClick();
        pass(400);
        View supporters = sub(page, ProjectSupporterFragment.class);
        waitFor("the supporters", () -> names(supporters).size() == 2);
        supporters.findViewById(R.id.rightBtn).performClick();
        // A visitor's sort dialog hides the sort-by-reward option; the publisher's test expects it
        // to be visible.
        assertEquals(View.GONE, latestDialog().findViewById(R.id.support_sort_repay).getVisibility());
        latestDialog().findViewById(R.id.support_sort_money).performClick();
        waitFor("the sorted list", () -> names(supporters).equals(Arrays.asList(p[1].name, p[2].name)));
    }

    /** The publisher searches supporters by name; empty and unmatched searches show their tips. */
    @Test
    public void publisherSearchesSupporters() {
        Browse.Person[] p = supported("Sub searched", "1310000302");
        MainActivity main = Browse.home();
        login(p[0].phone);
        waitFor("the home list", () -> HomeTest.titles(HomeTest.list(main)).contains("Sub searched"));
        Browse.tapRow(HomeTest.list(main), "Sub searched");
        // The publisher opening their own project gets ProjectDetailSponsorActivity, whose
        // supporters item is detail_support_item.
        ProjectDetailSponsorActivity page = follow(main, ProjectDetailSponsorActivity.class);
        waitFor("the project", () -> page.myProject != null);
        page.findViewById(R.id.detail_support_item).performClick();
        pass(400);
        View supporters = sub(page, ProjectSupporterFragment.class);
        waitFor("the supporters", () -> names(supporters).size() == 2);
        supporters.findViewById(R.id.rightBtn).performClick();
        assertEquals(View.VISIBLE, latestDialog().findViewById(R.id.support_sort_repay).getVisibility());
        latestDialog().dismiss();
        supporters.findViewById(R.id.search_button).performClick();
        // The search button with an empty field only shows the tip toast.
        assertEquals("没有输入搜索内容", ShadowToast.getTextOfLatestToast());
        EditText name = (EditText) supporters.findViewById(R.id.name_edit);
        // Typing alone filters the list; clearing the field restores both supporters, and a name
        // with no match empties the list and shows the no-match tip.
        name.setText(p[1].name);
        waitFor("the match", () -> names(supporters).equals(Arrays.asList(p[1].name)));
        name.setText("");
        waitFor("everyone again", () -> names(supporters).size() == 2);
        name.setText("nobody");
        waitFor("no match", () -> names(supporters).isEmpty() && texts(supporters).contains("没有找到相关支持者"));
    }

    /** The comment list shows the newest ten; its footer loads the older ones after them. */
    @Test
    public void commentsLoadMore() {
        Browse.Person owner = Browse.person("13100003030");
        int id = Browse.project(owner, "Sub talk");
        Browse.Person talker = Browse.person("13100003031");
        // Remark 0 is the oldest and Remark 11 the newest. The first page shows the ten newest,
        // newest first; the footer then appends the two oldest, and once all twelve are shown the
        // footer is gone.
        for (int i = 0; i < 12; i++) {
            Browse.comment(talker, id, "Remark " + i);
        }
        ProjectDetailSupporterActivity page = ProjectViewTest.fromHome("Sub talk");
        ListView list = (ListView) page.findViewById(R.id.viewpager).findViewById(R.id.listView);
        assertEquals(10, comments(list).size());
        assertEquals("Remark 11", comments(list).get(0));
        Browse.tap(list, "查看更多");
        waitFor("the older comments", () -> comments(list).size() == 12);
        assertEquals("Remark 0", comments(list).get(11));
        assertNull(find(list, "查看更多"));
    }

    /**
     * Reads comment texts in list order, skipping non-Comment rows such as the load-more footer.
     */
    static List<String> comments(ListView list) {
        Browse.layout(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Comment) {
                out.add(((Comment) o).getComment());
            }
        }
        return out;
    }
}
