/*
 * Checks the payment screen's own rules. refused taps support and asserts one new toast and an
 * unchanged last order number, which proves that a refused tap never sent an order. It returns the
 * tip for comparison with the expected resource. type fills one EditText by id. The last test
 * instead lets the order go out and checks that the server's refusal text is shown and the total
 * stays 0.
 */
package com.jalrelix.android.support;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.support.SupportSetup.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.SupportProjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SupportProjectActivity's checks before it sends an order, its form per reward, and a server refusal. */
@RunWith(RobolectricTestRunner.class)
public class SupportRulesTest {

    /** Taps "support now" and returns the tip it shows; no order may have been sent. */
    private static String refused(SupportProjectActivity pay) {
        String before = server().lastOrderNo();
        // Both values are read before the tap so that the asserts measure this tap alone.
        int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
        pay.findViewById(R.id.btn_support).performClick();
        idle();
        assertEquals(toasts + 1, org.robolectric.shadows.ShadowToast.shownToastCount());
        // An equal order number shows that no order was created on the server.
        assertEquals(before, server().lastOrderNo());
        return toast();
    }

    private static void type(SupportProjectActivity pay, int field, String text) {
        ((EditText) pay.findViewById(field)).setText(text);
    }

    @Test
    public void aFreeAmountMustBeGivenAndLieBetween1And50000() {
        begin();
        int project = project(account(), "自由金额");
        login(account().phone);
        SupportProjectActivity pay = toFreePayment(project, 0);

        // An empty field, 0 and 50001 are each refused with their own tip.
        assertEquals(pay.getString(R.string.supprot_money_null), refused(pay));
        type(pay, R.id.et_money, "0");
        assertEquals(pay.getString(R.string.support_min), refused(pay));
        type(pay, R.id.et_money, "50001");
        assertEquals(pay.getString(R.string.support_max), refused(pay));
    }

    @Test
    public void theBalanceMustCoverTheAmount() {
        begin();
        int project = project(account(), "余额不足");
        Account me = account();
        login(me.phone);
        // fund gives 10 and the amount asks 11, one more, and the balance stays 10 because nothing
        // was sent.
        fund(me, 10);
        SupportProjectActivity pay = toFreePayment(project, 10);
        pay.findViewById(R.id.rl_balance).performClick();
        type(pay, R.id.et_money, "11");
        assertEquals(pay.getString(R.string.balance_not_enough), refused(pay));
        assertEquals(10, balance(me));
    }

    @Test
    public void aRewardSentByPostAsksForNameContactAndAddress() {
        begin();
        Account owner = account();
        int project = project(owner, "快递回报");
        payoff(owner, project, 30, 0, true, "限量T恤一件");
        login(account().phone);
        SupportProjectActivity pay = toPayment(project, "限量T恤一件", 0);

        // A reward sent by post shows the address field. The checks then run name, contact,
        // address in that order, and each is reached only after the fields before it are filled.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.addressEdit).getVisibility());
        assertEquals(pay.getString(R.string.info_name), refused(pay));
        type(pay, R.id.nameEdit, "王五");
        assertEquals(pay.getString(R.string.info_contact), refused(pay));
        type(pay, R.id.contactEdit, "13900000001");
        assertEquals(pay.getString(R.string.info_address), refused(pay));
    }

    @Test
    public void noRewardMeansAFixedAmountWithoutTheContactForm() {
        begin();
        Account owner = account();
        int project = project(owner, "无需回报");
        payoff(owner, project, 30, 0, false, "明信片");
        login(account().phone);
        com.jalrelix.android.fragment.home.activity.PayOffSelectActivity select = rewardChoice(project);
        ((EditText) select.findViewById(R.id.et_money)).setText("7");
        select.findViewById(R.id.rightText).performClick();
        SupportProjectActivity pay = follow(select, SupportProjectActivity.class);

        // Without a reward, the contact form and the amount field are hidden and the button text
        // ends with the fixed 7 yuan.
        assertEquals(View.GONE, pay.findViewById(R.id.user_info_input_layout).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.support_money).getVisibility());
        assertTrue(((TextView) pay.findViewById(R.id.btn_support)).getText().toString().endsWith("（7元）"));
    }

    @Test
    public void theServersRefusalIsShown() {
        begin();
        Account owner = account();
        int project = project(owner, "提前结束");
        login(account().phone);
        SupportProjectActivity pay = toFreePayment(project, 0);
        // The project is finished only after the payment screen has loaded, so the app's own
        // checks pass and only the server refuses.
        ok(owner, "manage/finishProject", "project_id", "" + project);
        type(pay, R.id.et_money, "5");
        pay.findViewById(R.id.btn_support).performClick();
        waitFor("the refusal", () -> "项目已结束，不能支持".equals(toast()));
        // The total stays 0 after the refusal.
        assertEquals(0, view(project).get("total_money").getAsInt());
    }
}
