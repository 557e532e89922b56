/*
 * Follows a support from the project's page to the share screen for three cases: a balance
 * payment, an unpaid Alipay answer and an unpaid WeChat answer. Users, projects, rewards and
 * balances are set up through the SupportSetup API helpers. toPayment and toFreePayment return
 * only once the payment screen shows the expected balance. The unpaid cases compare the server's
 * last order number before and after the tap to prove an order was made. Then they check that the
 * project's totals stayed unchanged.
 */
package com.jalrelix.android.support;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.support.SupportSetup.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.fragment.home.activity.SupportProjectActivity;
import com.jalrelix.android.fragment.home.activity.SupportShareActivity;
import com.jalrelix.android.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J13: support a project from its page, through the reward choice and the payment, to the share screen. */
@RunWith(RobolectricTestRunner.class)
public class SupportProjectTest {

    @Test
    public void balancePaysTheRewardAndShowsTheShareScreen() {
        begin();
        Account owner = account();
        int project = project(owner, "余额支持" + owner.phone);
        payoff(owner, project, 50, 0, false, "手写感谢信一封");
        Account me = account();
        login(me.phone);
        // fund leaves 80 through a refunded support, so after the 50 reward is paid the balance
        // reads 30.
        fund(me, 80);

        SupportProjectActivity pay = toPayment(project, "手写感谢信一封", 80);
        // Balance is chosen explicitly, and name and contact are filled because this reward's form
        // asks for them.
        pay.findViewById(R.id.rl_balance).performClick();
        ((EditText) pay.findViewById(R.id.nameEdit)).setText("张三");
        ((EditText) pay.findViewById(R.id.contactEdit)).setText(me.phone);
        pay.findViewById(R.id.btn_support).performClick();
        waitStarted(pay, SupportShareActivity.class);

        SupportShareActivity share = follow(pay, SupportShareActivity.class);
        assertTrue(texts(share).toString(),
                texts(share).contains(share.getString(R.string.support_success_money) + 50));
        assertEquals(30, balance(me));
        assertEquals(50, view(project).get("total_money").getAsInt());

        // The share button opens the visitor page with share true, while the skip button in
        // PayAnswerTest gives false.
        share.findViewById(R.id.support_share_layout).performClick();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(ProjectDetailSupporterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(project, next.getIntExtra("id", 0));
        assertTrue(next.getBooleanExtra("share", false));
    }

    @Test
    public void anUnpaidAlipayAnswerLeavesTheOrderUnpaid() {
        begin();
        Account owner = account();
        int project = project(owner, "支付宝未付" + owner.phone);
        payoff(owner, project, 20, 0, false, "电子明信片");
        login(account().phone);

        SupportProjectActivity pay = toPayment(project, "电子明信片", 0);
        ((EditText) pay.findViewById(R.id.nameEdit)).setText("李四");
        ((EditText) pay.findViewById(R.id.contactEdit)).setText("13900000000");
        // Read before the tap so that a different number afterwards proves the order reached the
        // server.
        String before = server().lastOrderNo();
        pay.findViewById(R.id.btn_support).performClick();
        // No Alipay answer is set in this class, and the screen shows the cancel tip.
        waitToast(pay, R.string.pay_cancel);

        assertNotEquals(before, server().lastOrderNo());
        assertFalse(started(pay, SupportShareActivity.class));
        // support_count stays 0 because no payment notice is sent for the new order.
        assertEquals(0, view(project).get("support_count").getAsInt());
    }

    @Test
    public void anUnpaidWeChatAnswerLeavesTheOrderUnpaid() {
        begin();
        int project = project(account(), "微信未付");
        login(account().phone);
        // Stores account as the last method and marks a returning supporter before the method
        // chooser is used to pick WeChat.
        returningSupporter("account");

        SupportProjectActivity pay = toFreePayment(project, 0);
        pay.findViewById(R.id.select_paymethod).performClick();
        pay.findViewById(R.id.rl_wechat).performClick();
        ((EditText) pay.findViewById(R.id.et_money)).setText("15");
        String before = server().lastOrderNo();
        pay.findViewById(R.id.btn_support).performClick();
        waitStarted(pay, WXPayEntryActivity.class);
        follow(pay, WXPayEntryActivity.class);
        waitToast(pay, R.string.pay_cancel);

        assertNotEquals(before, server().lastOrderNo());
        assertFalse(started(pay, SupportShareActivity.class));
        // The 15 yuan is not counted because the order stays unpaid.
        assertEquals(0, view(project).get("total_money").getAsInt());
    }
}
