/*
 * Checks the project share flows: the share screen's WeChat, Weibo and copy-link buttons and its
 * jump to the project, then the Moments choice in the detail screen's share sheet. WeChat's reply
 * is simulated by opening the entry screen the app started, and each share is judged by its
 * success toast.
 */
package com.jalrelix.android.publish;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.publish.PublishSupport.*;
import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.*;
import com.jalrelix.android.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J23: sharing a project to WeChat (chat, Moments) and Weibo, from the share screen and the detail's sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareScreenSharesCopiesAndOpensProject() {
        Account me = appUser("13300000051");
        int id = project(me, "t-publish 分享我");
        String url = view(me, id).get("share_url").getAsString();
        // The share screen receives the project's id, text and share url as extras. The url comes
        // from the server, so the clipboard check below has a known value to match.
        ShareActivity share = show(ShareActivity.class, new Intent().putExtra("projectId", id)
                .putExtra("title", "t-publish 分享我").putExtra("desc", "t-publish 分享我的说明")
                .putExtra("shareurl", url).putExtra("picurl", "").putExtra("fromfragment", "CrowdFundTargetFragment"));
        assertTrue(texts(share).contains("项目发起成功"));

        share.findViewById(R.id.tv_share_wechat).performClick();
        WXEntryActivity wechat = wechatAnswer(share);
        // The WeChat entry screen finishes itself after it handles the answer.
        assertTrue(wechat.isFinishing());
        assertEquals("分享成功", toast());

        // Clearing the toast record keeps the WeChat toast from satisfying the Weibo wait.
        ShadowToast.reset();
        share.findViewById(R.id.tv_share_weibo).performClick();
        waitFor("the Weibo post", () -> "分享成功".equals(toast()));

        share.findViewById(R.id.tv_share_link).performClick();
        ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clip.getText().toString());

        share.findViewById(R.id.rightText).performClick();
        // The right button opens the project by its id and closes the share screen.
        assertEquals(id, started(share, ProjectDetailSponsorActivity.class).getIntExtra("id", 0));
        assertTrue(share.isFinishing());
    }

    @Test
    public void detailSheetSharesToMoments() {
        Account me = appUser("13300000052");
        int id = project(me, "t-publish 朋友圈");
        ProjectDetailSponsorActivity s = OwnerTest.ownView(id, "t-publish 朋友圈");
        // The share sheet here is reached through the detail screen's support button.
        click(s.getWindow().getDecorView(), "继续支持");
        click(latestDialog().getWindow().getDecorView(), "朋友圈");
        wechatAnswer(s);
        assertEquals("分享成功", toast());
    }

    /** WeChat's answer to a share, as it comes back into the app. */
    static WXEntryActivity wechatAnswer(android.app.Activity from) {
        // peek leaves the intent queued for next, and only the next pending start is checked, so
        // the entry screen must be the first start in the queue.
        waitFor("WeChat", () -> org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity() != null
                && org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity().getComponent().getClassName()
                .equals(WXEntryActivity.class.getName()));
        return next(from, WXEntryActivity.class);
    }
}
