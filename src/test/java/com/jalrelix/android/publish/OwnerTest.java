/*
 * Drives a project owner's detail screen through its menu under Robolectric. Each test starts with
 * appUser, creates its project through the server API and opens the screen with the project id.
 * Each menu action is checked twice: by what the app shows (a toast, a started screen, the
 * clipboard) and by reading the project again with view. Screen changes go through next and back,
 * so a started intent must still be queued when next looks for it.
 */
package com.jalrelix.android.publish;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.publish.PublishSupport.*;
import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.*;
import com.jalrelix.android.fragment.my.activity.BalanceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J18: the owner's view of a project and its menu. */
@RunWith(RobolectricTestRunner.class)
public class OwnerTest {

    /** The owner's project screen, opened as the home list opens it, loaded. */
    static ProjectDetailSponsorActivity ownView(int id, String title) {
        // Opens the screen from an intent that carries only the project id. The project's title
        // appearing in the screen's text is taken as the sign that its data has loaded.
        ProjectDetailSponsorActivity s = show(ProjectDetailSponsorActivity.class,
                new Intent().putExtra("id", id));
        waitFor("the project", () -> texts(s).contains(title));
        return s;
    }

    /**
     * Taps the top-right image, then the given row of the newest dialog, so the row id must belong
     * to the menu dialog that the tap opens.
     */
    static void menu(ProjectDetailSponsorActivity s, int item) {
        s.findViewById(R.id.right_img).performClick();
        latestDialog().findViewById(item).performClick();
        idle();
    }

    @Test
    public void modifyChangesTitleAndTextKeepsPicture() {
        Account me = appUser("13300000011");
        photos(1);
        int id = projectWithPicture(me, "t-publish 旧标题");
        ProjectDetailSponsorActivity s = ownView(id, "t-publish 旧标题");
        menu(s, R.id.layout_modify);
        // Polls with peek rather than started, because started would take the intent off the queue
        // and next on the following line would then find nothing.
        waitFor("the photos", () -> shadowStarted(s));
        LaunchCrowdfundingActivity edit = next(s, LaunchCrowdfundingActivity.class);
        EditText title = (EditText) edit.findViewById(R.id.et_desc_crowdfun);
        assertEquals("t-publish 旧标题", title.getText().toString());
        title.setText("t-publish 新标题");
        ((EditText) edit.findViewById(R.id.et_content_crowdfun)).setText("新的说明");
        edit.findViewById(R.id.rightText).performClick();
        waitFor("the save", edit::isFinishing);
        assertEquals("项目修改成功", toast());
        // started consumes queued intents up to the detail screen and fails if the editor never
        // started it, so saving must reopen the detail screen with the same id.
        assertEquals(id, started(edit, ProjectDetailSponsorActivity.class).getIntExtra("id", 0));
        assertEquals("t-publish 新标题", view(me, id).get("title").getAsString());
        assertEquals("新的说明", view(me, id).get("desc_edit").getAsString());
        // One thumb on the server means the edit kept the picture that projectWithPicture uploaded
        // while the title and text changed.
        assertEquals(1, view(me, id).getAsJsonArray("thumbs").size());
    }

    private static boolean shadowStarted(ProjectDetailSponsorActivity s) {
        Intent i = org.robolectric.Shadows.shadowOf(s).peekNextStartedActivity();
        return i != null && i.getComponent().getClassName().endsWith("LaunchCrowdfundingActivity");
    }

    @Test
    public void endEarlyThenWithdraw() {
        Account me = appUser("13300000012");
        int id = project(me, "t-publish 提前结束");
        ProjectDetailSponsorActivity s = ownView(id, "t-publish 提前结束");
        // While the project is still funding, withdrawing is refused with a toast and no screen
        // starts.
        menu(s, R.id.layout_withdraw);
        assertEquals("项目众筹中，结束后才能提现", toast());
        menu(s, R.id.layout_advance_end);
        click(latestDialog().getWindow().getDecorView(), "确认结束");
        // The screen counts as refreshed into its ended state once the progress-update text
        // appears.
        waitFor("the end", () -> texts(s).contains("更新进展"));
        assertEquals(2, view(me, id).get("status").getAsInt());
        menu(s, R.id.layout_withdraw);
        // After the early end the same menu row starts the balance screen; started throws an
        // AssertionError if it does not.
        started(s, BalanceActivity.class);
    }

    @Test
    public void deleteWithReason() {
        Account me = appUser("13300000013");
        int id = project(me, "t-publish 要删除");
        ProjectDetailSponsorActivity s = ownView(id, "t-publish 要删除");
        menu(s, R.id.layout_delete);
        DelProjectActivity del = next(s, DelProjectActivity.class);
        // The delete screen fills its reason list after it opens, so the list is read only once a
        // reason's text shows.
        waitFor("the reasons", () -> texts(del).contains("不再需要帮助"));
        ListView reasons = (ListView) del.findViewById(R.id.card_list);
        // Position 2 is the row expected to hold the reason checked on the server below.
        reasons.performItemClick(reasons.getChildAt(2), 2, reasons.getItemIdAtPosition(2));
        del.findViewById(R.id.btn_delete).performClick();
        waitFor("the delete", del::isFinishing);
        assertEquals("删除成功", toast());
        // Deleting also closes the owner's detail screen behind the delete screen.
        assertTrue(s.isFinishing());
        assertEquals(1, view(me, id).get("is_del").getAsInt());
        assertEquals("不再需要帮助", view(me, id).getAsJsonObject("extra").get("delete_reason").getAsString());
    }

    @Test
    public void addRewardAndCopyLink() {
        Account me = appUser("13300000014");
        int id = project(me, "t-publish 加回报");
        ProjectDetailSponsorActivity s = ownView(id, "t-publish 加回报");
        menu(s, R.id.layout_add_repay);
        RepaySettingActivity reward = next(s, RepaySettingActivity.class);
        ((EditText) reward.findViewById(R.id.et_need_money)).setText("100");
        ((EditText) reward.findViewById(R.id.editText_content)).setText("明信片一张");
        reward.findViewById(R.id.rightText).performClick();
        // Saving asks for confirmation in a dialog before the reward is sent.
        click(latestDialog().getWindow().getDecorView(), "保存");
        waitFor("the reward", reward::isFinishing);
        // With true, the reward screen's result is handed to the detail screen before that screen
        // restarts and resumes. The wait below then checks both the server count and the screen's
        // text.
        back(reward, s, true);
        waitFor("the reload", () -> view(me, id).get("payoff_cnt").getAsInt() == 1 && texts(s).contains("t-publish 加回报"));
        assertEquals("明信片一张", view(me, id).getAsJsonArray("payoff").get(0).getAsJsonObject().get("description").getAsString());

        menu(s, R.id.layout_copy_link);
        ClipboardManager clip = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold exactly the share_url the server gives for the project.
        assertEquals(view(me, id).get("share_url").getAsString(), clip.getText().toString());
        assertEquals("链接已复制", toast());
    }
}
