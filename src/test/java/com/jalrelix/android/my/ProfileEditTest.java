/*
 * Tests the profile fields edited from UserInfoActivity: name, WeChat ID, blurb and avatar, with
 * the input rules of each editing screen. Each edit opens a row's screen, types a value, saves,
 * and checks the row on UserInfoActivity, the value SaveUtil keeps on the device and the user's
 * public summary on the server. The avatar path stands in for the camera and the crop by writing a
 * JPEG where each request asks for one and answering OK. The upload address is a static field that
 * one test swaps out to force a failure and puts back afterwards.
 */
package com.jalrelix.android.my;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.my.MySupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrelix.android.R;
import com.jalrelix.android.commonview.TantuCommomView;
import com.jalrelix.android.fragment.my.activity.PersonalBlurbActivity;
import com.jalrelix.android.fragment.my.activity.UserInfoActivity;
import com.jalrelix.android.fragment.my.activity.UserNameActivity;
import com.jalrelix.android.fragment.my.activity.UserWxActivity;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.permission.Permissions;
import com.jalrelix.android.util.volley.RequestUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** J25: name, WeChat ID, blurb and avatar from UserInfoActivity, and their input rules. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    static JsonObject profile(Account a) {
        // space/summary is called without an account, so it reads the user's public profile; the
        // fields are read from its "user" object.
        return ok(null, "space/summary", "uid", String.valueOf(a.uid)).getAsJsonObject().getAsJsonObject("user");
    }

    static String row(UserInfoActivity info, int id) {
        // Each row shows its value as the right-hand text of a TantuCommomView.
        return ((TantuCommomView) info.findViewById(id)).getRightTextView().getText().toString();
    }

    private static EditText field(android.app.Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    /** Types the value on the screen the row opens, saves, and waits for the screen to close. */
    private static void edit(UserInfoActivity info, int rowId, Class<? extends android.app.Activity> screen, int fieldId, String value) {
        info.findViewById(rowId).performClick();
        android.app.Activity edit = follow(info, screen);
        field(edit, fieldId).setText(value);
        edit.findViewById(R.id.rightText).performClick();
        // Each edit screen closes on a successful save, so its finishing is the sign the server
        // has answered.
        waitFor("the save", edit::isFinishing);
    }

    @Test
    public void editsNameWeixinAndBlurb() {
        Account me = appUser("13400000011");
        UserInfoActivity info = open(UserInfoActivity.class, new Intent());
        assertEquals("用户0011", row(info, R.id.nameView));

        edit(info, R.id.nameView, UserNameActivity.class, R.id.name_edit, "  小明 ");
        edit(info, R.id.wxView, UserWxActivity.class, R.id.name_edit, "wx_xiaoming");
        edit(info, R.id.blurbView, PersonalBlurbActivity.class, R.id.editText_content, "喜欢众筹");

        // Only the latest toast can be read, so this checks the blurb save, the last of the three.
        assertEquals("修改成功", toast());
        // The name was typed with spaces around it and is shown and stored without them.
        assertEquals("小明", row(info, R.id.nameView));
        assertEquals("wx_xiaoming", row(info, R.id.wxView));
        assertEquals("喜欢众筹", row(info, R.id.blurbView));
        JsonObject u = profile(me);
        assertEquals("小明", u.get("uname").getAsString());
        assertEquals("wx_xiaoming", u.get("weixin").getAsString());
        assertEquals("喜欢众筹", u.get("description").getAsString());
    }

    @Test
    public void blankNameDisablesSaveAndSendsNothing() {
        Account me = appUser("13400000012");
        UserNameActivity screen = open(UserNameActivity.class, new Intent());
        field(screen, R.id.name_edit).setText("   ");
        // A name of spaces alone leaves save disabled; even when clicked, it shows the empty-name
        // tip and the server keeps the default name.
        assertFalse(screen.findViewById(R.id.rightText).isEnabled());
        screen.findViewById(R.id.rightText).performClick();
        idle();
        assertEquals("昵称不能为空", toast());
        assertFalse(screen.isFinishing());
        field(screen, R.id.name_edit).setText("a");
        assertTrue(screen.findViewById(R.id.rightText).isEnabled());
        assertEquals("用户0012", profile(me).get("uname").getAsString());
    }

    @Test
    public void nameKeeps48BytesAndTheServerRefusesMoreThan16Letters() {
        Account me = appUser("13400000013");
        UserNameActivity screen = open(UserNameActivity.class, new Intent());
        String fifty = "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwx";
        field(screen, R.id.name_edit).setText(fifty);
        // The 50-letter input is cut to its first 48 letters; each is a single byte.
        assertEquals(fifty.substring(0, 48), field(screen, R.id.name_edit).getText().toString());

        // Seventeen letters fit the field but are one over the server's limit of sixteen. The
        // server refuses them, and both the saved and the server name stay the default.
        field(screen, R.id.name_edit).setText("abcdefghijklmnopq");
        screen.findViewById(R.id.rightText).performClick();
        waitFor("the refusal", () -> "名字太长".equals(toast()));
        assertFalse(screen.isFinishing());
        assertEquals("用户0013", SaveUtil.getIntance().getSaveUser("uname"));
        assertEquals("用户0013", profile(me).get("uname").getAsString());
    }

    @Test
    public void blurbCountsLeftAndMayBeEmpty() {
        Account me = appUser("13400000014");
        ok(me, "profile/set", "type", "6", "description", "old");
        SaveUtil.getIntance().setStr("description", "old");
        PersonalBlurbActivity screen = open(PersonalBlurbActivity.class, new Intent());
        TextView left = (TextView) screen.findViewById(R.id.remind_left_input_word);
        // The field holds at most 120 characters, and the asserted counts fit (120 − length) / 3:
        // "old" leaves 117, shown as 39, "abcdef" leaves 114, shown as 38, and the full 120 leaves
        // 0.
        assertEquals("39", left.getText().toString());
        field(screen, R.id.editText_content).setText("abcdef");
        assertEquals("38", left.getText().toString());
        StringBuilder many = new StringBuilder();
        for (int i = 0; i < 130; i++) {
            many.append('x');
        }
        field(screen, R.id.editText_content).setText(many);
        assertEquals(120, field(screen, R.id.editText_content).length());
        assertEquals("0", left.getText().toString());

        // An empty blurb is still saved, clearing it on the server and on the device.
        field(screen, R.id.editText_content).setText("");
        screen.findViewById(R.id.rightText).performClick();
        waitFor("the save", screen::isFinishing);
        assertEquals("", profile(me).get("description").getAsString());
        assertEquals("", SaveUtil.getIntance().getSaveUser("description"));
    }

    @Test
    public void weixinMayBeClearedAndIsCappedAt30Bytes() {
        Account me = appUser("13400000015");
        ok(me, "profile/set", "type", "5", "weixin", "old_wx");
        // The saved WeChat ID is set on the device as well, since the screen fills its field from
        // what the device keeps.
        SaveUtil.getIntance().setStr("uweixin", "old_wx");
        UserWxActivity screen = open(UserWxActivity.class, new Intent());
        assertEquals("old_wx", field(screen, R.id.name_edit).getText().toString());
        field(screen, R.id.name_edit).setText("0123456789012345678901234567890123");
        // The 34 digits typed are cut to 30, the limit the test's name gives.
        assertEquals(30, field(screen, R.id.name_edit).length());
        screen.findViewById(R.id.clear).performClick();
        screen.findViewById(R.id.rightText).performClick();
        waitFor("the save", screen::isFinishing);
        assertEquals("", profile(me).get("weixin").getAsString());
    }

    /** The camera's or the crop's part: writes a picture where the screen asked for one, and answers OK. */
    private static void answerWithPicture(UserInfoActivity info) throws java.io.IOException {
        ShadowActivity.IntentForResult ask = shadowOf(info).getNextStartedActivityForResult();
        // The screen names its output file through EXTRA_OUTPUT; the picture is written there,
        // because the answer itself carries no data.
        File out = new File(((Uri) ask.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        // A blank 300×300 RGB picture is enough for the crop and the upload that follow.
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", out);
        shadowOf(info).receiveResult(ask.intent, Activity.RESULT_OK, null);
    }

    /** From the avatar row: take a photo, crop it, and the upload starts. */
    private static void newAvatar(UserInfoActivity info) throws java.io.IOException {
        info.findViewById(R.id.userinfo).performClick();
        latestDialog().findViewById(R.id.takephoto_Btn).performClick();
        // Two answers in order: the first is the camera's photo, the second the crop of it that
        // starts the upload.
        answerWithPicture(info);
        answerWithPicture(info);
    }

    @Test
    public void avatarUploadThatFailsIsToldAndARetrySavesIt() throws java.io.IOException {
        Account me = appUser("13400000016");
        // Both permissions are granted first, so taking the photo goes ahead without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.CAMERA);
        UserInfoActivity info = open(UserInfoActivity.class, new Intent());
        String address = RequestUrl.UPLOAD_IMAGE;
        // The swap is undone in finally, so later requests and tests use the real address even
        // when the wait fails.
        RequestUrl.UPLOAD_IMAGE = address.replace("avatarUpdate", "gone"); // answered by a 404 with no JSON
        try {
            newAvatar(info);
            waitFor("the failure", () -> "请求失败，请稍后重试".equals(toast()));
        } finally {
            RequestUrl.UPLOAD_IMAGE = address;
        }
        // After the failure and 600 ms more, the loading dialog has closed.
        pass(600);
        assertFalse("the loading dialog is gone", latestDialog().isShowing());

        newAvatar(info);
        // The retry goes to the real address; the saved avatar becomes an http URL matching the
        // server's.
        waitFor("the new avatar", () -> SaveUtil.getIntance().getSaveUser("uavatar").startsWith("http"));
        assertEquals(SaveUtil.getIntance().getSaveUser("uavatar"), profile(me).get("avatar").getAsString());
    }
}
