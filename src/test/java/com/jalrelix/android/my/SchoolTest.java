/*
 * Tests choosing a school or company for the profile. A search screen queries the server, lists
 * the matches under one header, confirms a pick in a dialog, and offers an add row when the user's
 * entry is missing. rows() flattens the shown texts of every row into one list, so an index into
 * it is a row index only while each row shows a single text, as the school and company rows here
 * do. A saved pick closes the search screen and any screen that opened it, and an added entry is
 * found by later searches.
 */
package com.jalrelix.android.my;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.my.MySupport.*;
import static com.jalrelix.android.my.ProfileEditTest.profile;
import static com.jalrelix.android.my.ProfileEditTest.row;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrelix.android.R;
import com.jalrelix.android.fragment.my.activity.SchoolActivity;
import com.jalrelix.android.fragment.my.activity.SchoolAddActivity;
import com.jalrelix.android.fragment.my.activity.SchoolSearchActivity;
import com.jalrelix.android.fragment.my.activity.UserInfoActivity;
import com.jalrelix.android.util.SaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J25: school and company (SchoolActivity, SchoolSearchActivity, SchoolAddActivity). */
@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

    private static ListView list(SchoolSearchActivity s) {
        return (ListView) s.findViewById(R.id.listView);
    }

    /** The rows under the list's own header, as shown. */
    private static java.util.List<String> rows(SchoolSearchActivity s) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // MySupport.rows already skips the list's header and footers, so only result rows and the
        // add row are collected.
        for (java.util.List<String> row : MySupport.rows(list(s))) {
            out.addAll(row);
        }
        return out;
    }

    private static void search(SchoolSearchActivity s, String q) {
        ((EditText) s.findViewById(R.id.name_edit)).setText(q);
        s.findViewById(R.id.search_button).performClick();
    }

    private static void tapRow(SchoolSearchActivity s, int row) {
        // Adapter positions count the one header, so result row n sits at position n + 1.
        list(s).performItemClick(null, row + 1, row + 1);
        idle();
    }

    private static SchoolSearchActivity searchFrom(UserInfoActivity info, int rowId) {
        info.findViewById(rowId).performClick();
        return follow(info, SchoolSearchActivity.class);
    }

    @Test
    public void picksASchoolAndAddsACompany() {
        Account me = appUser("13400000031");
        UserInfoActivity info = open(UserInfoActivity.class, new Intent());
        SchoolSearchActivity school = searchFrom(info, R.id.schoolView);
        search(school, "复旦大学");
        waitFor("the results", () -> rows(school).contains("复旦大学"));
        tapRow(school, rows(school).indexOf("复旦大学"));
        Dialog confirm = latestDialog();
        // Picking a row asks first, and the dialog names the chosen school.
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定将“复旦大学”设为你的学校吗？"));
        confirm.findViewById(R.id.ok_text).performClick();
        waitFor("the save", school::isFinishing);
        assertEquals("复旦大学", row(info, R.id.schoolView));
        assertEquals("复旦大学", profile(me).get("school").getAsString());

        SchoolSearchActivity company = searchFrom(info, R.id.companyView);
        search(company, "t-my 小店0031");
        waitFor("the add row", () -> rows(company).contains("找不到我的公司？点击添加"));
        // An unknown company gives only the add row, the last row; tapping it opens
        // SchoolAddActivity with the query filled in.
        tapRow(company, rows(company).size() - 1);
        SchoolAddActivity add = follow(company, SchoolAddActivity.class);
        assertEquals("t-my 小店0031", ((EditText) add.findViewById(R.id.name_edit)).getText().toString());
        add.findViewById(R.id.rightText).performClick();
        waitFor("the add", add::isFinishing);
        assertEquals("添加成功", toast());
        // A successful add also closes the search screen that opened it.
        assertTrue(company.isFinishing());

        SchoolSearchActivity again = searchFrom(info, R.id.companyView);
        search(again, "t-my 小店0031");
        waitFor("the new entry", () -> rows(again).contains("t-my 小店0031"));
    }

    @Test
    public void enterKeySearchesOnce() {
        appUser("13400000036");
        SchoolSearchActivity s = open(SchoolSearchActivity.class, new Intent().putExtra("scholl", true));
        EditText name = (EditText) s.findViewById(R.id.name_edit);
        name.setText("复旦大学");
        // the user presses Enter on the keyboard
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor("the results", () -> rows(s).contains("复旦大学"));
        waitForAnswers("every search");
        assertEquals(1, java.util.Collections.frequency(rows(s), "复旦大学"));
    }

    @Test
    public void emptyQueryShowsItsTipAndSendsNothing() {
        appUser("13400000032");
        SchoolSearchActivity s = open(SchoolSearchActivity.class, new Intent().putExtra("scholl", true));
        search(s, "");
        idle();
        assertEquals("输入内容不能为空", toast());
        // An empty query shows its tip and no rows.
        assertEquals(0, rows(s).size());
    }

    @Test
    public void loadMoreAppendsTheNextPageThenOffersToAdd() {
        Account me = appUser("13400000033");
        for (int i = 1; i <= 12; i++) {
            // Twelve entries named t-my学院01 to t-my学院12 that only this query matches.
            ok(me, "profile/add", "type", "1", "text", String.format("t-my学院%02d", i));
        }
        SchoolSearchActivity s = open(SchoolSearchActivity.class, new Intent().putExtra("scholl", true));
        search(s, "t-my学院");
        // The first page is ten rows and has no add row, since more results remain.
        waitFor("page 1", () -> rows(s).size() == 10);
        assertFalse(rows(s).contains("找不到我的学校？点击添加"));
        loadMore(list(s));
        // The second page adds the last two entries and then the add row: 10 + 2 + 1 = 13 rows,
        // with t-my学院12 just before the add row.
        waitFor("page 2", () -> rows(s).size() == 13);
        assertEquals("t-my学院12", rows(s).get(11));
        assertEquals("找不到我的学校？点击添加", rows(s).get(12));
    }

    @Test
    public void aSavedSchoolIsShownAndChangingItClosesBothScreens() {
        Account me = appUser("13400000034");
        // The saved school on the device is what SchoolActivity shows, so no server call is needed
        // for it.
        SaveUtil.getIntance().setStr("uschool", "北京大学");
        UserInfoActivity info = open(UserInfoActivity.class, new Intent());
        info.findViewById(R.id.schoolView).performClick();
        SchoolActivity current = follow(info, SchoolActivity.class);
        assertTrue(texts(current).contains("北京大学"));
        current.findViewById(R.id.rightText).performClick();
        SchoolSearchActivity s = follow(current, SchoolSearchActivity.class);
        search(s, "清华大学");
        waitFor("the results", () -> rows(s).contains("清华大学"));
        tapRow(s, rows(s).indexOf("清华大学"));
        latestDialog().findViewById(R.id.ok_text).performClick();
        waitFor("the save", s::isFinishing);
        // Saving a new pick closes the search screen and the SchoolActivity that opened it.
        assertTrue(current.isFinishing());
        assertEquals("清华大学", profile(me).get("school").getAsString());
    }

    @Test
    public void addingNeedsNonBlankText() {
        appUser("13400000035");
        // The "school" extra makes this the school version of the add screen, as its title shows.
        SchoolAddActivity add = open(SchoolAddActivity.class, new Intent().putExtra("key", "x").putExtra("school", true));
        assertTrue(texts(add).contains("添加学校"));
        EditText field = (EditText) add.findViewById(R.id.name_edit);
        field.setText("   ");
        View commit = add.findViewById(R.id.rightText);
        // Spaces alone keep the commit button disabled; text with spaces around it enables it.
        assertFalse(commit.isEnabled());
        field.setText(" t-my 新学校 ");
        assertTrue(commit.isEnabled());
    }
}
