/*
 * Drives the crowdfunding target screen and its duration picker under Robolectric, and checks the
 * form's rules as the user sees them: toasts, field text and whether the screen stays open. Each
 * test signs in its own user, shows the target activity with an empty intent and acts on views by
 * id. The duration tests go from the target screen into the picker with next and come back with
 * back. The later asserts only hold if the picker's choice reaches the target screen and is
 * offered again when the picker reopens.
 */
package com.jalrelix.android.publish;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.publish.PublishSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The publish form's rules: the target amount, the server's refusal, the duration and its fee. */
@RunWith(RobolectricTestRunner.class)
public class TargetRulesTest {

    @Test
    public void amountMustBeWithinLimits() {
        appUser("13300000061");
        CrowdFundTargetActivity t = show(CrowdFundTargetActivity.class, new Intent());
        EditText amount = (EditText) t.findViewById(R.id.et_deadline);
        // An empty field and then 199 both get the lower-limit toast, so the minimum is checked
        // when launch is clicked.
        t.findViewById(R.id.btn_launch_crowd).performClick();
        assertEquals("众筹目标不能少于200元", toast());
        amount.setText("199");
        // The toast shadow is reset so the second assert sees a fresh toast, not the one left by
        // the first click.
        ShadowToast.reset();
        t.findViewById(R.id.btn_launch_crowd).performClick();
        assertEquals("众筹目标不能少于200元", toast());

        amount.setText("5000");
        // No click is needed here: the limit is checked as the text changes. The over-limit value
        // is refused and the field goes back to the last accepted text, 5000, instead of being
        // cleared.
        amount.setText("100000001");
        assertEquals("众筹目标不能超过100,000,000元", toast());
        assertEquals("5000", amount.getText().toString());

        // Pasted into an empty field, a number beyond the limit is refused and cleared.
        amount.setText("");
        amount.setText("3000000000");
        assertEquals("众筹目标不能超过100,000,000元", toast());
        assertEquals("", amount.getText().toString());
        // The field is now empty, so launching must fail its check and leave the screen open.
        t.findViewById(R.id.btn_launch_crowd).performClick();
        assertFalse(t.isFinishing());
    }

    @Test
    public void serverRefusalShowsItsMessageAndKeepsForm() {
        appUser("13300000062");
        CrowdFundTargetActivity t = show(CrowdFundTargetActivity.class, new Intent());
        ((EditText) t.findViewById(R.id.et_deadline)).setText("800");
        // 800 passes the amount check, so the click reaches the server, and the wait ends on the
        // refusal it sends back about the missing title.
        t.findViewById(R.id.btn_launch_crowd).performClick();
        waitFor("the answer", () -> "请填写项目标题".equals(toast()));
        // The refusal must leave both the screen and the typed amount in place.
        assertFalse(t.isFinishing());
        assertEquals("800", ((EditText) t.findViewById(R.id.et_deadline)).getText().toString());
    }

    @Test
    public void durationFeeBandsAndLimits() {
        appUser("13300000063");
        CrowdFundTargetActivity t = show(CrowdFundTargetActivity.class, new Intent());
        t.findViewById(R.id.rl_dealine).performClick();
        AdjustTimeActivity d = next(t, AdjustTimeActivity.class);
        SeekBar bar = (SeekBar) d.findViewById(R.id.seekBar);
        TextView days = (TextView) d.findViewById(R.id.tv_dealine_day);
        TextView fee = (TextView) d.findViewById(R.id.tv_service_charge);
        // Before any change the picker shows 30 days and a 5.0% fee.
        assertEquals("30", days.getText().toString());
        assertEquals("平台将收取筹款额的5.0%作为服务费", fee.getText().toString());
        // Progress 7 is fee-free and 8 already costs 2.0%, so the free band ends at 7; at 21 the
        // fee is 3.5%.
        bar.setProgress(7);
        assertEquals("免平台服务费", fee.getText().toString());
        bar.setProgress(8);
        assertEquals("平台将收取筹款额的2.0%作为服务费", fee.getText().toString());
        bar.setProgress(21);
        assertEquals("平台将收取筹款额的3.5%作为服务费", fee.getText().toString());
        // Progress 31 shows 30 days and progress 0 shows 1 day, so the shown duration stays within
        // 1 to 30.
        bar.setProgress(31);
        assertEquals("30", days.getText().toString());
        bar.setProgress(0);
        assertEquals("1", days.getText().toString());
        // The picker's end date, with its label prefix removed, must equal the date the target
        // screen shows after rightText confirms.
        String date = ((TextView) d.findViewById(R.id.tv_dealine_date)).getText().toString();
        d.findViewById(R.id.rightText).performClick();
        back(d, t, false);
        assertEquals(date.replace("结束日期：", ""), ((TextView) t.findViewById(R.id.tv_time)).getText().toString());
    }

    @Test
    public void chosenDurationStaysWhenPickerIsReopened() {
        appUser("13300000064");
        CrowdFundTargetActivity t = show(CrowdFundTargetActivity.class, new Intent());
        t.findViewById(R.id.rl_dealine).performClick();
        AdjustTimeActivity d = next(t, AdjustTimeActivity.class);
        ((SeekBar) d.findViewById(R.id.seekBar)).setProgress(10);
        d.findViewById(R.id.rightText).performClick();
        back(d, t, false);
        // The user looks at the duration again and backs out.
        t.findViewById(R.id.rl_dealine).performClick();
        AdjustTimeActivity again = next(t, AdjustTimeActivity.class);
        // Reopening must show the 10 days chosen earlier, not the 30-day default.
        assertEquals("10", ((TextView) again.findViewById(R.id.tv_dealine_day)).getText().toString());
        // Backing out with leftBtn must keep the earlier choice, so the third opening still shows
        // 10.
        again.findViewById(R.id.leftBtn).performClick();
        back(again, t, false);
        t.findViewById(R.id.rl_dealine).performClick();
        assertEquals("10", ((TextView) next(t, AdjustTimeActivity.class).findViewById(R.id.tv_dealine_day)).getText().toString());
    }
}
