/*
 * Drives a withdrawal from the wallet web page under Robolectric: the page's withDraw call, the
 * phone check, the payout account choice and the final wallet/withdraw. saver sets up the money,
 * and balancePage and fromMessage open the wallet page in two ways. withdrawScreen walks from that
 * page to the withdraw screen, and addAccount and confirm then act on that screen. The helpers run
 * in that order, because each step follows the activity the previous one started. Results are
 * checked on screen and again through the server's wallet/list, user/billing and usercard/list
 * answers.
 */
package com.jalrelix.android.my;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.my.MySupport.*;
import static com.jalrelix.android.my.PhoneTest.deliver;
import static com.jalrelix.android.my.PhoneTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalrelix.android.R;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.fragment.home.activity.WalletWebViewActivity;
import com.jalrelix.android.fragment.message.MessageFragment;
import com.jalrelix.android.fragment.my.activity.AuthenticationStatusActivity;
import com.jalrelix.android.fragment.my.activity.CardAddActivity;
import com.jalrelix.android.fragment.my.activity.CardSelectActivity;
import com.jalrelix.android.fragment.my.activity.MobileChangeActivity;
import com.jalrelix.android.fragment.my.activity.WalletWithdrawActivity;
import com.jalrelix.android.util.volley.RequestUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J29: withdraw from the wallet page: phone check, payout account, wallet/withdraw. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    /** A certified user with a balance of 40 (a refund) and, if asked, a project of 200 that succeeded. */
    private static Account saver(String phone, String friend, boolean withProject) {
        // Certification happens on a separate sign-in before appUser, so withDraw goes straight to
        // the phone check. anUncertifiedUserIsSentToCertifyFirst leaves this step out.
        certified(signIn(phone), "周九");
        Account me = appUser(phone);
        Account other = signIn(friend);
        if (withProject) {
            // Only when asked does the user own a 200 project that the friend fully funds, which
            // gives a withdrawable fund besides the balance.
            support(other, project(me, "提现项目" + phone.substring(9), 200), 200);
        }
        // Supporting a 500 target with 40 leaves it short, so endProjects turns the 40 into the
        // refund balance.
        support(me, project(other, "退款项目" + phone.substring(9), 500), 40);
        endProjects();
        return me;
    }

    /** The wallet page as the balance's message opens it (MessageTools, type 4002: id 0). */
    private static WalletWebViewActivity balancePage() {
        // Id 0, in both the url query and the extra, selects the balance rather than a project
        // fund.
        Intent i = new Intent().putExtra("url", RequestUrl.USER_WITHDRAW_DETAIL + "?id=0")
                .putExtra("id", 0).putExtra("title", "余额提现");
        return open(WalletWebViewActivity.class, i);
    }

    /** The page that my message showing this text opens from the message tab. */
    private static WalletWebViewActivity fromMessage(String text) {
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.layout_three).performClick();
        View tab = tab(main, MessageFragment.class);
        // A one-slot array holds the found list, because the waitFor lambda cannot assign a local
        // variable.
        ListView[] list = new ListView[1];
        // The assignment inside the condition keeps the list the message was found in, and the
        // wait ends once that list is non-null.
        waitFor("the message", () -> (list[0] = listWith(tab, text)) != null);
        pick(list[0], text);
        return follow(main, WalletWebViewActivity.class);
    }

    /** From the wallet page's withdraw control through the phone check to the withdraw screen. */
    private static WalletWithdrawActivity withdrawScreen(String phone, WalletWebViewActivity page) {
        // Calls the page's withDraw function the way its own control would; for a certified user
        // this starts the phone check.
        pageCall(page, "withDraw");
        MobileChangeActivity check = follow(page, MobileChangeActivity.class);
        assertTrue(texts(check).contains("验证手机"));
        // Fills in the code for the given phone, which has to be the account's own, before
        // submitting.
        PhoneTest.code(check, phone);
        check.findViewById(R.id.rightText).performClick();
        waitFor("the phone check", check::isFinishing);
        // The withdraw screen is followed from the check, because the check is what started it.
        WalletWithdrawActivity w = follow(check, WalletWithdrawActivity.class);
        waitForAnswers("the accounts"); // the card row is hidden until then, and also when there is none
        return w;
    }

    /** Adds a payout account through CardSelectActivity's add row (row 0 Alipay, 1 bank after the cards). */
    private static void addAccount(WalletWithdrawActivity w, boolean bank, boolean valid, String... fields) {
        // Opens the account list from the withdraw screen, where the two add rows come after any
        // saved cards.
        w.findViewById(R.id.layout_paycard).performClick();
        CardSelectActivity select = follow(w, CardSelectActivity.class);
        ListView list = (ListView) select.findViewById(R.id.card_list);
        // Counting from the end keeps saved cards from shifting the choice: with 3 adapter items,
        // the bank row is 2 and the Alipay row is 1.
        int row = list.getAdapter().getCount() - (bank ? 1 : 2);
        list.performItemClick(null, row, row - 1);
        CardAddActivity add = follow(select, CardAddActivity.class);
        // The fields fill these ids in order, so a shorter fields array leaves the later boxes
        // empty.
        int[] ids = bank ? new int[]{R.id.bank_name, R.id.bank_card, R.id.bank_card_confirm, R.id.bank_account}
                : new int[]{R.id.alipays_card, R.id.alipays_card_confirm, R.id.alipays_name};
        // Both forms share one activity, so the ids are looked up inside the chosen form's
        // container.
        View form = add.findViewById(bank ? R.id.bank_content : R.id.alipays_content);
        for (int i = 0; i < fields.length; i++) {
            ((android.widget.EditText) form.findViewById(ids[i])).setText(fields[i]);
        }
        add.findViewById(R.id.rightText).performClick();
        // An invalid form leaves the add screen open with a toast for the caller to check, and no
        // result is delivered.
        if (valid) {
            waitFor("the new account", add::isFinishing);
            // Hands the add screen's result to the account list, so the new account reaches the
            // withdraw screen.
            deliver(select, add);
            idle();
        }
    }

    private static Dialog confirm(WalletWithdrawActivity w) {
        w.findViewById(R.id.btn_withdraw).performClick();
        // The confirm dialog appears after queued work runs, so idle comes before the latest
        // dialog is read.
        idle();
        return latestDialog();
    }

    /**
     * Withdraws 25 of the 40 balance to a newly added Alipay account.
     */
    @Test
    public void withdrawsTheBalanceToANewAlipayAccount() {
        Account me = saver("13400000081", "13400000082", false);
        WalletWithdrawActivity w = withdrawScreen("13400000081", balancePage());
        assertTrue(texts(w).contains("可提现金额：￥40"));
        addAccount(w, false, true, "zhou@example.com", "zhou@example.com", "周九");
        assertEquals("支付宝 zhou@example.com", label(w, R.id.text_card));

        type(w, R.id.wallet_cash, "25");
        Dialog sure = confirm(w);
        // The dialog text joins the amount, the account type and the account number.
        assertEquals("确认提现￥25到支付宝\nzhou@example.com", label(sure.findViewById(R.id.takephoto_Btn)));
        sure.findViewById(R.id.ok_text).performClick();
        waitFor("the withdrawal", w::isFinishing);
        Intent detail = started(w);
        // On finishing, the withdraw screen starts the balance's detail page, again with id 0.
        assertEquals(RequestUrl.USER_WITHDRAW_DETAIL + "?id=0", detail.getStringExtra("url"));
        // The server's cash drops from 40 to 15 after 25 goes out.
        assertEquals(15, ok(me, "wallet/list").getAsJsonObject().get("cash").getAsInt());
    }


    /**
     * Without certification, withDraw starts the certification status screen, flagged for a
     * withdrawal, instead of the phone check.
     */
    @Test
    public void anUncertifiedUserIsSentToCertifyFirst() {
        Account me = appUser("13400000083");
        support(me, project(signIn("13400000092"), "退款项目0083", 500), 10);
        endProjects();
        WalletWebViewActivity page = balancePage();
        pageCall(page, "withDraw");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("iswithdraw", false));
        AuthenticationStatusActivity status = CertificationTest.status(next);
        assertTrue(texts(status).contains("提现前请先完成实名认证"));
    }

    /**
     * Checks the order of the withdraw button's refusals: no account, then no amount, then an
     * amount over the balance.
     */
    @Test
    public void amountMustBeGivenAndWithinTheBalanceAndAnAccountChosen() {
        Account me = saver("13400000084", "13400000085", false);
        WalletWithdrawActivity w = withdrawScreen("13400000084", balancePage());
        w.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("请先添加收款账户", toast());
        addAccount(w, false, true, "a84@example.com", "a84@example.com", "甲");
        w.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("请输入提现金额", toast());
        // 41 is one more than the 40 available, the smallest amount that is refused.
        type(w, R.id.wallet_cash, "41");
        w.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("可提现金额不足", toast());
        // Idle lets any queued work run, so a withdrawal sent in error would show as a finished
        // screen or a lower cash.
        idle();
        assertFalse(w.isFinishing());
        assertEquals(40, ok(me, "wallet/list").getAsJsonObject().get("cash").getAsInt());
    }

    /**
     * Withdraws a whole project fund of 200 to a bank card, reaching the wallet page from the
     * project's success message.
     */
    @Test
    public void aProjectIsWithdrawnWholeToABankCardFromItsMessage() {
        Account me = saver("13400000086", "13400000087", true);
        WalletWebViewActivity page = fromMessage("项目《提现项目86》筹款成功，200元可以提现了");
        assertTrue(page(page).contains("可提现 200元"));
        WalletWithdrawActivity w = withdrawScreen("13400000086", page);
        // A project fund is paid out whole, so no amount field is shown and the full ￥200 is the
        // sum.
        assertEquals(View.GONE, w.findViewById(R.id.wallet_cash).getVisibility());
        assertTrue(texts(w).contains("￥200"));
        // The fields fill bank_name, bank_card, bank_card_confirm and bank_account in that order.
        // The label then shows the last field and the card's last four digits, 2233.
        addAccount(w, true, true, "周九", "6222020200112233", "6222020200112233", "招商银行北京分行");
        assertEquals("招商银行北京分行(2233)", label(w, R.id.text_card));
        Dialog sure = confirm(w);
        assertEquals("确认提现￥200到招商银行\n6222020200112233", label(sure.findViewById(R.id.takephoto_Btn)));
        sure.findViewById(R.id.ok_text).performClick();
        waitFor("the withdrawal", w::isFinishing);
        JsonObject fund = ok(me, "wallet/list").getAsJsonObject().getAsJsonArray("fund").get(0).getAsJsonObject();
        assertEquals("已提现", fund.get("status").getAsString());
        // The refund balance of 40 is untouched, because only the project fund was withdrawn.
        assertEquals(40, ok(me, "wallet/list").getAsJsonObject().get("cash").getAsInt());
        JsonObject bill = ok(me, "user/billing").getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(-200, bill.get("money").getAsInt());
        assertEquals("提现", bill.get("typeH").getAsString());
    }

    @Test
    public void bankCardFormNamesEachFault() {
        saver("13400000088", "13400000089", false);
        WalletWithdrawActivity w = withdrawScreen("13400000088", balancePage());
        // Each case gives the holder, the card, the confirm card, the account and the start of the
        // expected toast, and breaks one rule at a time in form order.
        String[][] cases = {
            {"", "", "", "", "持卡人不能为空"},
            {"周九", "12345678", "", "", "银行卡号不能少于9位"},
            {"周九", "123456789", "123456780", "", "两次输入的卡号不一致"},
        };
        for (String[] c : cases) {
            // Appending x keeps the last field non-empty, so only the earlier fields can fail.
            addAccount(w, true, false, c[0], c[1], c[2], c[3] + "x");
            // The toast doubles as the assertion message, so a failing case shows what was
            // actually shown.
            assertTrue(toast(), toast().startsWith(c[4]));
        }
    }

    @Test
    public void deletingTheChosenAccountFallsBackToTheNext() {
        Account me = saver("13400000090", "13400000091", false);
        // Two Alipay accounts are added through the server before the screen opens, and the first
        // one becomes the chosen account.
        ok(me, "usercard/add", "type", "1", "card", "one@example.com", "name", "甲");
        ok(me, "usercard/add", "type", "1", "card", "two@example.com", "name", "甲");
        WalletWithdrawActivity w = withdrawScreen("13400000090", balancePage());
        assertEquals("支付宝 one@example.com", label(w, R.id.text_card));
        w.findViewById(R.id.layout_paycard).performClick();
        CardSelectActivity select = follow(w, CardSelectActivity.class);
        ListView list = (ListView) select.findViewById(R.id.card_list);
        // Row 1 is built straight from the adapter, so its label and icon can be read without
        // laid-out children.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("支付宝 one@example.com", label(row.findViewById(R.id.card_name_text)));
        ImageView icon = (ImageView) row.findViewById(R.id.card_type_image);
        assertEquals(R.mipmap.icon_zhifubao, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A long click on the chosen card's row, followed by OK in the dialog, deletes that card.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        latestDialog().findViewById(R.id.ok_text).performClick();
        waitFor("the deletion", () -> "支付宝 two@example.com".equals(label(w, R.id.text_card)));
        assertEquals(1, ok(me, "usercard/list").getAsJsonObject().getAsJsonArray("list").size());

        // After the deletion, row 1 holds the remaining card; choosing it and delivering the
        // result keeps the same label.
        list.performItemClick(null, 1, 0);
        deliver(w, select);
        assertEquals("支付宝 two@example.com", label(w, R.id.text_card));
    }
}
