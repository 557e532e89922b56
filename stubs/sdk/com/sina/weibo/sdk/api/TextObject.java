// Stand-in for the Weibo SDK's TextObject: no Weibo app here; the text of a post.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
