/*
 * Wraps the SPermission request flow. Each checkoutPermission overload registers a listener, loads
 * the permissions from a list of String arrays or Strings, and then starts the request, so results
 * reach the caller later through CallBack objects. goToPermissionSetting shows a dialog on a
 * BaseActivity whose confirm button opens this app's system details screen, where permissions can
 * be granted by hand.
 */
package com.jalrelix.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalrelix.android.R;
import com.jalrelix.android.base.BaseActivity;
import com.jalrelix.android.util.permission.OnPermissionListener;
import com.jalrelix.android.util.permission.SPermission;

import java.util.Arrays;
import java.util.List;

public class PermissionUtil {

    /**
     * Only the granted outcome reaches the caller here: grade runs when the listener reports
     * success, and it may be null.
     */
    public static void checkoutPermission(Activity activity, List allPermission, final CallBack grade) {
        SPermission permission = SPermission.with(activity).setmOnPermissionListener(new OnPermissionListener() {

            @Override
            public void onPermissionGranted() {
                if (grade != null)
                    grade.callBack();
            }

            @Override
            public void onPermissionDenied(List<String> deniedList) {
                if (null != deniedList) {
                    deniedList.size();
                }
            }

            @Override
            public void onPermissionDeniedAlways(List<String> deniedList, List<String> alwaysDeniedList) {
                if (alwaysDeniedList != null) {
                    alwaysDeniedList.size();
                }
            }
        });
        // The element type is judged from the first element only. If that element is a String[],
        // every element is cast to String[], so a later String throws ClassCastException. If it is
        // a String, the whole list is passed at once. Any other first element, an empty list or
        // null sets nothing, yet the request below still runs.
        if (allPermission != null && allPermission.size() != 0) {
            if (allPermission.get(0) instanceof String[]) {
                for (int i = 0; i < allPermission.size(); i++) {
                    permission.setPermissions(Arrays.asList((String[]) allPermission.get(i)));
                }
            } else if (allPermission.get(0) instanceof String) {
                permission.setPermissions(allPermission);
            }
        }
        permission.requestPermissions();
    }

    /**
     * Follows the same flow as the overload above, plus denied, which receives either the denied
     * list for an ordinary refusal or both the denied and the permanently denied lists; empty or
     * null lists never trigger it.
     */
    public static void checkoutPermission(Activity activity, List allPermission, final CallBack grade, final CallBack denied) {
        SPermission permission = SPermission.with(activity).setmOnPermissionListener(new OnPermissionListener() {

            @Override
            public void onPermissionGranted() {
                if (grade != null)
                    grade.callBack();
            }

            @Override
            public void onPermissionDenied(List<String> deniedList) {
                if (null != deniedList && deniedList.size() > 0) {
                    if (denied != null)
                        denied.callBack(deniedList);
                }
            }

            @Override
            public void onPermissionDeniedAlways(List<String> deniedList, List<String> alwaysDeniedList) {
                if (alwaysDeniedList != null && alwaysDeniedList.size() > 0) {
                    if (denied != null)
                        denied.callBack(deniedList, alwaysDeniedList);
                }
            }
        });
        if (allPermission != null && allPermission.size() != 0) {
            if (allPermission.get(0) instanceof String[]) {
                for (int i = 0; i < allPermission.size(); i++) {
                    permission.setPermissions(Arrays.asList((String[]) allPermission.get(i)));
                }
            } else if (allPermission.get(0) instanceof String) {
                permission.setPermissions(allPermission);
            }
        }
        permission.requestPermissions();
    }

    /**
     * With debug true, a no-op click listener is passed so the overload below takes its two-button
     * branch with a null title and null cancel text; otherwise its one-button branch is used.
     */
    public static void goToPermissionSetting(final BaseActivity activity, String msg, boolean debug) {
        if (debug) {
            goToPermissionSetting(activity, null, msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }, activity.getString(R.string.permission_deny_ok_button), null);
        } else {
            goToPermissionSetting(activity, null, msg, null, activity.getString(R.string.permission_deny_ok_button), null);
        }
    }

    public static void goToPermissionSetting(final BaseActivity activity, String title, String msg, final View.OnClickListener action, String ok, String cancel) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Targets the system details screen for a package: URI built from the activity's
                // own package name, started as a new task.
                Intent localIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(localIntent);
            }
        };
        // A null action picks the showDialog overload that takes only the settings listener;
        // otherwise action is handed over alongside it, together with the title and cancel text.
        if (action == null) {
            activity.showDialog(msg, listener, ok, false);
        } else {
            activity.showDialog(title, msg, listener, action, ok, cancel);
        }
    }

}
