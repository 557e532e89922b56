/*
 * Tests the rules of the reward editor reached from the target screen: money that is required and
 * capped, a capped count, a server-side refusal, editing and deleting saved rewards, and the
 * 30-reward limit on the owner's menu. The helpers chain the screens: rewards opens the list, add
 * opens a blank editor, save fills in and sends one reward, and delete confirms a removal. save
 * and delete both go back with a result, so the list receives the editor's result before it
 * resumes.
 */
package com.jalrelix.android.publish;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.publish.PublishSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.*;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reward rules: money required and capped, the count capped, the server's refusal, edit, delete, 30 at most. */
@RunWith(RobolectricTestRunner.class)
public class RewardRulesTest {

    /**
     * Opens the reward list from the target screen's row; next fails unless the row starts the
     * list screen.
     */
    static AddRepayActivity rewards(CrowdFundTargetActivity t) {
        t.findViewById(R.id.rl_repay).performClick();
        return next(t, AddRepayActivity.class);
    }

    static RepaySettingActivity add(AddRepayActivity list) {
        list.findViewById(R.id.rl_add_one_repay).performClick();
        return next(list, RepaySettingActivity.class);
    }

    static void set(RepaySettingActivity r, int field, String text) {
        ((EditText) r.findViewById(field)).setText(text);
    }

    /**
     * Adds one reward with only money and text set. It waits for the editor to finish after its
     * save, then returns to the list with the editor's result.
     */
    static void save(AddRepayActivity list, String money, String text) {
        RepaySettingActivity r = add(list);
        set(r, R.id.et_need_money, money);
        set(r, R.id.editText_content, text);
        r.findViewById(R.id.rightText).performClick();
        waitFor("the save", r::isFinishing);
        back(r, list, true);
    }

    /** Deletes the reward open in {@code del} through its confirm dialog, back to the list. */
    static void delete(AddRepayActivity list, RepaySettingActivity del) {
        // The delete row opens a confirm dialog, and idle lets that dialog show before its button
        // is looked up.
        del.findViewById(R.id.rl_delete).performClick();
        idle();
        click(latestDialog().getWindow().getDecorView(), "删除");
        waitFor("the delete", del::isFinishing);
        back(del, list, true);
    }

    @Test
    public void newRewardRules() {
        appUser("13300000081");
        // The target screen is opened directly with an empty intent, without going through home.
        CrowdFundTargetActivity t = show(CrowdFundTargetActivity.class, new Intent());
        AddRepayActivity list = rewards(t);
        RepaySettingActivity r = add(list);
        assertTrue(texts(r).contains("众筹成功后30天内发放回报"));
        // Save starts disabled on a blank editor.
        assertFalse(r.findViewById(R.id.rightText).isEnabled());
        set(r, R.id.editText_content, "签名照");
        r.findViewById(R.id.rightText).performClick();
        // Text alone is not enough, and the toast asks for the money.
        assertEquals("请输入回报金额", toast());

        set(r, R.id.et_need_money, "500");
        ((EditText) r.findViewById(R.id.et_need_money)).append("1");
        assertEquals("回报金额不能超过5000元", toast());
        assertEquals("500", ((EditText) r.findViewById(R.id.et_need_money)).getText().toString());
        set(r, R.id.et_repay_num, "100");
        set(r, R.id.et_repay_num, "100001");
        assertEquals("回报名额不能超过100000份", toast());
        assertEquals("100", ((EditText) r.findViewById(R.id.et_repay_num)).getText().toString());

        set(r, R.id.et_need_money, "0");
        r.findViewById(R.id.rightText).performClick();
        waitFor("the refusal", () -> "回报金额需在1到5000元之间".equals(toast()));
        assertFalse(r.isFinishing());
        assertTrue(r.findViewById(R.id.rightText).isEnabled());

        r.onBackPressed();
        // Leaving without saving asks first. The no-save choice closes the editor, and the list
        // stays empty.
        click(latestDialog().getWindow().getDecorView(), "不保存");
        back(r, list, true);
        assertEquals(0, ((ListView) list.findViewById(R.id.list_add_repay)).getCount());
    }

    @Test
    public void editThenDeleteDraftReward() {
        appUser("13300000082");
        CrowdFundTargetActivity t = show(CrowdFundTargetActivity.class, new Intent());
        AddRepayActivity list = rewards(t);
        save(list, "30", "贺卡");
        ListView rows = (ListView) list.findViewById(R.id.list_add_repay);

        // Tapping a saved row opens it in the editor with its fields filled in.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        RepaySettingActivity edit = next(list, RepaySettingActivity.class);
        assertEquals("贺卡", ((EditText) edit.findViewById(R.id.editText_content)).getText().toString());
        set(edit, R.id.et_need_money, "40");
        edit.findViewById(R.id.rightText).performClick();
        waitFor("the save", edit::isFinishing);
        back(edit, list, true);
        assertTrue(texts(list).toString(), texts(list).toString().contains("40"));

        // The same ListView object is reused, and its count is read directly after the delete.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        delete(list, next(list, RepaySettingActivity.class));
        assertEquals(0, rows.getCount());
        list.findViewById(R.id.leftBtn).performClick();
        back(list, t, false);
        // With no reward left, the target row no longer shows a count of one.
        assertFalse(texts(t).contains("1个回报"));
    }

    @Test
    public void deletingARewardKeepsTheOneWhoseIdEndsInIt() throws Exception {
        appUser("13300000084");
        CrowdFundTargetActivity t = show(CrowdFundTargetActivity.class, new Intent());
        AddRepayActivity list = rewards(t);
        save(list, "10", "明信片");
        // The stored value lists saved reward ids separated by commas; with one reward saved,
        // dropping the commas leaves just its id.
        String first = SaveUtil.getIntance().getReleaseInfoBean(t, "project_payoff_id").replace(",", "");
        // The server's next id is set to end in the first reward's (1234, then 11234).
        java.lang.reflect.Field f = ApiServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(server());
        f = store.getClass().getDeclaredField("lastId");
        f.setAccessible(true);
        // Sets lastId to the first id prefixed with 1, minus one, so the next id ends in the first
        // one. For example, a first id of 57 leads to 157.
        f.setInt(store, Integer.parseInt("1" + first) - 1);
        save(list, "20", "签名照");
        save(list, "30", "T恤");
        // pick chooses the row by its text, the first reward, and not the reward whose id ends in
        // that id.
        pick((ListView) list.findViewById(R.id.list_add_repay), "明信片");
        delete(list, next(list, RepaySettingActivity.class));
        list.findViewById(R.id.leftBtn).performClick();
        back(list, t, false);
        // Two rewards remain, so removing the first reward did not also remove the one whose id
        // ends in its id.
        assertTrue(texts(t).toString(), texts(t).contains("2个回报"));
    }

    @Test
    public void ownerCannotAddA31stReward() {
        Account me = appUser("13300000083");
        int id = project(me, "t-publish 回报满了");
        // Thirty rewards with money 1 to 30 are added through the API, so the limit is reached
        // before the app opens.
        for (int i = 1; i <= 30; i++) {
            ok(me, "project/savePayoff", "project_id", String.valueOf(id), "money", String.valueOf(i), "desc", "回报" + i);
        }
        ProjectDetailSponsorActivity s = OwnerTest.ownView(id, "t-publish 回报满了");
        OwnerTest.menu(s, R.id.layout_add_repay);
        // At 30 rewards the menu refuses the add with a toast.
        assertEquals("最多只能添加30个回报", toast());
    }
}
