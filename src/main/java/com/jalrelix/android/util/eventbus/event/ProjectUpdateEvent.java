/*
 * Event value carrying a project id and an update kind, which is meant to be one of the four TYPE_
 * constants below.
 */
package com.jalrelix.android.util.eventbus.event;

public class ProjectUpdateEvent {

    //项目更新类型
    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_SUPPORT = 2;
    public static final int TYPE_START = 3;
    public static final int TYPE_CHANGE = 4;

    private int project_id;
    private int type;

    public int getProject_id() {
        return project_id;
    }

    public int getType() {
        return type;
    }

    /**
     * Leaves both fields at zero, and zero matches none of the TYPE_ constants.
     */
    public ProjectUpdateEvent() {
    }

    /**
     * Takes the project id first, then the type, which is the reverse of LaunchSucEvent and
     * RefreshData.
     */
    public ProjectUpdateEvent(int project_id, int type) {
        this.project_id = project_id;
        this.type = type;
    }

}
