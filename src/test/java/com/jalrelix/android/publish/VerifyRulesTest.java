/*
 * Checks the field rules of the confirmation, proof and challenge forms, the server's refusals of
 * a confirmation and of an update, and the login detour a visitor takes from the confirmation web
 * page. Form tests click submit after each field and expect a toast naming the next missing one,
 * so the fields are typed in the order the form checks them. The visitor tests clear the saved
 * user and tap the page's button. They then answer the started login activity with RESULT_OK
 * through the activity shadow and wait for what the page does next.
 */
package com.jalrelix.android.publish;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.publish.PublishSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.*;
import com.jalrelix.android.fragment.my.activity.SelectActivity;
import com.jalrelix.android.login.LoginActivity;
import com.jalrelix.android.util.SaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the verification, confirmation, challenge and update forms, and the login detour. */
@RunWith(RobolectricTestRunner.class)
public class VerifyRulesTest {

    /**
     * Puts text into the EditText with the given id; the cast fails if the id names another kind
     * of view.
     */
    static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    @Test
    public void confirmFormNeedsEveryFieldAndOwnerIsRefused() {
        Account me = appUser("13300000101");
        int id = project(me, "t-publish 自己证实");
        SubmitConfirmActivity f = show(SubmitConfirmActivity.class, new Intent().putExtra("project_id", id));
        // Each click reports only the first missing field, so the toasts come in order: content,
        // relationship, name, phone.
        f.findViewById(R.id.submit).performClick();
        assertEquals("请填写证实内容", toast());
        type(f, R.id.editText_confirm_reason, "是真的");
        f.findViewById(R.id.submit).performClick();
        assertEquals("请选择与发起人的关系", toast());
        f.findViewById(R.id.choose_relationship).performClick();
        // The relationship picker is answered directly. The reply to the SelectActivity start is
        // item 1 of the app's own relationship list, sent back as the Serializable extra "result".
        shadowOf(f).receiveResult(started(f, SelectActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("result", (java.io.Serializable) com.jalrelix.android.util.Tools
                        .getSelectList(f, f.getString(R.string.select_relationship)).get(1)));
        f.findViewById(R.id.submit).performClick();
        assertEquals("请填写真实姓名", toast());
        type(f, R.id.nameEdit, "王五");
        // The ID number is typed along with the name, and the next toast is already about the
        // phone.
        type(f, R.id.cardEdit, "110101199001011234");
        f.findViewById(R.id.submit).performClick();
        assertEquals("请填写联系电话", toast());
        type(f, R.id.mobileEdit, "13300000101");
        f.findViewById(R.id.submit).performClick();
        // With every field filled the request reaches the server, which refuses because the
        // project belongs to the same user; the form must stay open.
        waitFor("the refusal", () -> "不能证实或质疑自己的项目".equals(toast()));
        assertFalse(f.isFinishing());
    }

    @Test
    public void visitorConfirmsAfterLoggingIn() {
        appUser("13300000102");
        int id = project(signIn("13300000103"), "t-publish 先登录");
        // Clearing the saved user makes the page see a visitor, so its button leads to login
        // first.
        SaveUtil.getIntance().clearUser();
        String url = server().webUrl() + "verify/show?project_id=" + id;
        ProjectDetailsConfirmActivity page = show(ProjectDetailsConfirmActivity.class,
                new Intent().putExtra("project_id", id).putExtra("url", url));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        click(page.getWindow().getDecorView(), "我来帮TA证实");
        Intent toLogin = started(page, LoginActivity.class);
        // The login start must carry the "login" extra 2009.
        assertEquals(2009, toLogin.getIntExtra("login", 0));
        login("13300000102");
        shadowOf(page).receiveResult(toLogin, Activity.RESULT_OK, null);
        // The page does its project check only after the login result, so the test waits until
        // something has been started and then expects the confirmation form for the same project
        // id.
        waitFor("the project check", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(id, started(page, SubmitConfirmActivity.class).getIntExtra("project_id", 0));
    }

    @Test
    public void visitorWhoConfirmedBeforeIsToldAfterLoggingIn() {
        Account me = appUser("13300000106");
        int id = project(signIn("13300000107"), "t-publish 证实过了");
        // This user has already confirmed through the API, so after the login detour the page must
        // show a toast and start no form.
        ok(me, "verify/add", "project_id", String.valueOf(id), "type", "2", "remark", "是真的", "relation", "1",
                "real_name", "王五", "id_number", "110101199001011234", "contact", "13300000106");
        SaveUtil.getIntance().clearUser();
        ProjectDetailsConfirmActivity page = show(ProjectDetailsConfirmActivity.class, new Intent()
                .putExtra("project_id", id).putExtra("url", server().webUrl() + "verify/show?project_id=" + id));
        click(page.getWindow().getDecorView(), "我来帮TA证实");
        Intent toLogin = started(page, LoginActivity.class);
        login("13300000106");
        shadowOf(page).receiveResult(toLogin, Activity.RESULT_OK, null);
        waitFor("the refusal", () -> "你已经证实过该项目".equals(toast()));
        assertNull(shadowOf(page).peekNextStartedActivity());
    }

    @Test
    public void proofAndChallengeFormsNeedTextAndPhoto() {
        Account me = appUser("13300000104");
        int id = project(me, "t-publish 材料");
        // The proof form is given its category through the id, typeid, typename and typedesc
        // extras.
        ProjectTypeDetailActivity proof = show(ProjectTypeDetailActivity.class, new Intent().putExtra("id", id)
                .putExtra("typeid", 1).putExtra("typename", "大病救助").putExtra("typedesc", "请上传诊断证明"));
        proof.findViewById(R.id.commit).performClick();
        // Text is checked before the photo; with text but no photo the toast asks for the picture.
        assertEquals("请填写证明说明", toast());
        type(proof, R.id.project_type_edit, "诊断书");
        proof.findViewById(R.id.commit).performClick();
        assertEquals("请上传证明图片", toast());

        SubmitChallengeActivity challenge = show(SubmitChallengeActivity.class, new Intent().putExtra("project_id", id));
        challenge.findViewById(R.id.submit).performClick();
        // The challenge form refuses an empty reason.
        assertEquals("请填写举报理由", toast());
    }

    @Test
    public void updateOfDeletedProjectShowsServerMessage() {
        Account me = appUser("13300000105");
        int id = project(me, "t-publish 删后更新");
        // This form takes its project id under "projectId", not the "project_id" extra used by the
        // other forms.
        UpdateCrowdFundActiviy u = show(UpdateCrowdFundActiviy.class, new Intent().putExtra("projectId", id));
        type(u, R.id.et_content_update, "还有进展");
        // The project is deleted after the form is open and filled, so only the submit meets the
        // server's refusal, and the form must stay open.
        ok(me, "user/deleteProject", "project_id", String.valueOf(id), "reason_id", "1");
        u.findViewById(R.id.rightText).performClick();
        waitFor("the refusal", () -> "项目已删除".equals(toast()));
        assertFalse(u.isFinishing());
    }
}
