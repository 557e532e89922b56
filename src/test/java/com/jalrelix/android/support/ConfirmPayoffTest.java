/*
 * Checks an owner confirming a reward delivery from the supporters list, and cancelling the
 * confirmation sheet. supportersPage builds a project with one reward supported twice, at 6 and at
 * 7, opens the owner page and returns the list holding both rows. The static fields owner and
 * project keep that setup for status, which reads payoff_status from the server's support list. As
 * the asserts show, a supporter not yet confirmed stays at 2 and becomes 3 once confirmed.
 */
package com.jalrelix.android.support;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.support.SupportSetup.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: the owner confirms a supporter's reward delivery on the supporters page (SupportAdapter, project/commitPayoff). */
@RunWith(RobolectricTestRunner.class)
public class ConfirmPayoffTest {

    /**
     * Set by supportersPage and read by status, so each test must call supportersPage first.
     */
    private static Account owner;
    private static int project;

    /** A project whose two supporters chose a reward; the owner logged in on the supporters page. */
    private static ListView supportersPage(String title) {
        owner = account();
        project = project(owner, title);
        // payoff returns the reward's id; both supporters take that reward, so both rows offer a
        // confirm button.
        int reward = payoff(owner, project, 6, 0, false, "手工书签");
        paidSupport(account(), project, 6, reward);
        paidSupport(account(), project, 7, reward);
        login(owner.phone);
        Activity page = open(ProjectDetailSponsorActivity.class, new Intent().putExtra("id", project));
        // The support item can exist before it is shown, so the wait checks both.
        waitFor("the project", () -> page.findViewById(R.id.detail_support_item) != null
                && page.findViewById(R.id.detail_support_item).isShown());
        page.findViewById(R.id.detail_support_item).performClick();
        View root = page.getWindow().getDecorView();
        pass(400); // the list loads 350 ms after it opens
        waitFor("the supporters", () -> listWith(root, "￥6") != null && listWith(root, "￥7") != null);
        // The wait above found both amounts, so this list holds both rows.
        return listWith(root, "￥6");
    }

    /**
     * Looks only at the list's current children, the rows laid out on screen, and returns the
     * first one containing the amount. If none does, it fails and lists the texts it saw.
     */
    private static View row(ListView list, String money) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), money) != null) return list.getChildAt(i);
        }
        throw new AssertionError(money + " not in " + texts(list));
    }

    /**
     * Matches the server's money, formatted as the row shows it, against the amount, so the
     * amounts must be unique among supporters.
     */
    private static int status(String money) {
        for (com.google.gson.JsonElement e : ok(owner, "project/supportList", "project_id", "" + project)
                .getAsJsonObject().getAsJsonArray("list")) {
            if (("￥" + e.getAsJsonObject().get("money").getAsInt()).equals(money)) {
                return e.getAsJsonObject().get("payoff_status").getAsInt();
            }
        }
        throw new AssertionError(money);
    }

    @Test
    public void theOwnerConfirmsADelivery() {
        begin();
        ListView list = supportersPage("确认发放");
        row(list, "￥6").findViewById(R.id.confirm_button).performClick();
        Dialog sheet = latestDialog();
        click(sheet.getWindow().getDecorView(), list.getContext().getString(R.string.confirm_payoff));
        // The wait ends only when the row itself shows the delivered label.
        waitFor("the confirmation", () -> find(row(list, "￥6"), "已发放回报") != null);

        assertEquals(list.getContext().getString(R.string.exchage_status_suc), toast());
        assertEquals(3, status("￥6"));
        assertEquals(2, status("￥7"));
    }

    @Test
    public void cancellingTheSheetSendsNothingAndTheNextConfirmAsksNoMore() {
        begin();
        ListView list = supportersPage("取消发放");
        row(list, "￥6").findViewById(R.id.confirm_button).performClick();
        click(latestDialog().getWindow().getDecorView(), "取消");
        // After 500 ms the first supporter is still at 2, so cancelling sent nothing.
        pass(500);
        assertEquals(2, status("￥6"));

        Dialog sheet = latestDialog();
        row(list, "￥7").findViewById(R.id.confirm_button).performClick();
        waitFor("the confirmation", () -> status("￥7") == 3);
        // The sheet captured before the second confirm is still the latest dialog, so the second
        // confirm went through without opening a new sheet.
        assertSame(sheet, latestDialog());
        // The first supporter is still at 2, so only the second row was confirmed.
        assertEquals(2, status("￥6"));
    }
}
