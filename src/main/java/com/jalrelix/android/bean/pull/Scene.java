/*
 * Read-only scene entry: an integer scene_id with its display name, 0 or null if unset.
 */
package com.jalrelix.android.bean.pull;

/**
 * 首页场景(tab)。
 */
public class Scene {
    private int scene_id;
    private String name;

    public int getScene_id() {
        return scene_id;
    }

    public String getName() {
        return name;
    }
}
