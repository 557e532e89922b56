/*
 * Tests the visitor's project screen under Robolectric against the test server. Each test seeds
 * people and projects through Browse, then reaches the screen in one of two ways: a tap on the
 * home list (fromHome) or an intent that carries only the project id (byId). Swipes are ViewPager
 * fake drags followed by Browse.settle, so the pager has come to rest before assertions read
 * myProject, the pager index or the screen texts. The tests cover paging through neighbouring
 * projects, the full-screen picture viewer and its save, the voice clip icon, the menu actions,
 * and deleted, finished and unknown projects. Each test uses its own phone numbers and titles, and
 * its waits and row taps look rows up by title.
 */
package com.jalrelix.android.browse;

import static com.jalrelix.android.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.dynamic.PersonalHomepageActivity;
import com.jalrelix.android.fragment.home.activity.ImageActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.fragment.home.activity.WebViewActivity;
import com.jalrelix.android.util.ConstantString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J09: the visitor's project view (ProjectDetailSupporterActivity), its pager, pictures, voice, menu. */
@RunWith(RobolectricTestRunner.class)
public class ProjectViewTest {

    /** Opens the project from the home list, as a visitor taps it. */
    static ProjectDetailSupporterActivity fromHome(String title) {
        // The home list fills asynchronously, so the wait below must come first; tapping before
        // the title appears would find no row to tap.
        MainActivity main = Browse.home();
        waitFor("the home list", () -> HomeTest.titles(HomeTest.list(main)).contains(title));
        Browse.tapRow(HomeTest.list(main), title);
        // follow picks up the screen that the tap started from main, so the page returned is the
        // one the visitor actually opened.
        ProjectDetailSupporterActivity page = follow(main, ProjectDetailSupporterActivity.class);
        // The page is returned only once its texts include "About " plus the title, that is, once
        // the project has loaded and been drawn.
        waitFor("the project", () -> texts(page).contains("About " + title));
        return page;
    }

    /** Opens the project as a message or the feed does: its id only. */
    static ProjectDetailSupporterActivity byId(int id) {
        Browse.home();
        // Only the "id" extra is set, so the screen has to fetch every other field of the project
        // itself.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailSupporterActivity.class).putExtra("id", id);
        ProjectDetailSupporterActivity page = open(ProjectDetailSupporterActivity.class, i);
        // The wait accepts either outcome: a set myProject means the fetch succeeded, and
        // isFinishing covers an id the server rejects, which unknownProjectClosesScreen depends
        // on.
        waitFor("the project", () -> page.myProject != null || page.isFinishing());
        return page;
    }

    /**
     * A negative share drags the content leftwards, toward the next, higher-indexed page.
     */
    static void swipeLeft(ViewPager pager) {
        swipe(pager, -0.6f);
    }

    static void swipe(ViewPager pager, float share) {
        // Begin, move and end make up one drag of width × share pixels; for example, a 480 px wide
        // pager with share -0.6 is dragged 288 px to the left, and a positive share drags toward
        // the previous page.
        pager.beginFakeDrag();
        pager.fakeDragBy(pager.getWidth() * share);
        pager.endFakeDrag();
        // settle lets the scroll finish, so getCurrentItem and the shown project reflect the page
        // the drag ended on.
        Browse.settle(pager);
    }

    /** J09: a swipe at the end of the pager loads the next projects of the list; the next one shows. */
    @Test
    public void swipeShowsNextProject() {
        // tick() separates the two publish times, so "View newer kite" comes first and its older
        // neighbour lies to its right.
        Browse.Person owner = Browse.person("13100002001");
        Browse.project(owner, "View older kite");
        Browse.tick();
        Browse.project(owner, "View newer kite");
        ProjectDetailSupporterActivity page = fromHome("View newer kite");
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        // The first swipe at the end of a one-page pager cannot move; it only triggers the load.
        // Only after the wait does the second swipe reach index 1.
        swipeLeft(pager);
        waitFor("the projects to the right", () -> pager.getAdapter().getCount() > 1);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(page).contains("About View older kite"));
        assertEquals("View older kite", page.myProject.getTitle());
    }

    /** Back at the first page a swipe loads the newer projects on the left; the page stays put. */
    @Test
    public void swipeBackLoadsNewerProjects() {
        Browse.Person owner = Browse.person("13100002009");
        // Lane 0 is the oldest and lane 2 the newest, so opening lane 1 starts the pager on the
        // middle project with neighbours on both sides.
        for (int i = 0; i < 3; i++) {
            Browse.project(owner, "View lane " + i);
            Browse.tick();
        }
        ProjectDetailSupporterActivity page = fromHome("View lane 1");
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        swipeLeft(pager);
        waitFor("the projects to the right", () -> pager.getAdapter().getCount() > 1);
        // The count is taken before swiping right, so the wait can tell when newer projects have
        // been inserted on the left.
        int before = pager.getAdapter().getCount();
        swipe(pager, 0.6f);
        waitFor("the projects to the left", () -> pager.getAdapter().getCount() > before);
        // Even after the insertion shifts indexes, the shown project is still lane 1; only the
        // next right swipe moves to lane 2.
        assertEquals("View lane 1", page.myProject.getTitle());
        swipe(pager, 0.6f);
        assertEquals("View lane 2", page.myProject.getTitle());
        assertTrue(texts(page).contains("About View lane 2"));
    }

    /** Swiping through a list skips the visitor's own projects. */
    @Test
    public void swipeSkipsOwnProjects() {
        Browse.Person owner = Browse.person("13100002010");
        Browse.Person me = Browse.person("13100002011");
        Browse.project(owner, "View far");
        Browse.tick();
        // The visitor's own project sits between the owner's two projects, so a swipe from "View
        // near" would reach it first if it were not skipped.
        Browse.project(me, "View mine");
        Browse.tick();
        Browse.project(owner, "View near");
        MainActivity main = Browse.home();
        // The visitor logs in before the tap, so the project screen knows which projects are the
        // visitor's own.
        login(me.phone);
        waitFor("the home list", () -> HomeTest.titles(HomeTest.list(main)).contains("View near"));
        Browse.tapRow(HomeTest.list(main), "View near");
        ProjectDetailSupporterActivity page = follow(main, ProjectDetailSupporterActivity.class);
        waitFor("the project", () -> page.myProject != null);
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        swipeLeft(pager);
        waitFor("the projects to the right", () -> pager.getAdapter().getCount() > 1);
        swipeLeft(pager);
        assertEquals("View far", page.myProject.getTitle());
    }

    /** After a swipe, the menu's comment goes to the project on screen. */
    @Test
    public void commentAfterSwipeGoesToShownProject() {
        Browse.Person owner = Browse.person("13100002007");
        // ids[i] holds the server id of "View row i", so each comment thread can be checked per
        // project.
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = Browse.project(owner, "View row " + i);
            Browse.tick();
        }
        ProjectDetailSupporterActivity page = fromHome("View row 2");
        // Login happens after the page is open, so the comment action runs for a signed-in visitor
        // without reopening the screen.
        login("13100002008");
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        swipeLeft(pager);
        // More than two pages means at least three, so the swipe toward row 1 lands on a page that
        // has already loaded.
        waitFor("the projects to the right", () -> pager.getAdapter().getCount() > 2);
        swipeLeft(pager);
        assertEquals("View row 1", page.myProject.getTitle());
        // right_img opens the menu dialog, and its layout_comment entry opens the comment popup.
        page.findViewById(R.id.right_img).performClick();
        latestDialog().findViewById(R.id.layout_comment).performClick();
        CommentTest.sendInPopup("On row one");
        // Row 1's thread must receive the comment; row 0's thread is checked and must not contain
        // it.
        waitFor("the comment", () -> CommentTest.threadText(ids[1]).contains("On row one"));
        assertFalse(CommentTest.threadText(ids[0]).contains("On row one"));
    }

    /** A picture opens full screen; a long press saves it; a tap goes back to it in the project. */
    @Test
    public void pictureOpensFullScreenAndSaves() {
        // The project gets a thumb URL served by the test server, with size parameters in its
        // query.
        Browse.project(Browse.person("13100002002"), "View picture",
                "thumb[]", server().baseUrl() + "static/second.png?w=750&h=300");
        ProjectDetailSupporterActivity page = fromHome("View picture");
        page.findViewById(R.id.image_item).performClick();
        // The tap starts ImageActivity for a result, and the intent carries the project's whole
        // thumb list as "srcList".
        ShadowActivity.IntentForResult ask = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ImageActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(page.myProject.getThumbs(), ask.intent.getStringArrayListExtra("srcList"));
        // The viewer is opened with the same intent, so its result can later be handed back to
        // page.
        ImageActivity full = open(ImageActivity.class, ask.intent);
        ViewPager pictures = (ViewPager) full.findViewById(R.id.image_view_pager);
        swipeLeft(pictures);
        View img = null;
        // The pager's children include neighbouring pages, so the picture is found by its tag,
        // which must equal the second thumb URL, rather than by its position.
        for (int i = 0; i < pictures.getChildCount(); i++) {
            if (page.myProject.getThumbs().get(1).equals(pictures.getChildAt(i).getTag())) {
                img = pictures.getChildAt(i).findViewById(R.id.image_item);
            }
        }
        ImageView shown = (ImageView) img;
        // The picture view takes a long press only once its picture has arrived.
        waitFor("the picture", () -> shown.getDrawable() != null);
        // A 700 ms press counts as a long press; the 0 ms press further down is a plain tap.
        Browse.press(img, 700);
        // The save entry in the long-press dialog is found by its label.
        click(latestDialog().getWindow().getDecorView(), "保存图片");
        // Volley's image loader hands over its answers in batches, 100 ms apart.
        waitFor("the saved picture", () -> {
            pass(100);
            return "图片已保存到相册".equals(ShadowToast.getTextOfLatestToast());
        });
        // Saved files are matched by the "Jalrelix" + digits + ".jpg" name pattern in the save
        // folder, then deleted so they do not stay there for later runs.
        File[] saved = new File(ConstantString.SAVE_REAL_PATH).listFiles((d, n) -> n.matches("Jalrelix\\d+\\.jpg"));
        assertTrue(saved != null && saved.length > 0);
        for (File f : saved) {
            f.delete();
        }
        // A tap on the picture closes the full-screen viewer.
        Browse.press(img, 0);
        assertTrue(full.isFinishing());
        // receiveResult hands the viewer's result code and data to page, as a return from the
        // viewer would; the project pager should then sit on the picture that was viewed.
        shadowOf(page).receiveResult(ask.intent, shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
        // The project's pictures loop: page 0 repeats the last one, so picture 1 is page 2.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.viewpager).findViewById(R.id.view_pager)).getCurrentItem());
    }

    /** The voice clip shows its length, plays on a tap (the icon moves on) and stops on a second tap. */
    @Test
    public void voiceClipPlaysAndStops() {
        // The project's "sound" field points at voice.aac, which the screen loads and measures.
        Browse.project(Browse.person("13100002003"), "View voice", "sound", "voice.aac");
        ProjectDetailSupporterActivity page = fromHome("View voice");
        TextView length = (TextView) page.findViewById(R.id.audio_text);
        // The length text appears only after the clip has been read, so it is awaited rather than
        // read at once.
        waitFor("the clip's length", () -> "3 ''".equals(length.getText().toString()));
        ImageView icon = (ImageView) page.findViewById(R.id.audio_img);
        page.findViewById(R.id.audio_layout).performClick();
        // After 1.1 s of playback the icon has advanced to ico_play2. The second tap stops
        // playback and shows ico_play3, and a further 1.1 s leaves it unchanged, which shows the
        // animation has stopped.
        pass(1100);
        assertEquals(R.mipmap.ico_play2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        page.findViewById(R.id.audio_layout).performClick();
        assertEquals(R.mipmap.ico_play3, shadowOf(icon.getDrawable()).getCreatedFromResId());
        pass(1100);
        assertEquals(R.mipmap.ico_play3, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The menu shares to WeChat, copies the link and opens the publisher's page. */
    @Test
    public void menuSharesCopiesAndOpensPublisher() {
        Browse.Person owner = Browse.person("13100002004");
        Browse.project(owner, "View menu");
        ProjectDetailSupporterActivity page = fromHome("View menu");
        page.findViewById(R.id.right_img).performClick();
        latestDialog().findViewById(R.id.tv_share_wechat).performClick();
        // peek leaves the WeChat intent queued so the wait can poll it; the getNextStartedActivity
        // below consumes it, so the later check reads the publisher-page intent.
        waitFor("WeChat", () -> {
            Intent i = shadowOf(page).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().endsWith(".wxapi.WXEntryActivity");
        });
        shadowOf(page).getNextStartedActivity();
        page.findViewById(R.id.right_img).performClick();
        latestDialog().findViewById(R.id.layout_copy_link).performClick();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link must put the project's share_url on the clipboard.
        assertEquals(page.myProject.getShare_url(), String.valueOf(clip.getText()));
        page.findViewById(R.id.right_img).performClick();
        latestDialog().findViewById(R.id.layout_contact_link).performClick();
        Intent person = shadowOf(page).getNextStartedActivity();
        assertEquals(PersonalHomepageActivity.class.getName(), person.getComponent().getClassName());
        // A missing "uid" extra would read as the default 0 and fail against the owner's uid.
        assertEquals(owner.uid, person.getIntExtra("uid", 0));
    }

    /** A deleted project the visitor never supported shows only the deletion notice and reason. */
    @Test
    public void deletedProjectShowsNotice() {
        Browse.Person owner = Browse.person("13100002005");
        int id = Browse.project(owner, "View deleted");
        // The owner deletes the project through the API, giving a reason and extra text; the
        // visitor never supported it.
        Browse.api(owner, "user/deleteProject", "project_id", "" + id, "reason_id", "3", "extra", "Got help elsewhere");
        ProjectDetailSupporterActivity page = byId(id);
        assertEquals(View.VISIBLE, page.findViewById(R.id.delete_layout).getVisibility());
        assertTrue(texts(page).contains("Got help elsewhere"));
        // The middle button is disabled for a deleted project, so the visitor cannot support it.
        assertFalse(page.findViewById(R.id.middle_button).isEnabled());
    }

    /** A finished project's button says so and opens the success explanation. */
    @Test
    public void finishedProjectOpensExplanation() {
        Browse.Person owner = Browse.person("13100002006");
        int id = Browse.project(owner, "View finished");
        // The owner finishes the project, so the button should show the success label.
        Browse.api(owner, "manage/finishProject", "project_id", "" + id);
        ProjectDetailSupporterActivity page = byId(id);
        waitFor("the button", () -> texts(page).contains("众筹成功"));
        page.findViewById(R.id.middle_button).performClick();
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The explanation page is the server's web root plus "misc/projectSuccess".
        assertEquals(server().webUrl() + "misc/projectSuccess", web.getStringExtra("url"));
    }

    /** A project the server does not know closes the screen with the server's message. */
    @Test
    public void unknownProjectClosesScreen() {
        // byId returns once the screen is finishing; the toast is awaited separately because it
        // can appear after that.
        ProjectDetailSupporterActivity page = byId(987654);
        assertTrue(page.isFinishing());
        waitFor("the server's message", () -> "项目不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
