package com.jalrelix.android.support;

import static com.jalrelix.android.AppDriver.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrelix.android.AppDriver;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.PayOffSelectActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.fragment.home.activity.SupportProjectActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * This area's test helpers: users and projects made through the server's HTTP API as the app's calls
 * would, and the clicks from a project's page to its payment screen.
 */
final class SupportSetup {

    private static final AtomicInteger NEXT_PHONE = new AtomicInteger(1);

    private SupportSetup() {
    }

    /** A new user signed in through the API (the app itself is not logged in by this), with a phone number of this area's range. */
    static Account account() {
        return signIn(String.format("132000%05d", NEXT_PHONE.getAndIncrement()));
    }

    /** A running project of the owner (target 1000 yuan, 30 days). */
    static int project(Account owner, String title) {
        return ok(owner, "project/save", "title", title, "description", title + " 的说明",
                "targetMoney", "1000", "targetDay", "30").getAsJsonObject().get("project_id").getAsInt();
    }

    /** A reward of the project (total 0 = unlimited), as the sponsor's "add reward" saves it. */
    static int payoff(Account owner, int projectId, int money, int total, boolean express, String desc) {
        return ok(owner, "project/savePayoff", "project_id", "" + projectId, "money", "" + money,
                "desc", desc, "total", "" + total, "end_date", "10", "is_express", express ? "1" : "0")
                .getAsJsonObject().get("project_payoff_id").getAsInt();
    }

    /** A paid support by an Alipay order and the provider's notice; returns the order number. */
    static String paidSupport(Account supporter, int projectId, int money, int payoffId) {
        ok(supporter, "project/support", "id", "" + projectId, "money", "" + money, "type", "alipay",
                "project_payoff_id", "" + payoffId, "contact_name", "收件人", "contact", supporter.phone,
                "address", "某路1号");
        String no = AppDriver.server().lastOrderNo();
        if (!AppDriver.server().paymentNotice(no)) throw new AssertionError("order " + no + " not paid");
        return no;
    }

    /** Gives the user a balance: a paid support of someone's project that its owner then deletes (refund). */
    static void fund(Account user, int money) {
        Account other = account();
        int p = project(other, "退款来源" + other.phone);
        paidSupport(user, p, money, 0);
        ok(other, "user/deleteProject", "project_id", "" + p, "reason_id", "1");
    }

    static int balance(Account a) {
        return ok(a, "auth/refreshUser").getAsJsonObject().get("money").getAsInt();
    }

    // ---- the app ----

    /** The visitor's page of the project (as lists open it), loaded. */
    static Activity projectPage(int projectId) {
        ProjectDetailSupporterActivity detail = open(ProjectDetailSupporterActivity.class,
                new Intent().putExtra("id", projectId));
        waitFor("the project", () -> texts(detail).contains(detail.getString(R.string.support_he)));
        return detail;
    }

    /** Opens the visitor's page of the project and taps its support button. */
    static Activity tapSupport(int projectId) {
        Activity detail = projectPage(projectId);
        detail.findViewById(R.id.middle_button).performClick();
        return detail;
    }

    /** The reward choice of a project with rewards. */
    static PayOffSelectActivity rewardChoice(int projectId) {
        return follow(tapSupport(projectId), PayOffSelectActivity.class);
    }

    /** Picks the reward row showing rewardText, taps Next; waits for the payment screen to show the balance. */
    static SupportProjectActivity toPayment(int projectId, String rewardText, int balance) {
        PayOffSelectActivity select = rewardChoice(projectId);
        pick((ListView) select.findViewById(R.id.payoff_listview), rewardText);
        select.findViewById(R.id.rightText).performClick();
        return shown(follow(select, SupportProjectActivity.class), balance);
    }

    /** The payment screen of a project without rewards (free amount). */
    static SupportProjectActivity toFreePayment(int projectId, int balance) {
        return shown(follow(tapSupport(projectId), SupportProjectActivity.class), balance);
    }

    private static SupportProjectActivity shown(SupportProjectActivity pay, int balance) {
        // the payment rows lie below the fold: read the view, not what the first screen shows
        TextView row = (TextView) pay.findViewById(R.id.tv_balance);
        String expected = String.format(pay.getString(R.string.support_money), balance);
        waitFor("the balance", () -> expected.equals(row.getText().toString()));
        return pay;
    }

    /** What an earlier successful support left in the app: the method and "not the first time". */
    static void returningSupporter(String lastMethod) {
        RuntimeEnvironment.getApplication().getSharedPreferences("selpayway", 0).edit()
                .putString("type", lastMethod).putInt("supportfirst", 1).commit();
    }

    /** Taps the "more" footer at the list's end, as a user asks for the next page. */
    static void loadMore(ListView list) {
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        idle();
    }

    /** Taps the text as a finger would: the touch goes to the nearest view that listens to clicks. */
    static void tap(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) throw new AssertionError("nothing to tap shows \"" + text + "\" in " + texts(root));
        v.performClick();
        idle();
    }

    static boolean started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(type.getName());
    }

    static void waitStarted(Activity from, Class<?> type) {
        waitFor(type.getSimpleName(), () -> started(from, type));
    }

    static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    static void waitToast(Activity a, int text) {
        String t = a.getString(text);
        waitFor(t, () -> t.equals(toast()));
    }

    static JsonObject view(int projectId) {
        return ok(null, "project/view", "project_id", "" + projectId).getAsJsonObject();
    }
}
