package com.jalrelix.android.util.eventbus.event;

/**
 * The verification type chosen for a project: its id and its title.
 */
public class ProjectTypeSelectEvent {

    private int projectId;
    private int typeId;
    private String typeString;

    public ProjectTypeSelectEvent(int projectId, int typeId, String typeString) {
        this.projectId = projectId;
        this.typeId = typeId;
        this.typeString = typeString;
    }

    public int getProjectId() {
        return projectId;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeString() {
        return typeString;
    }
}
