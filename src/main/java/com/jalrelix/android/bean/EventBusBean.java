package com.jalrelix.android.bean;

/**
 * Event carrying a short message: "1" the picked photos changed, "2" the voice clip was deleted,
 * "isFromNetDelete" the voice clip from the server was removed, or an end date from AdjustTimeActivity.
 */
public class EventBusBean {
    private String msg;

    public EventBusBean(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
