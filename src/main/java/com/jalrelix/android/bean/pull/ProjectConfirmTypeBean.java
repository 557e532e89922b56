/*
 * Read-only category choice: an integer id, a display name and a guide string, each 0 or null if
 * unset.
 */
package com.jalrelix.android.bean.pull;

/**
 * 项目确认的类别。
 */
public class ProjectConfirmTypeBean {
    private int project_category_id;
    private String name;
    private String guide;

    public int getProject_category_id() {
        return project_category_id;
    }

    public String getName() {
        return name;
    }

    public String getGuide() {
        return guide;
    }
}
