/*
 * Walks the runtime permission chain that MainActivity's "+" button starts for a logged-in user,
 * answering each system prompt by hand through answer. Granting storage, microphone, camera and
 * location each leads to the next request. Publishing opens after the phone request even when
 * phone is denied, while a storage denial stops the chain with a toast. The last test opens
 * PermissionUtil's settings dialog directly and follows its button to the app's details page in
 * the system settings.
 */
package com.jalrelix.android.account;

import static com.jalrelix.android.AppDriver.*;
import static com.jalrelix.android.account.AccountSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.fragment.home.activity.CrowdFundTargetActivity;
import com.jalrelix.android.util.PermissionUtil;
import com.jalrelix.android.util.permission.Permissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** The permission chain behind MainActivity's "+" (PermissionUtil, SPermission) and its settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class PermissionChainTest {

    /** Answers the permission prompt the activity shows now, as the system does; returns what it asked. */
    private static String[] answer(MainActivity main, boolean grant) {
        // Only the latest request is read, so each call answers the prompt that the previous step
        // has just triggered.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        // Every permission in the request gets the same answer; a mixed answer is never produced
        // here.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // The permissions are also granted on the shadow application, so later
            // checkSelfPermission calls agree with the answer given.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        // The answer is delivered the way the platform returns a requestPermissions call: as an
        // activity result under the "@android:requestPermissions:" who-string, with the names and
        // results extras. This makes the activity's onRequestPermissionsResult run.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, data);
        // idle() runs before returning so that the next request or started screen is in place when
        // the caller inspects it.
        idle();
        return asked.requestedPermissions;
    }

    @Test
    public void eachGrantAsksTheNextAndPhoneDenialStillOpensPublishing() {
        begin();
        login("13000000032");
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.am_iv_add).performClick();
        assertArrayEquals(Permissions.STORAGE, answer(main, true));
        assertArrayEquals(Permissions.MICROPHONE, answer(main, true));
        assertArrayEquals(Permissions.CAMERA, answer(main, true));
        assertArrayEquals(Permissions.LOCATION, answer(main, true));
        // After four grants the phone prompt is still open, so nothing has been started yet.
        assertEquals("", nextStarted(main));
        // Phone is the last link and is denied here, yet publishing still opens.
        assertArrayEquals(Permissions.PHONE, answer(main, false));
        assertEquals(CrowdFundTargetActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void deniedStorageStopsTheChainWithItsTip() {
        begin();
        login("13000000033");
        MainActivity main = open(MainActivity.class, new Intent());
        main.findViewById(R.id.am_iv_add).performClick();
        assertArrayEquals(Permissions.STORAGE, answer(main, false));
        assertEquals("请去权限设置页面授予存储权限！", toast());
        assertEquals("", nextStarted(main));
    }

    @Test
    public void settingsDialogOpensTheAppsPermissionPage() {
        begin();
        MainActivity main = open(MainActivity.class, new Intent());
        PermissionUtil.goToPermissionSetting(main, "请开启相机权限", false);
        idle();
        Dialog dialog = latestDialog();
        View decor = dialog.getWindow().getDecorView();
        assertTrue(texts(decor).toString(), texts(decor).contains("请开启相机权限"));
        // Back does not dismiss the dialog; its button is the way out.
        assertFalse(shadowOf(dialog).isCancelable());
        click(decor, main.getString(R.string.permission_deny_ok_button));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this app's package, so the settings screen opens the details page for
        // this app.
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertFalse(dialog.isShowing());
    }
}
