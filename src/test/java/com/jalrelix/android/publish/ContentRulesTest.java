/*
 * Checks the rules of the project content editor reached from the publish form. Saving needs a
 * title and a body, a saved draft comes back on a new form, and leaving unsaved asks first. The
 * photo choice is capped and dropped when not saved, and a short recording is refused. content
 * opens the editor from a publish form, and each test then acts on the editor and the screens it
 * starts. Bimp.tempSelectBitmap is shared static state that the photo test reads directly.
 */
package com.jalrelix.android.publish;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.publish.PublishSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.*;
import com.jalrelix.android.util.Bimp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The project content editor's rules: both fields, the kept draft, leaving unsaved, photos and voice. */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {

    /**
     * Clicking the content row starts the editor, which is then followed from this form.
     */
    static LaunchCrowdfundingActivity content(CrowdFundTargetActivity t) {
        t.findViewById(R.id.rl_content).performClick();
        return next(t, LaunchCrowdfundingActivity.class);
    }

    @Test
    public void saveNeedsBothFieldsAndDraftIsKept() {
        appUser("13300000071");
        CrowdFundTargetActivity t = show(CrowdFundTargetActivity.class, new Intent());
        ((EditText) t.findViewById(R.id.et_deadline)).setText("3000");
        LaunchCrowdfundingActivity c = content(t);
        View save = c.findViewById(R.id.rightText);
        ((EditText) c.findViewById(R.id.et_desc_crowdfun)).setText("t-publish 草稿");
        // A title alone keeps save disabled; it turns on once the body is filled too.
        assertFalse(save.isEnabled());
        ((EditText) c.findViewById(R.id.et_content_crowdfun)).setText("草稿的内容");
        assertTrue(save.isEnabled());
        // Leaving with back asks whether to save, and choosing save brings the title back to the
        // form.
        c.onBackPressed();
        click(latestDialog().getWindow().getDecorView(), "保存");
        back(c, t, true);
        assertTrue(texts(t).contains("t-publish 草稿"));

        // Later, on a new publish form, the draft is still there.
        CrowdFundTargetActivity again = show(CrowdFundTargetActivity.class, new Intent());
        // The deadline typed on the first form comes back as well, not only the editor's fields.
        assertEquals("3000", ((EditText) again.findViewById(R.id.et_deadline)).getText().toString());
        LaunchCrowdfundingActivity c2 = content(again);
        EditText title = (EditText) c2.findViewById(R.id.et_desc_crowdfun);
        assertEquals("t-publish 草稿", title.getText().toString());

        // Text typed but not saved yet survives a trip to the album.
        title.setText("t-publish 改过");
        // Cancelling the album with its left button must not reset the typed title.
        c2.findViewById(R.id.flc_rl_sphoto).performClick();
        SelectPhotoActivity album = next(c2, SelectPhotoActivity.class);
        album.findViewById(R.id.left_btn_text).performClick();
        back(album, c2, false);
        assertEquals("t-publish 改过", title.getText().toString());
    }

    @Test
    public void leavingUnsavedAsksAndNotSavingDropsNewPhotos() {
        appUser("13300000072");
        // Six photos are offered, so the sixth choice goes past the limit of 5.
        photos(6);
        CrowdFundTargetActivity t = show(CrowdFundTargetActivity.class, new Intent());
        LaunchCrowdfundingActivity c = content(t);
        c.findViewById(R.id.flc_rl_sphoto).performClick();
        SelectPhotoActivity album = next(c, SelectPhotoActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.myGrid);
        for (int i = 0; i < 6; i++) {
            grid.getChildAt(i).performClick();
        }
        idle();
        // The sixth click brings up the limit dialog, and the selection stays at five.
        assertTrue(texts(latestDialog().getWindow().getDecorView()).contains("最多只能选择5张图片"));
        album.findViewById(R.id.rightText).performClick();
        back(album, c, false);

        // The background image opens a preview of the chosen photos, starting at 1 of 5.
        c.findViewById(R.id.iv_launch_crowdfund_bg).performClick();
        PreviewActivity preview = next(c, PreviewActivity.class);
        assertTrue(texts(preview).contains("1/5"));
        // The preview's right button removes the current photo: 5 becomes 4, both in the counter
        // and in Bimp.
        preview.findViewById(R.id.rightText).performClick();
        assertTrue(texts(preview).contains("1/4"));
        assertEquals(4, Bimp.tempSelectBitmap.size());

        c.onBackPressed();
        click(latestDialog().getWindow().getDecorView(), "保存");
        // Saving without a title and a body is refused, and the editor stays open.
        assertEquals("请填写项目标题和内容", toast());
        assertFalse(c.isFinishing());
        c.onBackPressed();
        click(latestDialog().getWindow().getDecorView(), "不保存");
        assertTrue(c.isFinishing());
        // Not saving closes the editor and empties the shared selection, from 4 to 0.
        assertEquals(0, Bimp.tempSelectBitmap.size());
    }

    @Test
    public void shortTakeIsRefusedAndClipCanBeDeleted() {
        appUser("13300000073");
        microphone();
        CrowdFundTargetActivity t = show(CrowdFundTargetActivity.class, new Intent());
        LaunchCrowdfundingActivity c = content(t);
        // A one-second take is refused and leaves no clip chip.
        PublishTest.record(c, "1s");
        assertEquals("录音时间太短", toast());
        View chip = c.findViewById(R.id.tweet_img_layout);
        assertNotEquals(View.VISIBLE, chip.getVisibility());

        PublishTest.record(c, "4s");
        // A four-second take is kept only after insert, which shows the chip.
        c.findViewById(R.id.recordview_btn_insert).performClick();
        assertEquals(View.VISIBLE, chip.getVisibility());
        chip.performClick();
        VoiceActivity voice = next(c, VoiceActivity.class);
        // The voice screen receives the path of a recorded file that exists on disk.
        assertTrue(new java.io.File(voice.getIntent().getStringExtra("voicepath")).exists());
        // The right button there deletes the clip, and the chip is hidden again on return.
        voice.findViewById(R.id.rightText).performClick();
        back(voice, c, false);
        assertNotEquals(View.VISIBLE, chip.getVisibility());
    }
}
