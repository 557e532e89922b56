/*
 * Checks how the payment screen reacts to each payment answer set through AlipayAnswer.set and
 * WeChatPayAnswer.set. The @After hook resets both so one test's answer cannot carry into the
 * next. pay builds the same 12-yuan free-amount order for every test. For WeChat it also follows
 * the started WXPayEntryActivity so that its result reaches the payment screen. The server's total
 * is then checked only where a payment notice is sent.
 */
package com.jalrelix.android.support;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.support.SupportSetup.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import com.alipay.sdk.app.AlipayAnswer;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.SupportProjectActivity;
import com.jalrelix.android.fragment.home.activity.SupportShareActivity;
import com.jalrelix.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WeChatPayAnswer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How SupportProjectActivity takes each answer of Alipay (PayResult status) and WeChat Pay (PayResultEvent). */
@RunWith(RobolectricTestRunner.class)
public class PayAnswerTest {

    @After
    public void unpaidAgain() {
        AlipayAnswer.reset();
        WeChatPayAnswer.reset();
    }

    /** Free amount of 12 yuan on a new project, by Alipay (the first-visit default) or WeChat Pay. */
    private static SupportProjectActivity pay(int project, boolean weChat) {
        login(account().phone);
        if (weChat) {
            // Stores an earlier support in preferences (method and supportfirst 1) so that the
            // screen opens as for a returning supporter before WeChat is picked.
            returningSupporter("alipay");
        }
        // Balance 0: toFreePayment returns only once the balance row reads 0, so no tap comes
        // before the screen is loaded.
        SupportProjectActivity pay = toFreePayment(project, 0);
        if (weChat) {
            pay.findViewById(R.id.select_paymethod).performClick();
            pay.findViewById(R.id.rl_wechat).performClick();
        }
        ((EditText) pay.findViewById(R.id.et_money)).setText("12");
        pay.findViewById(R.id.btn_support).performClick();
        if (weChat) {
            // The WeChat answer arrives through WXPayEntryActivity, so the test waits until it is
            // started and then runs it.
            waitStarted(pay, WXPayEntryActivity.class);
            follow(pay, WXPayEntryActivity.class);
        }
        return pay;
    }

    @Test
    public void alipayPaidGoesToTheShareScreenAndTheServerCountsItOnItsNotice() {
        begin();
        int project = project(account(), "支付宝已付");
        AlipayAnswer.set("9000");
        SupportProjectActivity pay = pay(project, false);
        waitStarted(pay, SupportShareActivity.class);

        // The app's success alone does not move the total. It stays 0 until the server gets the
        // notice for the last order, then reads 12.
        assertEquals(0, view(project).get("total_money").getAsInt());
        assertTrue(server().paymentNotice(server().lastOrderNo()));
        assertEquals(12, view(project).get("total_money").getAsInt());
        assertTrue(texts(follow(pay, SupportShareActivity.class)).toString().contains("12"));
    }

    @Test
    public void alipayBeingConfirmedSaysSoAndStays() {
        begin();
        // With this status the screen shows the confirm tip but neither opens the share screen nor
        // finishes.
        AlipayAnswer.set("8000");
        SupportProjectActivity pay = pay(project(account(), "支付宝待确认"), false);
        waitToast(pay, R.string.pay_confirm);
        assertFalse(started(pay, SupportShareActivity.class));
        assertFalse(pay.isFinishing());
    }

    @Test
    public void weChatPaidGoesToTheShareScreen() {
        begin();
        WeChatPayAnswer.set(0);
        int project = project(account(), "微信已付");
        SupportProjectActivity pay = pay(project, true);
        waitStarted(pay, SupportShareActivity.class);
        // Unlike the pending Alipay case, a paid WeChat answer also finishes the payment screen.
        assertTrue(pay.isFinishing());

        SupportShareActivity share = follow(pay, SupportShareActivity.class);
        // The skip button opens the project page with share false.
        share.findViewById(R.id.support_share_pass).performClick();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(share).getNextStartedActivity();
        assertEquals(project, next.getIntExtra("id", 0));
        assertFalse(next.getBooleanExtra("share", false));
    }

    @Test
    public void weChatFailureSaysPaymentFailed() {
        begin();
        // With this answer the screen shows the fail tip and starts no share screen.
        WeChatPayAnswer.set(-1);
        SupportProjectActivity pay = pay(project(account(), "微信失败"), true);
        waitToast(pay, R.string.pay_fail);
        assertFalse(started(pay, SupportShareActivity.class));
    }
}
