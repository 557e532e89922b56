/*
 * Exercises the reward choice screen that comes before payment. refused taps Next and asserts that
 * exactly one new toast appeared and no payment screen was started. It returns the toast text so
 * each test can compare it with a string resource. Passing cases use follow to open the started
 * SupportProjectActivity and read the money and payoff extras it received.
 */
package com.jalrelix.android.support;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.support.SupportSetup.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrelix.android.R;
import com.jalrelix.android.bean.pull.PayOff;
import com.jalrelix.android.fragment.home.activity.PayOffSelectActivity;
import com.jalrelix.android.fragment.home.activity.SupportProjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** PayOffSelectActivity: the amount rules, a sold-out reward, and a reward chosen on the project's page. */
@RunWith(RobolectricTestRunner.class)
public class PayOffSelectTest {

    private static ListView rows(Activity a) {
        return (ListView) a.findViewById(R.id.payoff_listview);
    }

    private static EditText amount(Activity a) {
        return (EditText) a.findViewById(R.id.et_money);
    }

    /** Taps Next and returns the tip shown; nothing may have been started. */
    private static String refused(PayOffSelectActivity select) {
        // The count is taken before the tap so that the assertion proves this tap showed a new
        // tip, not that an older one is still the latest.
        int toasts = ShadowToast.shownToastCount();
        select.findViewById(R.id.rightText).performClick();
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // started only peeks at the next started activity, so a refused tap must leave nothing
        // queued.
        assertFalse(started(select, SupportProjectActivity.class));
        return toast();
    }

    @Test
    public void theAmountMustBeGivenCoverTheRewardAndStayWithin50000() {
        begin();
        Account owner = account();
        int project = project(owner, "档位规则");
        payoff(owner, project, 50, 0, false, "五十元档");
        login(account().phone);
        PayOffSelectActivity select = rewardChoice(project);

        // The order checked is an empty field, 0, an amount below the picked reward's 50, then
        // 50001 above the limit. Each one is refused while the screen stays open.
        assertEquals(select.getString(R.string.supprot_money_null), refused(select));
        amount(select).setText("0");
        assertEquals(select.getString(R.string.support_min), refused(select));
        // Picking the 50-yuan reward fills the amount with its price.
        pick(rows(select), "五十元档");
        assertEquals("50", amount(select).getText().toString());
        amount(select).setText("30");
        assertEquals(select.getString(R.string.support_less_payoff), refused(select));
        amount(select).setText("50001");
        assertEquals(select.getString(R.string.support_max), refused(select));
        // 60 covers the 50 reward and is within the limit, so Next passes money 60 and the reward
        // itself as a parcel.
        amount(select).setText("60");
        select.findViewById(R.id.rightText).performClick();
        SupportProjectActivity pay = follow(select, SupportProjectActivity.class);
        assertEquals(60, pay.getIntent().getIntExtra("money", 0));
        assertEquals("五十元档", ((PayOff) pay.getIntent().getParcelableExtra("payoff")).getDescription());
    }

    @Test
    public void aSoldOutRewardCannotBeChosen() {
        begin();
        Account owner = account();
        int project = project(owner, "已领完");
        // A total of 1 allows one claim, and the paid support below by another user uses it up.
        int reward = payoff(owner, project, 5, 1, false, "只有一份");
        paidSupport(account(), project, 5, reward);
        login(account().phone);
        PayOffSelectActivity select = rewardChoice(project);

        pick(rows(select), "只有一份");
        // Tapping the sold-out row shows the no-left tip and leaves the amount empty.
        assertEquals(select.getString(R.string.payoff_no_left), toast());
        assertEquals("", amount(select).getText().toString());
    }

    @Test
    public void aRewardTappedOnTheProjectPageComesAloneUntilAllAreOpened() {
        begin();
        Account owner = account();
        int project = project(owner, "详情选档");
        payoff(owner, project, 10, 0, false, "十元档");
        payoff(owner, project, 99, 0, false, "九十九元档");
        login(account().phone);
        Activity detail = projectPage(project);
        // After this tap the test waits until a reward list appears on the page.
        detail.findViewById(R.id.project_des_layout).performClick();
        idle();
        View root = detail.getWindow().getDecorView();
        waitFor("the rewards", () -> listWith(root, "九十九元档") != null);
        pick(listWith(root, "九十九元档"), "九十九元档");
        PayOffSelectActivity select = follow(detail, PayOffSelectActivity.class);

        // Only the tapped reward is listed, with its price as the amount. The other reward shows
        // only after the expand-all text is tapped.
        assertEquals("99", amount(select).getText().toString());
        assertNull(listWith(select.getWindow().getDecorView(), "十元档"));
        tap(select.getWindow().getDecorView(), "展开全部回报");
        assertNotNull(listWith(select.getWindow().getDecorView(), "十元档"));
        select.findViewById(R.id.rightText).performClick();
        assertEquals(99, follow(select, SupportProjectActivity.class).getIntent().getIntExtra("money", 0));
    }
}
