package com.jalrelix.android;

import android.os.Environment;

import com.android.volley.RequestQueue;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.util.Bimp;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.WindowStatusUtil;
import com.jalrelix.android.util.share.MyShare;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Robolectric's stand-in for a device with its storage mounted, so the app's files (voice clips,
 * photos) go to the test's own folder rather than the host's /mnt/sdcard. Each test is a fresh
 * install: the app's singletons that the JVM keeps from the test before start empty. When a test
 * ends, its requests and image loads still in flight are cancelled, the answers already read are
 * let finish, and its server-error toasts (the app shows them from threads of their own) are let
 * through, so that nothing late reaches the next test.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        forget(SaveUtil.class, "mSaveUtil", "mSharedPreferences", "mSaveSharedPreferences");
        forget(MyActivityManager.class, "instance", "activityStack");
        forget(MyShare.class, "myShare", "myActivity");
        forget(WindowStatusUtil.class, "instance");
        Bimp.max = 0;
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmapUpdate.clear();
        Bimp.imageInfoBeans.clear();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        if (VolleyProxy.requestQueue != null) {
            VolleyProxy.requestQueue.cancelAll(request -> true);
            VolleyProxy.requestQueue.stop();
            // A dispatcher that had its answer already reads it to the end (a bad token clears
            // the saved user): it is let finish before the next test's singletons start.
            for (Thread dispatcher : (Thread[]) read(VolleyProxy.requestQueue, "mDispatchers")) {
                try {
                    dispatcher.join(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            VolleyProxy.requestQueue = null;
        }
        RequestQueue images = (RequestQueue) read(ImageLoaderRequest.getImageLoaderRequest(), "mQueue");
        if (images != null) {
            images.cancelAll(request -> true);
        }
        ImageLoader.getInstance().destroy(); // the next test's application sets it up again
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end
                && Thread.getAllStackTraces().values().stream().anyMatch(TestBaseApplication::errorToastDue)) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        super.onTerminate();
    }

    /** A thread of GsonRequest.showErrorToast, still in its 400 ms wait before the toast. */
    private static boolean errorToastDue(StackTraceElement[] stack) {
        return stack.length > 0 && stack[0].getMethodName().startsWith("sleep") && Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(GsonRequest.class.getName() + "$"));
    }

    private static void forget(Class<?> type, String... statics) {
        try {
            for (String name : statics) {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object read(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
