/*
 * Runs the whole publish path a new user takes, from the home screen's add button to a project
 * that the home list shows and opens, checking each sub-screen on the way. The target screen is
 * the hub: content, duration, rewards and contact each open from one of its rows and return to it
 * through back, which passes true only where a result must reach the target. After the publish,
 * the server copy of the project is read to check that the money, days, photos, voice clip and
 * reward all arrived. record holds the microphone by sending raw touch events.
 */
package com.jalrelix.android.publish;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.publish.PublishSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17: publish from the home tab's "+", with photos, a voice clip, a duration and a reward. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Test
    public void publishedProjectShowsInHomeListAndOpens() {
        Account me = appUser("13300000001");
        photos(2);
        // Each read from the microphone shadow sleeps size*1000/88200 ms, that is 44100 samples of
        // 2 bytes per second. A 4410-byte read sleeps 50 ms, so a clip grows at about real time.
        microphone();
        // Granted at the start, so the permission checks in the screens below pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        MainActivity main = home;
        main.findViewById(R.id.am_iv_add).performClick();
        CrowdFundTargetActivity target = next(main, CrowdFundTargetActivity.class);
        // The target screen starts a notes web page when it opens. started consumes that intent
        // and fails unless its url ends in the notes path.
        assertTrue(started(target, TransparentWebView.class).getStringExtra("url").endsWith("misc/projectNotes"));

        // Content: title, text, two photos from the album, a 4-second voice clip.
        target.findViewById(R.id.rl_content).performClick();
        LaunchCrowdfundingActivity content = next(target, LaunchCrowdfundingActivity.class);
        ((EditText) content.findViewById(R.id.et_desc_crowdfun)).setText("t-publish 小明的学费");
        ((EditText) content.findViewById(R.id.et_content_crowdfun)).setText("今年的学费还差一些，请大家帮帮忙。");
        content.findViewById(R.id.flc_rl_sphoto).performClick();
        SelectPhotoActivity album = next(content, SelectPhotoActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.myGrid);
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // The counter on the album's confirm button must read 2 after two cells are tapped.
        assertEquals("2", ((TextView) album.findViewById(R.id.rightNumText)).getText().toString());
        album.findViewById(R.id.rightText).performClick();
        // With false no result is delivered. The content screen only restarts and resumes, and it
        // must then show the front picture.
        back(album, content, false);
        assertEquals(View.VISIBLE, content.findViewById(R.id.iv_launch_crowdfund_front).getVisibility());
        // Records four seconds, read from the on-screen timer (see record below).
        record(content, "4s");
        content.findViewById(R.id.recordview_btn_insert).performClick();
        assertEquals(View.VISIBLE, content.findViewById(R.id.tweet_img_layout).getVisibility());
        content.findViewById(R.id.rightText).performClick();
        // true delivers the content screen's result before the target screen resumes, and the
        // title must then appear in the target's text.
        back(content, target, true);
        assertTrue(texts(target).contains("t-publish 小明的学费"));

        // Duration: 10 days.
        target.findViewById(R.id.rl_dealine).performClick();
        AdjustTimeActivity days = next(target, AdjustTimeActivity.class);
        ((SeekBar) days.findViewById(R.id.seekBar)).setProgress(10);
        assertTrue(texts(days).contains("平台将收取筹款额的2.0%作为服务费"));
        days.findViewById(R.id.rightText).performClick();
        back(days, target, false);

        // One reward.
        target.findViewById(R.id.rl_repay).performClick();
        AddRepayActivity rewards = next(target, AddRepayActivity.class);
        rewards.findViewById(R.id.rl_add_one_repay).performClick();
        RepaySettingActivity reward = next(rewards, RepaySettingActivity.class);
        ((EditText) reward.findViewById(R.id.et_need_money)).setText("50");
        ((EditText) reward.findViewById(R.id.editText_content)).setText("一封手写感谢信");
        ((EditText) reward.findViewById(R.id.et_repay_num)).setText("20");
        reward.findViewById(R.id.rightText).performClick();
        // The editor finishes only after its save, and back requires a finished screen, so the
        // wait comes first.
        waitFor("the reward saved", reward::isFinishing);
        back(reward, rewards, true);
        assertTrue(texts(rewards).toString(), texts(rewards).contains("一封手写感谢信"));
        rewards.findViewById(R.id.leftBtn).performClick();
        back(rewards, target, false);
        // The target row now shows a count of one reward.
        assertTrue(texts(target).contains("1个回报"));

        // The contact rows come from the profile.
        target.findViewById(R.id.rl_link).performClick();
        ContactInformationActivity contact = next(target, ContactInformationActivity.class);
        // The contact screen must show the phone number that was passed to appUser.
        assertTrue(texts(contact).contains("13300000001"));
        contact.findViewById(R.id.leftBtn).performClick();
        back(contact, target, false);

        ((EditText) target.findViewById(R.id.et_deadline)).setText("5000");
        target.findViewById(R.id.btn_launch_crowd).performClick();
        waitFor("the publish", target::isFinishing);
        assertEquals("项目发起成功", toast());
        // A successful publish starts the owner's detail screen, and a share dialog opens on it.
        ProjectDetailSponsorActivity detail = next(target, ProjectDetailSponsorActivity.class);
        waitFor("the project", () -> texts(detail).contains("t-publish 小明的学费"));
        View share = latestDialog().getWindow().getDecorView();
        assertNotNull(find(share, "微信好友"));

        // The new project's id is read from the intent that opened the detail screen.
        int id = detail.getIntent().getIntExtra("id", 0);
        JsonObject p = view(me, id);
        assertEquals(5000, p.get("target_money").getAsInt());
        assertEquals(10, p.get("target_day").getAsInt());
        assertEquals(2, p.getAsJsonArray("thumbs").size());
        // A non-empty audio_url shows that the recorded clip was uploaded with the project.
        assertFalse(p.get("audio_url").getAsString().isEmpty());
        assertEquals("一封手写感谢信", p.getAsJsonArray("payoff").get(0).getAsJsonObject().get("description").getAsString());

        // Back home: the publish reloads the following list (-3); the home tab, chosen again, reloads the shown list.
        click(share, "取消");
        // Back must finish the detail screen, or the back call below throws.
        detail.onBackPressed();
        back(detail, main, false);
        main.findViewById(R.id.layout_one).performClick(); // marks the home tab chosen (a logged-in start skips that)
        main.findViewById(R.id.layout_one).performClick();
        pass(1500);
        waitFor("the home list", () -> find(main.getWindow().getDecorView(), "t-publish 小明的学费") != null);
        View row = find(main.getWindow().getDecorView(), "t-publish 小明的学费");
        // The item click needs the row's position in its own ListView, so the list is found by
        // walking up from the row.
        android.widget.ListView list = listOf(row);
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        ProjectDetailSponsorActivity opened = next(main, ProjectDetailSponsorActivity.class);
        waitFor("the opened project", () -> texts(opened).contains("t-publish 小明的学费"));
        // "4 ''" is the voice length shown for the 4-second clip; the media player shadow also
        // reports 4000 ms for every clip.
        assertTrue(texts(opened).toString(), texts(opened).contains("4 ''"));
        assertTrue(texts(opened).toString(), texts(opened).toString().contains("目标金额￥5000元"));
    }

    /** Holds the microphone for as long as the timer needs to show {@code shown}, then lets go. */
    static void record(LaunchCrowdfundingActivity content, String shown) {
        // Opens the recording panel only when it is hidden, so the helper works whether or not the
        // panel is already open.
        if (content.findViewById(R.id.ll_playrecord_dialog).getVisibility() != View.VISIBLE) {
            content.findViewById(R.id.iv_launch_crowdfund_playrecord).performClick();
            idle();
        }
        View mic = content.findViewById(R.id.recordview_start);
        int[] at = new int[2];
        mic.getLocationInWindow(at);
        // The touch point is the button's center in window coordinates. A button at 100,300 sized
        // 80 by 40 is pressed at 140,320.
        float x = at[0] + mic.getWidth() / 2f, y = at[1] + mic.getHeight() / 2f;
        View root = content.getWindow().getDecorView();
        // The down event goes through the window's root view, so the app's own touch handling
        // decides which view receives it.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        TextView time = (TextView) content.findViewById(R.id.recordview_text_time);
        // The press is held until the timer text equals shown exactly, for example "4s", and only
        // then released.
        waitFor("the recording", () -> time.getText().toString().equals(shown));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Walks up the parents until the next one is a ListView. v must sit inside a ListView;
     * otherwise the walk runs past the top of the view tree and fails with a cast or null error.
     */
    static android.widget.ListView listOf(View v) {
        while (!(v.getParent() instanceof android.widget.ListView)) {
            v = (View) v.getParent();
        }
        return (android.widget.ListView) v.getParent();
    }
}
