/*
 * Tests real-name certification: the status screen, the personal form (name, number, ID type and
 * three pictures), the group form, and what the status screen shows after a review passes or
 * fails. Pictures are real PNG files written to temp storage and returned as if the album had
 * answered; the ID type is chosen on SelectActivity and handed back with PhoneTest.deliver. A
 * submission is confirmed both by the status screen starting and by reading cert_status from the
 * server, and reviews are decided with server().reviewCert.
 */
package com.jalrelix.android.my;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.my.MySupport.*;
import static com.jalrelix.android.my.PhoneTest.deliver;
import static com.jalrelix.android.my.PhoneTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.my.activity.AuthenticationActivity;
import com.jalrelix.android.fragment.my.activity.AuthenticationCompleteActivity;
import com.jalrelix.android.fragment.my.activity.AuthenticationGroupActivity;
import com.jalrelix.android.fragment.my.activity.AuthenticationStatusActivity;
import com.jalrelix.android.fragment.my.activity.SelectActivity;
import com.jalrelix.android.fragment.home.activity.SelectPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

/** J27: certification status, personal and group requests, the passed record. */
@RunWith(RobolectricTestRunner.class)
public class CertificationTest {

    /** A picture in the phone's storage, as the album would offer it. */
    static String picture(String name) {
        try {
            // Writes a 40×30 RGB PNG. IOException is rethrown unchecked, so callers, including the
            // Runnables below, need no try block.
            File f = File.createTempFile("t-my-" + name, ".png");
            javax.imageio.ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
            return f.getPath();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static AuthenticationStatusActivity status(Intent intent) {
        AuthenticationStatusActivity s = open(AuthenticationStatusActivity.class, intent);
        // The status screen's layout becomes visible only once the status has loaded.
        waitFor("the status", () -> s.findViewById(R.id.authentication_layout).getVisibility() == View.VISIBLE);
        return s;
    }

    /** Picks a picture for an image slot through the album screen's answer. */
    private static void choose(AuthenticationActivity a, int slot) {
        a.findViewById(slot).performClick();
        // A slot tap opens the head-portrait album, and its answer carries the file path in
        // "choose_path".
        Intent album = shadowOf(a).getNextStartedActivity();
        assertTrue(album.getComponent().getClassName().endsWith("SelectHeadPortraitActivity"));
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("choose_path", picture("cert")));
    }

    private static void idType(AuthenticationActivity a, int row) {
        a.findViewById(R.id.card_type).performClick();
        SelectActivity select = follow(a, SelectActivity.class);
        ((ListView) select.findViewById(R.id.select_listView)).performItemClick(null, row, row);
        deliver(a, select);
    }

    private static String statusAfterSubmit(Activity a, Account me) {
        a.findViewById(R.id.submit).performClick();
        waitFor("the status screen", () -> "AuthenticationStatusActivity".equals(startedClass(a)));
        Intent next = started(a);
        // The status screen opened after a submit must hide its back button.
        assertTrue(next.getBooleanExtra("isHideBack", false));
        // The tests expect cert_status "2" right after a submit, when the status screen says the
        // request is under review.
        return ok(me, "profile/getCertStatus").getAsJsonObject().get("cert_status").getAsString();
    }

    /** Fills the personal form with this name and number and its three pictures, then submits. */
    private static String submitPersonal(AuthenticationActivity form, Account me, String name, String code) {
        type(form, R.id.nameEdit, name);
        type(form, R.id.codeEdit, code);
        choose(form, R.id.certificates_img_one);
        choose(form, R.id.certificates_img_two);
        choose(form, R.id.certificates_img_three);
        return statusAfterSubmit(form, me);
    }

    @Test
    public void personalRequestIsReviewedAndShownAsPassed() {
        Account me = appUser("13400000061");
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.layout_four).performClick();
        main.findViewById(R.id.authentication_view).performClick();
        AuthenticationStatusActivity status = status(shadowOf(main).getNextStartedActivity());
        assertTrue(texts(status).contains("你还没有实名认证"));
        status.findViewById(R.id.go_personal).performClick();
        // The pass lets the personal form start before follow looks for it.
        pass(600);
        AuthenticationActivity form = follow(status, AuthenticationActivity.class);

        idType(form, 1);
        assertEquals("护照", label(form, R.id.identityText));
        assertEquals("2", submitPersonal(form, me, "李四", "E12345678"));
        AuthenticationStatusActivity review = status(shadowOf(form).getNextStartedActivity());
        assertTrue(texts(review).contains("认证资料已提交，正在审核中"));
        // The form closes only after a delay, so time is passed before isFinishing is checked.
        pass(900);
        assertTrue(form.isFinishing());

        server().reviewCert(me.uid, true, "");
        MainActivity later = open(MainActivity.class, new Intent());
        later.findViewById(R.id.layout_four).performClick();
        // The saved status is polled until the review result, 3, arrives; only then does the entry
        // open the completed record.
        waitFor("the passed status", () -> com.jalrelix.android.util.SaveUtil.getIntance().getmAuthentiaction().getCert_status() == 3);
        later.findViewById(R.id.authentication_view).performClick();
        AuthenticationCompleteActivity done = follow(later, AuthenticationCompleteActivity.class);
        assertTrue(texts(done).containsAll(java.util.Arrays.asList("李四", "E12345678", "护照")));
    }

    @Test
    public void groupRequestFromFiveQuickTaps() {
        Account me = appUser("13400000062");
        AuthenticationStatusActivity status = status(new Intent());
        // Six taps with no time between them open the group form; after the 600 ms pass, no
        // personal form has been started.
        for (int i = 0; i < 6; i++) {
            status.findViewById(R.id.go_personal).performClick();
        }
        AuthenticationGroupActivity form = follow(status, AuthenticationGroupActivity.class);
        pass(600);
        assertNull(shadowOf(status).getNextStartedActivity());

        type(form, R.id.group_nameEdit, "t-my 基金会");
        type(form, R.id.group_addressEdit, "北京市海淀区");
        type(form, R.id.group_tel_nameEditw, "王五");
        form.findViewById(R.id.submit).performClick();
        // Submitting without proof material gives this tip; one album photo is then picked through
        // SelectPhotoActivity.
        assertEquals("请上传机构证明材料", toast());
        photos(1);
        form.findViewById(R.id.iv_launch_crowdfund_sphoto).performClick();
        pass(100); // the album opens a moment after the tap
        SelectPhotoActivity album = follow(form, SelectPhotoActivity.class);
        ((GridView) album.findViewById(R.id.myGrid)).getChildAt(0).performClick();
        album.findViewById(R.id.rightText).performClick();
        assertEquals("2", statusAfterSubmit(form, me));
        assertEquals(2, ok(me, "profile/getCertStatus").getAsJsonObject().get("is_group").getAsInt());
    }

    @Test
    public void missingFieldsAreNamedInOrder() {
        appUser("13400000063");
        AuthenticationActivity form = open(AuthenticationActivity.class, new Intent());
        // Each submit names only the first missing field, and the matching field is filled after
        // each tip. Five submits therefore give five tips in order; the handheld photo is never
        // filled, so no screen starts.
        String[] tips = {"请填写真实姓名", "请填写证件号码", "请上传证件正面照片", "请上传证件背面照片", "请上传手持证件照片"};
        Runnable[] fill = {
            () -> type(form, R.id.nameEdit, "赵六"),
            () -> type(form, R.id.codeEdit, "110101199001011234"),
            () -> choose(form, R.id.certificates_img_one),
            () -> choose(form, R.id.certificates_img_two),
        };
        for (int i = 0; i < tips.length; i++) {
            form.findViewById(R.id.submit).performClick();
            assertEquals(tips[i], toast());
            if (i < fill.length) {
                fill[i].run();
            }
        }
        assertNull(startedClass(form));
    }

    @Test
    public void switchingToOrFromIdCardClearsTheNumberAndSetsItsLength() {
        appUser("13400000064");
        AuthenticationActivity form = open(AuthenticationActivity.class, new Intent());
        EditText number = (EditText) form.findViewById(R.id.codeEdit);
        idType(form, 0);
        // With the ID card type (row 0) the number is capped at 18 characters, so 22 typed
        // characters keep 18. Row 2 clears the field and allows all 22, a switch from row 2 to row
        // 1 keeps them, and returning to row 0 clears the field again.
        number.setText("1234567890123456789012");
        assertEquals(18, number.length());
        idType(form, 2);
        assertEquals(0, number.length());
        number.setText("1234567890123456789012");
        assertEquals(22, number.length());
        idType(form, 1);
        assertEquals(22, number.length());
        idType(form, 0);
        assertEquals(0, number.length());
    }

    @Test
    public void rejectedRequestShowsTheRemarkAndIsSentAgainWithItsPictures() {
        Account me = appUser("13400000065");
        // The request is seeded straight through the API with cert_type "2" and three thumbs, then
        // rejected with a remark.
        ok(me, "profile/addUserCert", "real_name", "钱七", "cert", "110101199001011111", "cert_type", "2",
                "cert_thumbs[]", "a.png", "cert_thumbs[]", "b.png", "cert_thumbs[]", "c.png");
        server().reviewCert(me.uid, false, "照片不清楚");
        AuthenticationStatusActivity status = status(new Intent());
        assertTrue(texts(status).contains("认证未通过，原因：照片不清楚"));
        assertEquals(View.VISIBLE, status.findViewById(R.id.moreBtn).getVisibility());
        assertEquals("重新认证", label(status, R.id.go_home));
        status.findViewById(R.id.go_home).performClick();
        AuthenticationActivity form = follow(status, AuthenticationActivity.class);
        assertEquals("钱七", label(form, R.id.nameEdit));
        // cert_type 2 shows as passport, matching the form's row 1; a later test shows the ID card
        // is sent as cert_type 1.
        assertEquals("护照", label(form, R.id.identityText));
        assertEquals("2", statusAfterSubmit(form, me));
    }

    @Test
    public void aNewFormSendsTheIdCardItShowsAfterPassportWasChosenOnALeftForm() {
        Account me = appUser("13400000067");
        // the user picks passport, then leaves without submitting
        AuthenticationActivity left = open(AuthenticationActivity.class, new Intent());
        idType(left, 1);
        assertEquals("护照", label(left, R.id.identityText));
        // The passport choice is made on a form that is closed without submitting; the new form
        // must show and send the ID card, so the choice does not carry over.
        left.finish();
        AuthenticationActivity form = open(AuthenticationActivity.class, new Intent());
        assertEquals("身份证", label(form, R.id.identityText));
        assertEquals("2", submitPersonal(form, me, "周九", "110101199001013333"));
        assertEquals(1, ok(me, "profile/getCertStatus").getAsJsonObject().get("cert_type").getAsInt());
    }

    @Test
    public void underReviewAfterSubmitKeepsTheUserUntilDone() {
        Account me = appUser("13400000066");
        ok(me, "profile/addUserCert", "real_name", "孙八", "cert", "110101199001012222",
                "cert_thumbs[]", "a.png", "cert_thumbs[]", "b.png", "cert_thumbs[]", "c.png");
        // isHideBack hides the back button and isFinish makes back presses do nothing; only
        // go_home, labelled as a finished submission, closes the screen.
        AuthenticationStatusActivity status = status(new Intent().putExtra("isHideBack", true).putExtra("isFinish", true));
        assertEquals(View.GONE, status.findViewById(R.id.leftBtn).getVisibility());
        status.onBackPressed();
        assertFalse(status.isFinishing());
        assertEquals("提交成功", label(status, R.id.go_home));
        status.findViewById(R.id.go_home).performClick();
        assertTrue(status.isFinishing());
    }
}
