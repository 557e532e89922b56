/*
 * Checks owner-side rules on a project. A delete needs a reason, with free text for the last
 * choice, and a deleted project shows that reason. An ended project refuses to end again, and
 * comments load ten at a time. Server state is read back through view to confirm what the screens
 * sent.
 */
package com.jalrelix.android.publish;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.publish.PublishSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The owner's view by the project's state, the delete reason rules, and the comment pages. */
@RunWith(RobolectricTestRunner.class)
public class OwnerRulesTest {

    @Test
    public void deleteNeedsReasonAndOtherSendsText() {
        Account me = appUser("13300000091");
        int id = project(me, "t-publish 删除原因");
        DelProjectActivity del = show(DelProjectActivity.class, new Intent().putExtra("id", id));
        // The reasons load from the server, so a known one is waited on before any click.
        waitFor("the reasons", () -> texts(del).contains("不再需要帮助"));
        del.findViewById(R.id.btn_delete).performClick();
        assertEquals("请选择删除原因", toast());
        assertFalse(del.isFinishing());
        // The refused delete leaves is_del at 0 on the server.
        assertEquals(0, view(me, id).get("is_del").getAsInt());

        ListView reasons = (ListView) del.findViewById(R.id.card_list);
        // The last row is the reason that takes typed text, and picking it shows the input.
        int other = reasons.getCount() - 1;
        reasons.performItemClick(reasons.getChildAt(other), other, reasons.getItemIdAtPosition(other));
        assertEquals(View.VISIBLE, del.findViewById(R.id.reason_input_layout).getVisibility());
        ((EditText) del.findViewById(R.id.reason_input)).setText("家里人不同意");
        del.findViewById(R.id.btn_delete).performClick();
        waitFor("the delete", del::isFinishing);
        // The typed text is stored as delete_desc in the project's extra.
        assertEquals("家里人不同意", view(me, id).getAsJsonObject("extra").get("delete_desc").getAsString());
    }

    @Test
    public void deletedProjectShowsItsReason() {
        Account me = appUser("13300000092");
        int id = project(me, "t-publish 已删除");
        // Deletes through the server with reason 0 and extra text, which the owner's view then
        // shows in its dialog.
        ok(me, "user/deleteProject", "project_id", String.valueOf(id), "reason_id", "0", "extra", "搬家了");
        ProjectDetailSponsorActivity s = OwnerTest.ownView(id, "t-publish 已删除");
        assertTrue(texts(s).contains("已删除"));
        s.findViewById(R.id.right_img).performClick();
        idle();
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("搬家了"));
    }

    @Test
    public void endedProjectCannotEndAgain() {
        Account me = appUser("13300000093");
        int id = project(me, "t-publish 已结束");
        // The project is ended through the server before the owner's menu tries to end it again.
        ok(me, "manage/finishProject", "project_id", String.valueOf(id));
        ProjectDetailSponsorActivity s = OwnerTest.ownView(id, "t-publish 已结束");
        OwnerTest.menu(s, R.id.layout_advance_end);
        assertEquals("项目已结束，不能再支持", toast());
    }

    @Test
    public void commentsLoadMoreAppendsTheNextPage() {
        Account me = appUser("13300000094");
        int id = project(me, "t-publish 评论多");
        Account fan = signIn("13300000095");
        // Twelve comments make two pages: ten at first, then two more after loading.
        for (int i = 1; i <= 12; i++) {
            ok(fan, "project/comment", "target", String.valueOf(id), "level", "0", "comment", "加油" + i);
        }
        ProjectDetailSponsorActivity s = OwnerTest.ownView(id, "t-publish 评论多");
        ListView list = (ListView) s.findViewById(R.id.listView);
        // This class's own rows, which counts data rows only, takes precedence over any statically
        // imported rows.
        assertEquals(10, rows(list));
        ListAdapter a = list.getAdapter();
        // The last adapter item is built and clicked to ask for the next page.
        a.getView(a.getCount() - 1, null, list).performClick();
        waitFor("the next page", () -> rows(list) == 12);
        // With the load row at count - 1, count - 2 is the last comment, 加油1, so the oldest
        // comment comes last.
        assertEquals("加油1", ((com.jalrelix.android.bean.pull.Comment) a.getItem(a.getCount() - 2)).getComment());
    }

    /**
     * The adapter count of a list with headers or footers includes them, so they are subtracted:
     * with no header and one footer, 13 - 0 - 1 = 12.
     */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
