package com.jalrelix.android.util.eventbus.event;

/**
 * The WeChat Pay result: 0 paid, -1 failed, -2 cancelled by the user.
 */
public class PayResultEvent {

    private int type;

    public PayResultEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
