/*
 * Read-only argument set: an int type and uid, the strings message and category_h, and a string
 * list urls with an int index; any field the page omits is left 0 or null.
 */
package com.jalrelix.android.bean.pull;

import java.util.List;

/**
 * Arguments a web page passes to the app's script bridge.
 */
public class WebToastMessageBean {
    private int type;
    private String message;
    private String category_h;
    private int uid;
    private List<String> urls;
    private int index;

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public String getCategory_h() {
        return category_h;
    }

    public int getUid() {
        return uid;
    }

    public List<String> getUrls() {
        return urls;
    }

    public int getIndex() {
        return index;
    }
}
