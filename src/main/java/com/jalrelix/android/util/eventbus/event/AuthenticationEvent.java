/*
 * Event value holding a single int type, fixed by the constructor and only read afterwards.
 */
package com.jalrelix.android.util.eventbus.event;

public class AuthenticationEvent {
    private int type;

    public AuthenticationEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
