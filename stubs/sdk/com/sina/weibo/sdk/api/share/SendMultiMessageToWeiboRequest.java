// Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest: no Weibo app here; a post handed to IWeiboShareAPI.sendRequest.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
