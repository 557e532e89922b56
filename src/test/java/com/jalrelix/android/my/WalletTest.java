/*
 * Drives the wallet screens end to end under Robolectric, against accounts and projects set up
 * through the server helpers. walletOwner builds a fixed money state that three of the tests
 * share: a refund balance of 30 and one succeeded project fund of 200. Each test opens a screen
 * and waits for its server data to reach the views. It then checks the texts, the rows, the
 * activity started, or the server's own answer after an action. Each test uses its own phone
 * numbers.
 */
package com.jalrelix.android.my;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.my.MySupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.my.activity.BalanceActivity;
import com.jalrelix.android.fragment.my.activity.BalanceDetailActivity;
import com.jalrelix.android.fragment.my.activity.BalanceListActivity;
import com.jalrelix.android.fragment.my.activity.WxServiceActivity;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.MoneyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J28: the wallet (wallet/list), the bills (user/billing) and a bill (user/billDetail). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** A balance of 30 (a refund of a failed project) and a project of 200 that succeeded. */
    private static Account walletOwner(String phone, String friend) {
        Account me = appUser(phone);
        Account other = signIn(friend);
        // The last two digits of the phone name the project. For 13400000071, substring(9) is
        // "71", which gives the 钱包项目71 that the first test asserts.
        int mine = project(me, "钱包项目" + phone.substring(9), 200);
        // The friend pays the full 200 target, so ending the project turns it into a fund of 200.
        support(other, mine, 200);
        // Supporting the friend's 500 target with only 30 leaves it short, so ending it gives the
        // 30 back as the refund balance.
        support(me, project(other, "失败项目" + phone.substring(9), 500), 30);
        // Ending comes after all support, so both outcomes are settled before any screen reads
        // them.
        endProjects();
        return me;
    }

    /**
     * Walks the menu path from the main tabs to the wallet, its bills, one bill and the service
     * page.
     */
    @Test
    public void showsBalanceFundsBillsAndABill() {
        walletOwner("13400000071", "13400000072");
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.layout_four).performClick();
        main.findViewById(R.id.mybalanceLayout).performClick();
        BalanceActivity wallet = follow(main, BalanceActivity.class);
        ListView funds = (ListView) wallet.findViewById(R.id.mybalance_list);
        // The fund list fills only after a server answer, so the row count is waited on before its
        // texts are asserted.
        waitFor("the wallet", () -> rows(funds).size() == 1);
        assertTrue(texts(wallet).contains("￥30"));
        assertEquals(List.of("￥200", "可提现", "来自《钱包项目71》"), rows(funds).get(0));

        wallet.findViewById(R.id.rightText).performClick();
        BalanceListActivity bills = follow(wallet, BalanceListActivity.class);
        ListView list = (ListView) bills.findViewById(R.id.listView);
        waitFor("the bills", () -> rows(list).size() == 2);
        // Rows come newest first: the refund written at the end sits above the earlier support of
        // 30, which shows as -30.
        assertTrue(rows(list).get(0).containsAll(List.of("《失败项目71》退款", "￥30", "已完成")));
        assertTrue(rows(list).get(1).containsAll(List.of("支持《失败项目71》", "￥-30")));

        // The position is offset by the header count, so the click lands on the first bill row,
        // the refund.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        BalanceDetailActivity bill = follow(bills, BalanceDetailActivity.class);
        // The detail root turns visible only once the bill has loaded, so the texts, including the
        // failure reason, are read after that.
        waitFor("the bill", () -> bill.findViewById(R.id.root_view).getVisibility() == View.VISIBLE);
        assertTrue(texts(bill).containsAll(List.of("￥30", "退款", "已完成", "原因", "未达到目标金额", "失败项目71")));
        bill.findViewById(R.id.project_name).performClick();
        assertEquals("ProjectDetailSupporterActivity", startedClass(bill));

        // The wallet screen is still open behind the bills, so its own controls can be clicked
        // again.
        wallet.findViewById(R.id.balance_layout).performClick();
        WxServiceActivity wx = follow(wallet, WxServiceActivity.class);
        wx.findViewById(R.id.wx_service_copy).performClick();
        ClipboardManager clip = (ClipboardManager) wx.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the service name shown on screen onto the clipboard, so the two strings
        // match.
        assertEquals(label(wx, R.id.wx_service_name), clip.getText().toString());
    }

    /**
     * Posts money events straight on the bus to check that the open wallet updates without
     * reopening.
     */
    @Test
    public void aWithdrawalLowersTheShownBalanceAndAProjectOneReloads() {
        Account me = walletOwner("13400000073", "13400000074");
        BalanceActivity wallet = open(BalanceActivity.class, new Intent());
        waitFor("the wallet", () -> texts(wallet).contains("￥30"));
        // Here a MoneyEvent with id 0 is applied to the balance: 30 - 12 leaves ￥18 on screen and
        // "18" saved under umoney.
        EventBus.getDefault().post(new MoneyEvent(0, 12));
        idle();
        assertTrue(texts(wallet).contains("￥18"));
        assertEquals("18", com.jalrelix.android.util.SaveUtil.getIntance().getStr("umoney"));

        // The fund id is read from the server's wallet/list, so the withdrawal and the event name
        // the same fund.
        int fund = ok(me, "wallet/list").getAsJsonObject().getAsJsonArray("fund").get(0).getAsJsonObject().get("id").getAsInt();
        ok(me, "wallet/withdraw", "id", String.valueOf(fund), "type", "alipay", "alipay", "a@example.com", "username", "x");
        // An event carrying a fund id makes the list reload from the server, where the fund now
        // shows as withdrawn. The shown balance stays at ￥30.
        EventBus.getDefault().post(new MoneyEvent(fund, 200));
        ListView funds = (ListView) wallet.findViewById(R.id.mybalance_list);
        waitFor("the reload", () -> rows(funds).get(0).contains("已提现"));
        assertTrue(texts(wallet).contains("￥30"));
    }

    /**
     * Eleven supports of 1 to 11 make eleven bills, one more than the first page holds.
     */
    @Test
    public void billsPageByTen() {
        Account me = appUser("13400000075");
        int p = project(signIn("13400000076"), "t-my 账单项目", 5000);
        for (int i = 1; i <= 11; i++) {
            support(me, p, i);
        }
        BalanceListActivity bills = open(BalanceListActivity.class, new Intent());
        ListView list = (ListView) bills.findViewById(R.id.listView);
        waitFor("page 1", () -> rows(list).size() == 10);
        loadMore(list);
        // The first load stops at 10 rows, and the eleventh arrives only after loadMore.
        waitFor("page 2", () -> rows(list).size() == 11);
        // Index 10 is the last and oldest bill, the first support of 1, shown as -1.
        assertTrue(rows(list).get(10).contains("￥-1"));
    }

    @Test
    public void aWithdrawalBillHasNoProjectRowAndOffersTheRules() {
        Account me = walletOwner("13400000077", "13400000078");
        // Withdrawing 10 from id 0 takes it from the balance and puts a withdrawal bill first in
        // the billing list, where its trade_log_id is read.
        ok(me, "wallet/withdraw", "id", "0", "money", "10", "type", "alipay", "alipay", "a@example.com", "username", "x");
        int id = ok(me, "user/billing").getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject().get("trade_log_id").getAsInt();
        BalanceDetailActivity bill = open(BalanceDetailActivity.class, new Intent().putExtra("id", id));
        waitFor("the bill", () -> bill.findViewById(R.id.root_view).getVisibility() == View.VISIBLE);
        assertTrue(texts(bill).containsAll(List.of("￥-10", "提现", "收款账户", "支付宝 a@example.com")));
        // A withdrawal has no project, so the project name row is gone and the right button opens
        // a web page instead.
        assertEquals(View.GONE, bill.findViewById(R.id.project_name).getVisibility());
        bill.findViewById(R.id.rightBtn).performClick();
        assertEquals("WebViewActivity", startedClass(bill));

        // An id of 1 is expected to make the detail screen finish itself, which the wait checks.
        BalanceDetailActivity none = open(BalanceDetailActivity.class, new Intent().putExtra("id", 1));
        waitFor("the refusal", none::isFinishing);
    }
}
