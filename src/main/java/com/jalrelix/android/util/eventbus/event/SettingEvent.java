/*
 * Event value carrying a string value and an int type; the constructor takes the value first and
 * the type second.
 */
package com.jalrelix.android.util.eventbus.event;

public class SettingEvent {

    private String value;
    private int type;

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public SettingEvent(String value, int type) {
        this.type = type;
        this.value = value;
    }
}
