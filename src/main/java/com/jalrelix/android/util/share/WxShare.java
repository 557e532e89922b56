package com.jalrelix.android.util.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalrelix.android.util.StringUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.InputStream;
import java.net.URL;

/**
 * Sends a web page to WeChat: scene 0 a chat (WXSceneSession), 1 Moments (WXSceneTimeline).
 */
public class WxShare {

    private static final int THUMB_SIZE = 120;

    /**
     * The card's thumbnail is the picture at picPath when it can be fetched, otherwise thumb. It
     * may read the network, so it runs off the main thread (MyShare's worker).
     */
    public static void sendReq(IWXAPI api, int scene, Bitmap thumb, String url, String title, String desc, String picPath) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        Bitmap picture = StringUtils.isEmpty(picPath) ? null : downloadBitmap(picPath);
        Bitmap source = picture != null ? picture : thumb;
        if (source != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(source, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private static Bitmap downloadBitmap(String picPath) {
        try (InputStream in = new URL(picPath).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
