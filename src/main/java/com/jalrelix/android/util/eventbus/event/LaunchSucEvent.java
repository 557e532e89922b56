/*
 * Event value pairing an int type with a project id; the constructor sets both and nothing changes
 * them afterwards.
 */
package com.jalrelix.android.util.eventbus.event;

public class LaunchSucEvent {

    private int type;
    private int project_id;

    public LaunchSucEvent(int type, int project_id) {
        this.type = type;
        this.project_id = project_id;
    }

    public int getType() {
        return type;
    }

    public int getProject_id() {
        return project_id;
    }
}
