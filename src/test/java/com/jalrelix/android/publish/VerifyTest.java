/*
 * Walks an owner through verifying a project by category. The path runs from the owner page to the
 * verification web page, into the category list, then to the proof form with one picked photo and
 * a confirming dialog, and ends on the shown verification page. Web-page calls are made with
 * pageCall on the hosting activity.
 */
package com.jalrelix.android.publish;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.publish.PublishSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J21: the owner has a project verified by category, with photos of the proof. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    @Test
    public void verifyByCategoryThenViewIt() {
        Account me = appUser("13300000031");
        photos(1);
        int id = project(me, "t-publish 待证实");
        ProjectDetailSponsorActivity s = OwnerTest.ownView(id, "t-publish 待证实");
        s.findViewById(R.id.detail_confirm_item).performClick();
        ProjectTypeWebViewActivity page = next(s, ProjectTypeWebViewActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("manage/verify?project_id=" + id));
        // The page's startProjectConfirm call opens the category list.
        pageCall(page, "startProjectConfirm");
        ProjectTypeSelectActivity types = next(page, ProjectTypeSelectActivity.class);
        // Position 1 is read only after the server's answer, because before it the bundled list
        // puts another category there.
        waitForAnswers("the categories"); // the bundled list shows first, in another order
        ListView list = (ListView) types.findViewById(R.id.card_list);
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        ProjectTypeDetailActivity form = next(types, ProjectTypeDetailActivity.class);
        // The form's title and hint come from the chosen category.
        assertEquals("助学", ((android.widget.TextView) form.findViewById(R.id.middle_text)).getText().toString());
        EditText remark = (EditText) form.findViewById(R.id.project_type_edit);
        assertEquals("请上传录取通知书或在校证明、家庭经济情况证明", remark.getHint().toString());
        form.findViewById(R.id.project_type_add_photo).performClick();
        SelectPhotoActivity album = next(form, SelectPhotoActivity.class);
        ((GridView) album.findViewById(R.id.myGrid)).getChildAt(0).performClick();
        album.findViewById(R.id.rightText).performClick();
        back(album, form, false);
        remark.setText("附上录取通知书");
        form.findViewById(R.id.commit).performClick();
        // Commit first asks in a dialog; only its submit button sends the request, and success
        // closes the form.
        click(latestDialog().getWindow().getDecorView(), "提交");
        waitFor("the verification", form::isFinishing);
        assertEquals("提交成功", toast());
        // After closing, the form opens the shown page for the same project.
        ProjectTypeWebViewActivity shown = next(form, ProjectTypeWebViewActivity.class);
        assertTrue(shadowOf((WebView) shown.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("verify/show?project_id=" + id));
        // The shown page must carry the category and the remark just typed.
        assertTrue(page(shown).contains("认证类别：助学"));
        assertTrue(page(shown).contains("附上录取通知书"));
        pageCall(shown, "confirmCommonSuccess"); // the owner's page reports the category: it may be changed
        assertEquals(android.view.View.VISIBLE, shown.findViewById(R.id.rightBtn).getVisibility());
    }
}
