/*
 * Follows an owner posting a progress update with one photo, from the owner's project page through
 * the photo picker to the server. The test seeds two photos, creates a project, opens it through
 * OwnerTest's helpers and picks the second photo. It then types the text, submits, and reads the
 * project's updates back from the server to check the newest entry's text and its single image.
 */
package com.jalrelix.android.publish;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.publish.PublishSupport.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J19: the owner posts a progress update with photos. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Test
    public void updateWithPhotoReachesProject() {
        Account me = appUser("13300000021");
        photos(2);
        int id = project(me, "t-publish 有进展");
        ProjectDetailSponsorActivity s = OwnerTest.ownView(id, "t-publish 有进展");
        OwnerTest.menu(s, R.id.layout_update);
        UpdateCrowdFundActiviy update = next(s, UpdateCrowdFundActiviy.class);
        // Submit starts disabled while the form is empty.
        assertFalse(update.findViewById(R.id.rightText).isEnabled());
        update.findViewById(R.id.iv_launch_crowdfund_sphoto).performClick();
        SelectPhotoActivity album = next(update, SelectPhotoActivity.class);
        ((GridView) album.findViewById(R.id.myGrid)).getChildAt(1).performClick();
        album.findViewById(R.id.rightText).performClick();
        back(album, update, false);
        // The chosen photo appears in the background image view once the picker returns.
        assertEquals(View.VISIBLE, update.findViewById(R.id.iv_launch_crowdfund_bg).getVisibility());
        ((EditText) update.findViewById(R.id.et_content_update)).setText("已经收到第一笔善款，谢谢大家");
        update.findViewById(R.id.rightText).performClick();
        waitFor("the update", update::isFinishing);
        assertEquals("进展发布成功", toast());
        // Entry 0 of the server's list is taken as the new update, so this project must have no
        // other updates.
        JsonObject u = ok(me, "project/updates", "project_id", String.valueOf(id)).getAsJsonObject()
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("已经收到第一笔善款，谢谢大家", u.get("content").getAsString());
        assertEquals(1, u.getAsJsonArray("images").size());
        // The stored image must carry a positive width, so the server received a real picture.
        assertTrue(u.getAsJsonArray("images").get(0).getAsJsonObject().get("w").getAsInt() > 0);
    }
}
