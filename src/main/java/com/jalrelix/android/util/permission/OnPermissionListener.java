package com.jalrelix.android.util.permission;

import java.util.List;

/**
 * Callback after permissions requested.
 */
public interface OnPermissionListener {

    /**
     * All permissions obtain success.
     */
    void onPermissionGranted();

    /**
     * Some permissions have been denied.
     */
    void onPermissionDenied(List<String> permissions);

    /**
     * Some permissions have been denied by always.
     */
    void onPermissionDeniedAlways(List<String> permissionsDenied, List<String> permissionsAlwaysDenied);
}
