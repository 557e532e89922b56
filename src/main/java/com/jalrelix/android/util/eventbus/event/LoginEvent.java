package com.jalrelix.android.util.eventbus.event;

/**
 * Posted after the login screen returns: the request code tells which action asked for the login,
 * and projectId the project it was about (0 if none).
 */
public class LoginEvent {

    private int requestCode;
    private int resultCode;
    private int projectId;

    public LoginEvent(int requestCode, int resultCode) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }
}
