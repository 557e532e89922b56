/*
 * Drives a visitor's confirm and challenge flows on someone else's project. The list helper opens
 * the project's confirm page and follows one of its page calls to a list screen, from which the
 * submit form is reached. Each test fills the form, submits it, and checks the list it returns to.
 * The confirm test also checks that a second confirm is refused.
 */
package com.jalrelix.android.publish;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.publish.PublishSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.*;
import com.jalrelix.android.fragment.my.activity.SelectActivity;
import com.jalrelix.android.util.volley.RequestUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22: a visitor confirms or challenges someone else's project. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmChallengeTest {

    /** The project's confirm page, as its visitor's page opens it, and the list its page's control leads to. */
    static <T extends android.app.Activity> T list(int id, String call, Class<T> type) {
        // The url carries the same project id as the extra, so the page and the activity address
        // one project.
        ProjectDetailsConfirmActivity page = show(ProjectDetailsConfirmActivity.class, new Intent()
                .putExtra("project_id", id).putExtra("url", RequestUrl.VERIFY_SHOW + "?project_id=" + id));
        // The call name picks the list the page opens, toConfirmList or toChallengeList in these
        // tests.
        pageCall(page, call);
        return next(page, type);
    }

    @Test
    public void confirmOnceOnly() {
        appUser("13300000041");
        int id = project(signIn("13300000042"), "t-publish 请证实");
        ConfirmActivity confirms = list(id, "toConfirmList", ConfirmActivity.class);
        // Clicks the button found by its text anywhere in the window.
        click(confirms.getWindow().getDecorView(), "我来帮TA证实");
        // The form starts only after the button's check completes. Here started peeks without
        // taking the intent, so next can still follow it.
        waitFor("the check", () -> started(confirms) != null);
        SubmitConfirmActivity form = next(confirms, SubmitConfirmActivity.class);
        ((EditText) form.findViewById(R.id.editText_confirm_reason)).setText("我是他的同学，情况属实");
        form.findViewById(R.id.choose_relationship).performClick();
        SelectActivity relation = next(form, SelectActivity.class);
        ListView rows = (ListView) relation.findViewById(R.id.select_listView);
        // Row 2 of the relation list is the choice that then shows on the form as 同学.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        back(relation, form, true);
        assertTrue(texts(form).contains("同学"));
        ((EditText) form.findViewById(R.id.nameEdit)).setText("李雷");
        ((EditText) form.findViewById(R.id.cardEdit)).setText("110101199001011234");
        ((EditText) form.findViewById(R.id.mobileEdit)).setText("13300000041");
        form.findViewById(R.id.submit).performClick();
        waitFor("the confirmation", form::isFinishing);
        assertEquals("提交成功", toast());
        // A successful submit returns to a fresh confirm list that shows the new confirmation.
        ConfirmActivity again = next(form, ConfirmActivity.class);
        assertTrue(page(again).contains("证实：我是他的同学，情况属实"));

        click(again.getWindow().getDecorView(), "我来帮TA证实");
        // A second confirm by the same user is refused by a toast, and no form is started.
        waitFor("the check", () -> "你已经证实过该项目".equals(toast()));
        assertNull(started(again));
    }

    @Test
    public void challengeWithPhoto() {
        Account me = appUser("13300000043");
        // One photo is made available to the album before the form opens it.
        photos(1);
        int id = project(signIn("13300000044"), "t-publish 有疑问");
        ChallengeActivity challenges = list(id, "toChallengeList", ChallengeActivity.class);
        click(challenges.getWindow().getDecorView(), "我要举报");
        waitFor("the check", () -> started(challenges) != null);
        SubmitChallengeActivity form = next(challenges, SubmitChallengeActivity.class);
        form.findViewById(R.id.iv_launch_crowdfund_sphoto).performClick();
        pass(100);
        SelectPhotoActivity album = next(form, SelectPhotoActivity.class);
        ((GridView) album.findViewById(R.id.myGrid)).getChildAt(0).performClick();
        album.findViewById(R.id.rightText).performClick();
        back(album, form, false);
        ((EditText) form.findViewById(R.id.editText_reason)).setText("照片与描述不符");
        ((EditText) form.findViewById(R.id.nameEdit)).setText("韩梅梅");
        ((EditText) form.findViewById(R.id.cardEdit)).setText("110101199001011234");
        ((EditText) form.findViewById(R.id.mobileEdit)).setText("13300000043");
        form.findViewById(R.id.submit).performClick();
        waitFor("the challenge", form::isFinishing);
        assertEquals("提交成功", toast());
        assertTrue(page(next(form, ChallengeActivity.class)).contains("质疑：照片与描述不符"));
        // The server then marks the project as questioned for this visitor.
        assertEquals(1, view(me, id).get("has_questioned").getAsInt());
    }

    /**
     * Declared in this class, this started takes precedence over any statically imported method of
     * that name. peekNextStartedActivity leaves the intent queued for the next call.
     */
    static Intent started(android.app.Activity a) {
        return org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity();
    }
}
