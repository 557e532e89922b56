package com.jalrelix.android;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric's stand-in for a device with its storage mounted, so the app's files (voice clips,
 * photos) go to the test's own folder rather than the host's /mnt/sdcard.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
