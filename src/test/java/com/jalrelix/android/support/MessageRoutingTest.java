/*
 * Checks where each kind of message leads when tapped in the message tab. Targets include the
 * owner or visitor project pages, the reward status web page, the wallet and balance screens and
 * the certification pages; a new follower's message opens nothing. Each test sets up state through
 * the API so the server creates the messages. openMessages then logs in, opens the tab behind
 * layout_three and waits until the list shows the first message. tapMessage finds a message by
 * part of its text, taps its row and returns the next intent started from main. Because
 * openMessages sets main and list, it must run before tapMessage.
 */
package com.jalrelix.android.support;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.support.SupportSetup.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.fragment.home.activity.WalletWebViewActivity;
import com.jalrelix.android.fragment.home.activity.WebViewActivity;
import com.jalrelix.android.fragment.message.MessageFragment;
import com.jalrelix.android.fragment.my.activity.AuthenticationCompleteActivity;
import com.jalrelix.android.fragment.my.activity.AuthenticationStatusActivity;
import com.jalrelix.android.fragment.my.activity.BalanceActivity;
import com.jalrelix.android.util.SaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MessageTools: each message type, tapped in the message tab, opens its own target. */
@RunWith(RobolectricTestRunner.class)
public class MessageRoutingTest {

    private MainActivity main;
    private ListView list;

    /** My message whose text contains part. */
    private static JsonObject message(Account me, String part) {
        // Returns the first match in the server's order; an empty part matches any message, which
        // openMessages uses to take the first one.
        for (JsonElement e : ok(me, "pushinfo/list").getAsJsonObject().getAsJsonArray("list")) {
            if (e.getAsJsonObject().get("msg").getAsString().contains(part)) return e.getAsJsonObject();
        }
        throw new AssertionError("no message with " + part);
    }

    private void openMessages(Account me) {
        login(me.phone);
        main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.layout_three).performClick();
        View tab = tab(main, MessageFragment.class);
        String newest = message(me, "").get("msg").getAsString();
        // list is assigned inside the wait, so it holds the ListView that showed the message when
        // the wait ended.
        waitFor("the messages", () -> (list = listWith(tab, newest)) != null);
    }

    /** Taps the row of the message and returns what it started (null: nothing). */
    private Intent tapMessage(Account me, String part) {
        pick(list, message(me, part).get("msg").getAsString());
        // The shadow hands each started intent out once, so a tap sees only what it started
        // itself, and null when it started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> type, int id, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        // A missing "id" extra reads as 0, the same as an explicit 0.
        assertEquals(id, started.getIntExtra("id", 0));
    }

    @Test
    public void aProjectMessageOpensMyOwnerPageOrTheVisitorsPage() {
        begin();
        Account me = account(), other = account();
        int mine = project(me, "我的结束项目");
        int theirs = project(other, "他人的项目");
        // Supporting the other user's project before its update gives me an update message;
        // finishing my own project gives me an ended message.
        paidSupport(me, theirs, 5, 0);
        ok(other, "manage/newUpdate", "projectId", "" + theirs, "content", "第一批已寄出");
        ok(me, "manage/finishProject", "project_id", "" + mine);

        openMessages(me);
        assertOpens(ProjectDetailSponsorActivity.class, mine, tapMessage(me, "已结束"));
        assertOpens(ProjectDetailSupporterActivity.class, theirs, tapMessage(me, "新进展"));
    }

    @Test
    public void aDeliveredRewardOpensItsStatusPage() {
        begin();
        Account me = account(), owner = account();
        int project = project(owner, "发放回报");
        // paidSupport returns the order number, which must end the status page URL.
        String orderNo = paidSupport(me, project, 5, payoff(owner, project, 5, 0, false, "钥匙扣"));
        JsonObject support = ok(owner, "project/supportList", "project_id", "" + project)
                .getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
        // The owner confirms the only support, which sends me the delivered message.
        ok(owner, "project/commitPayoff", "trade_log_id", support.get("trade_log_id").getAsString());

        openMessages(me);
        Intent started = tapMessage(me, "已发放你的回报");
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").endsWith("project/showPayoff?id=" + orderNo));
        assertEquals(main.getString(R.string.my_payoff), started.getStringExtra("title"));
    }

    @Test
    public void moneyMessagesOpenTheWallet() {
        begin();
        Account me = account();
        int mine = project(me, "提现项目");
        paidSupport(account(), mine, 4, 0);
        ok(me, "manage/finishProject", "project_id", "" + mine);
        // Withdrawals of 4 from the finished project and of 1 from the balance (id 0, after
        // funding 3) share a message text that differs only in the amount, so each is picked by
        // its amount.
        ok(me, "wallet/withdraw", "id", "" + mine, "type", "alipay", "alipay", "me@example.com");
        fund(me, 3);
        ok(me, "wallet/withdraw", "id", "0", "money", "1", "type", "alipay", "alipay", "me@example.com");

        openMessages(me);
        // A message about money returned to the balance opens the balance screen.
        assertEquals(BalanceActivity.class.getName(), tapMessage(me, "已退回余额").getComponent().getClassName());
        Intent project = tapMessage(me, "提现申请已提交：4元");
        // A project withdrawal opens the wallet page with the project id and the cash_withdraw
        // title; a balance withdrawal opens it with id 0 and the cash_tip title.
        assertOpens(WalletWebViewActivity.class, mine, project);
        assertEquals(main.getString(R.string.cash_withdraw), project.getStringExtra("title"));
        Intent balance = tapMessage(me, "提现申请已提交：1元");
        assertOpens(WalletWebViewActivity.class, 0, balance);
        assertEquals(main.getString(R.string.cash_tip), balance.getStringExtra("title"));
    }

    @Test
    public void aNewFollowerOpensNothing() {
        begin();
        Account me = account();
        ok(account(), "user/follow", "uid", "" + me.uid, "follow", "1");
        openMessages(me);
        // A follow message must start nothing, so the shadow has no next intent.
        assertNull(tapMessage(me, "关注了你"));
    }

    /** Taps the verdict on my certification request once the app knows my certification status. */
    private Intent verdict(boolean pass) {
        Account me = account();
        ok(me, "profile/addUserCert", "real_name", "赵六", "cert", "110101199001011234",
                "cert_thumbs", "a.jpg", "cert_thumbs", "b.jpg", "cert_thumbs", "c.jpg");
        // The server decides on the request, passing or refusing it with the given reason.
        server().reviewCert(me.uid, pass, "照片不清楚");
        openMessages(me);
        // Waits for the saved status: 3 after a pass and 4 after a refusal. Each call makes a
        // fresh account, so both tests start with no earlier certification.
        waitFor("the cert status", () -> SaveUtil.getIntance().getmAuthentiaction() != null
                && SaveUtil.getIntance().getmAuthentiaction().getCert_status() == (pass ? 3 : 4));
        return tapMessage(me, "认证");
    }

    @Test
    public void aPassedCertificationOpensTheCompletePage() {
        begin();
        assertEquals(AuthenticationCompleteActivity.class.getName(), verdict(true).getComponent().getClassName());
    }

    @Test
    public void aRefusedCertificationOpensTheStatusPage() {
        begin();
        assertEquals(AuthenticationStatusActivity.class.getName(), verdict(false).getComponent().getClassName());
    }
}
