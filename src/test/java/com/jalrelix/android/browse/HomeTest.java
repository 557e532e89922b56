package com.jalrelix.android.browse;

import static com.jalrelix.android.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.fragment.home.activity.WebViewActivity;
import com.jalrelix.android.fragment.home.newhome.HomeFragment1;
import com.jalrelix.android.fragment.home.newhome.ListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The home tab: banners, one project list per scene (ListFragment), taps into projects. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /** The list of the scene on show: each scene has one, and the pager marks the shown one visible. */
    static ListView list(MainActivity main) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (tab instanceof HomeFragment1) {
                for (Fragment scene : tab.getChildFragmentManager().getFragments()) {
                    if (scene instanceof ListFragment && scene.getUserVisibleHint()) {
                        return (ListView) ((ListFragment) scene).getScrollableView();
                    }
                }
            }
        }
        return (ListView) main.findViewById(R.id.listView);
    }

    /** The titles of the projects the list holds, in order. */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Project) {
                out.add(((Project) o).getTitle());
            }
        }
        return out;
    }

    /** J08: the newest projects on the home tab; a tap opens the visitor's view of the project. */
    @Test
    public void tapProjectOpensItsPage() {
        Browse.Person owner = Browse.person("13100001001");
        int id = Browse.project(owner, "Home job garden");
        MainActivity main = Browse.home();
        waitFor("the home list", () -> texts(main).contains("Home job garden"));
        Browse.tapRow(list(main), "Home job garden");
        ProjectDetailSupporterActivity page = follow(main, ProjectDetailSupporterActivity.class);
        assertEquals(id, page.getIntent().getIntExtra("id", 0));
        assertEquals(0, page.getIntent().getIntExtra("source", -1));
        waitFor("the project", () -> texts(page).contains("About Home job garden"));
    }

    @Test
    public void ownProjectOpensPublisherView() {
        Browse.Person owner = Browse.person("13100001002");
        int id = Browse.project(owner, "Home own well");
        MainActivity main = Browse.home();
        login(owner.phone);
        waitFor("the home list", () -> titles(list(main)).contains("Home own well"));
        Browse.tapRow(list(main), "Home own well");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailSponsorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("id", 0));
    }

    /** A pull down on the home list reloads it: a project published meanwhile shows first. */
    @Test
    public void pullToRefreshShowsNewProject() {
        Browse.Person owner = Browse.person("13100001008");
        Browse.project(owner, "Home before pull");
        MainActivity main = Browse.home();
        waitFor("the home list", () -> titles(list(main)).contains("Home before pull"));
        Browse.project(owner, "Home after pull");
        // Each scene's answer stops the shared spinner: the user pulls once the page has loaded.
        waitForAnswers("the other scenes' lists");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.rotate_header_web_view_frame);
        Browse.pullDown(swipe);
        waitFor("the reload", () -> titles(list(main)).indexOf("Home after pull") == 0);
        pass(700);
        assertFalse(swipe.isRefreshing());
    }

    /** The footer loads the next page (page and id sent) and appends it without repeats. */
    @Test
    public void loadMoreAppendsNextPage() {
        Browse.Person owner = Browse.person("13100001003");
        for (int i = 0; i < 11; i++) {
            Browse.project(owner, "Home page " + i);
        }
        MainActivity main = Browse.home();
        ListView list = list(main);
        waitFor("the first page", () -> titles(list).size() == 10);
        Browse.layout(list);
        Browse.tap(list, "查看更多");
        waitFor("the next page", () -> titles(list).size() > 10);
        List<String> all = titles(list);
        for (int i = 0; i < 11; i++) {
            assertTrue(all.contains("Home page " + i));
        }
        assertEquals(all.size(), new HashSet<>(all).size());
    }

    /** A login from the home tab reloads the following list (LoginEvent): the followed projects show. */
    @Test
    public void loginReloadsFollowingList() {
        Browse.Person owner = Browse.person("13100001004");
        Browse.project(owner, "Home followed");
        Browse.api(Browse.person("13100001005"), "user/follow", "uid", "" + owner.uid, "follow", "1");
        MainActivity main = Browse.home();
        click(main.getWindow().getDecorView(), "关注");
        Browse.settle((ViewPager) main.findViewById(R.id.scrollableLayout).findViewById(R.id.viewpager));
        waitFor("the empty tip", () -> texts(main).contains("这里还没有项目"));
        main.findViewById(R.id.am_bt_login).performClick();
        Browse.loginFrom(main, "13100001005");
        pass(600);
        waitFor("the reload", () -> titles(list(main)).contains("Home followed"));
    }

    /** A scene with no projects (a visitor's "following") shows its empty tip. */
    @Test
    public void emptySceneShowsTip() {
        Browse.project(Browse.person("13100001007"), "Home not followed");
        MainActivity main = Browse.home();
        waitFor("the home list", () -> titles(list(main)).size() > 0);
        assertFalse(texts(main).contains("这里还没有项目"));
        click(main.getWindow().getDecorView(), "关注");
        Browse.settle((ViewPager) main.findViewById(R.id.scrollableLayout).findViewById(R.id.viewpager));
        waitFor("the empty tip", () -> texts(main).contains("这里还没有项目"));
    }

    /** A banner of type 1 opens its web page; type 2 opens the project it names. */
    @Test
    public void bannersOpenPageOrProject() {
        Browse.project(Browse.person("13100001006"), "Home banner project");
        JsonArray banners = Browse.api(null, "init/banner").getAsJsonArray();
        MainActivity main = Browse.home();
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.view_pager);
        waitFor("the server's banners", () -> banner(pager, 1) != null);
        banner(pager, 0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(banners.get(0).getAsJsonObject().get("data").getAsString(), web.getStringExtra("url"));
        banner(pager, 1).performClick();
        Intent project = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailSupporterActivity.class.getName(), project.getComponent().getClassName());
        assertEquals(banners.get(1).getAsJsonObject().get("data").getAsInt(), project.getIntExtra("id", 0));
    }

    /** The banner picture for banner index i, on any page of the looping pager. */
    static View banner(ViewGroup pager, int i) {
        for (int p = 0; p < pager.getChildCount(); p++) {
            View img = pager.getChildAt(p).findViewById(R.id.vhfb_iv_img);
            if (img != null && Integer.valueOf(i).equals(img.getTag())) {
                return img;
            }
        }
        return null;
    }
}
