/*
 * Tests the supporter's reward list. Each test builds supports with rewards through the API, logs
 * the buyer in and opens PayOffListActivity with an empty intent. openList waits until the list
 * holds a row or the empty text appears, so every later assertion sees a finished first load. Rows
 * are counted through the wrapped adapter of HeaderViewListAdapter. That count leaves out the
 * header and footer views that the outer adapter and ListView.getCount include.
 */
package com.jalrelix.android.support;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.support.SupportSetup.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.PayOffListActivity;
import com.jalrelix.android.fragment.home.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J14: my rewards as a supporter (PayOffListActivity, opened by the My tab with no extras). */
@RunWith(RobolectricTestRunner.class)
public class PayOffListTest {

    private static PayOffListActivity openList() {
        PayOffListActivity screen = open(PayOffListActivity.class, new Intent());
        // This cast holds only while the list has a header or footer, since only then does
        // ListView wrap its adapter.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) rows(screen).getAdapter();
        // Either condition ends the wait: a row for a user with rewards, or the empty text for one
        // without.
        waitFor("my rewards", () -> rows.getWrappedAdapter().getCount() > 0
                || texts(screen).contains(screen.getString(R.string.mypayoff_none)));
        return screen;
    }

    private static ListView rows(PayOffListActivity screen) {
        return (ListView) screen.findViewById(R.id.listView);
    }

    @Test
    public void myRewardIsListedAndOpensItsStatusPage() {
        begin();
        Account owner = account();
        String title = "我的回报" + owner.phone;
        int project = project(owner, title);
        Account me = account();
        // The reward costs 30 and the support pays 30, so the row reads ￥30 before the reward
        // text. The returned order number is what the status page URL ends with.
        String orderNo = paidSupport(me, project, 30, payoff(owner, project, 30, 0, false, "定制徽章"));
        login(me.phone);

        PayOffListActivity screen = openList();
        assertTrue(texts(screen).toString(), texts(screen).contains("￥30：定制徽章"));
        pick(rows(screen), title);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The status page is a WebView whose url ends with showPayoff?id= and the order number.
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("project/showPayoff?id=" + orderNo));
        assertEquals(screen.getString(R.string.repay_status), next.getStringExtra("title"));
    }

    @Test
    public void noRewardsSaysSo() {
        begin();
        login(account().phone);
        PayOffListActivity screen = openList();
        assertTrue(texts(screen).toString(), texts(screen).contains(screen.getString(R.string.mypayoff_none)));
    }

    @Test
    public void aDeliveredRewardShowsItsStatusInsteadOfTheDeadline() {
        begin();
        Account owner = account();
        int project = project(owner, "已发放");
        Account me = account();
        paidSupport(me, project, 8, payoff(owner, project, 8, 0, false, "贴纸一套"));
        JsonObject support = ok(owner, "project/supportList", "project_id", "" + project)
                .getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject();
        // The owner marks this support's reward as delivered by its trade_log_id, after which the
        // row shows the delivered status text in place of the deadline.
        ok(owner, "project/commitPayoff", "trade_log_id", support.get("trade_log_id").getAsString());
        login(me.phone);

        PayOffListActivity screen = openList();
        assertTrue(texts(screen).toString(), texts(screen).contains("已发放回报"));
    }

    @Test
    public void theNextPageIsAppended() {
        begin();
        Account owner = account();
        int project = project(owner, "十一份回报");
        int reward = payoff(owner, project, 1, 0, false, "一元回报");
        Account me = account();
        // Eleven one-yuan supports of the same reward give exactly one row more than the first
        // page holds.
        for (int i = 0; i < 11; i++) {
            paidSupport(me, project, 1, reward);
        }
        login(me.phone);

        PayOffListActivity screen = openList();
        ListView list = rows(screen);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The first page holds ten rows.
        assertEquals(10, adapter.getWrappedAdapter().getCount());
        // loadMore taps the last view of the outer adapter. The wait for 11 shows that the
        // eleventh row was appended to the first page, not loaded in its place.
        loadMore(list);
        waitFor("page 2", () -> adapter.getWrappedAdapter().getCount() == 11);
    }
}
