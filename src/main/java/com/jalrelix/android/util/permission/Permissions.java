/*
 * Groups Android runtime permissions into named arrays and maps each permission string to a
 * Chinese display label; the static initializer fills both once, when the class loads. Below API
 * 23 every group is an empty array and the label map stays empty, so every lookup returns null
 * there. The lookup methods only read the map.
 */
package com.jalrelix.android.util.permission;

import android.Manifest;
import android.os.Build;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限组
 */
public class Permissions {
    /**
     * The group arrays start as null and are replaced in the static block before any caller can
     * read them.
     */
    public static String[] CALENDAR = null;
    public static String[] CAMERA = null;
    public static String[] CONTACTS = null;
    public static String[] LOCATION = null;
    public static String[] MICROPHONE = null;
    public static String[] PHONE = null;
    public static String[] SENSORS = null;
    public static String[] SMS = null;
    public static String[] STORAGE = null;
    /**
     * Maps a permission string to its label. Both permissions of a group share one label, so
     * either one resolves to the same name.
     */
    private static final Map<String, String> permissionNames = new HashMap<>();
    static {
        // Runtime grants start at API 23, so older devices get empty groups and no labels.
        if (Build.VERSION.SDK_INT < 23) {
            CALENDAR = new String[0];
            CAMERA = new String[0];
            CONTACTS = new String[0];
            LOCATION = new String[0];
            MICROPHONE = new String[0];
            PHONE = new String[0];
            SENSORS = new String[0];
            SMS = new String[0];
            STORAGE = new String[0];
        } else {
            // From here on, each group is built and then its permissions are registered in the
            // label map, keeping the two in step.
            CALENDAR = new String[]{
                    Manifest.permission.READ_CALENDAR,
                    Manifest.permission.WRITE_CALENDAR};
            permissionNames.put(Manifest.permission.READ_CALENDAR,"日历");
            permissionNames.put(Manifest.permission.WRITE_CALENDAR,"日历");

            CAMERA = new String[]{
                    Manifest.permission.CAMERA};
            permissionNames.put(Manifest.permission.CAMERA,"相机");

            CONTACTS = new String[]{
                    Manifest.permission.READ_CONTACTS};
            permissionNames.put(Manifest.permission.READ_CONTACTS,"通讯录");

            LOCATION = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
            permissionNames.put(Manifest.permission.ACCESS_FINE_LOCATION,"定位");
            permissionNames.put(Manifest.permission.ACCESS_COARSE_LOCATION,"定位");

            MICROPHONE = new String[]{
                    Manifest.permission.RECORD_AUDIO};
            permissionNames.put(Manifest.permission.RECORD_AUDIO,"麦克风");

            PHONE = new String[]{
                    Manifest.permission.READ_PHONE_STATE};
            permissionNames.put(Manifest.permission.READ_PHONE_STATE,"电话");

            SENSORS = new String[]{
                    Manifest.permission.BODY_SENSORS};
            permissionNames.put(Manifest.permission.BODY_SENSORS,"传感器");

            SMS = new String[]{
                    Manifest.permission.READ_SMS};
            permissionNames.put(Manifest.permission.READ_SMS,"短信");

            STORAGE = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
            permissionNames.put(Manifest.permission.READ_EXTERNAL_STORAGE,"存储");
            permissionNames.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,"存储");
        }
    }

    /**
     * Only the first element is looked up. For example, [CAMERA, RECORD_AUDIO] yields the camera
     * label and ignores the microphone. A null or empty list returns null.
     */
    public static String getPermissionName(List<String> permissions) {
        if (permissions == null || permissions.size() == 0) return null;
        return permissionNames.get(permissions.get(0));
    }

    /**
     * Returns null for a permission that has no label, including every permission below API 23.
     */
    public static String getPermissionName(String s){
        return permissionNames.get(s);
    }
}
