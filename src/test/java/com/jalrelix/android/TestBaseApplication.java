package com.jalrelix.android;

import android.os.Environment;

import com.jalrelix.android.util.volley.VolleyProxy;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric's stand-in for a device with its storage mounted, so the app's files (voice clips,
 * photos) go to the test's own folder rather than the host's /mnt/sdcard. When a test ends, its
 * requests still in flight are cancelled, so that no late answer reaches the next test's screens.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        if (VolleyProxy.requestQueue != null) {
            VolleyProxy.requestQueue.cancelAll(request -> true);
            VolleyProxy.requestQueue.stop();
            VolleyProxy.requestQueue = null;
        }
        super.onTerminate();
    }
}
