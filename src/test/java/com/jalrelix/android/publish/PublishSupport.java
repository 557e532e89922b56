package com.jalrelix.android.publish;

import static com.jalrelix.android.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.fragment.home.activity.LaunchCrowdfundingActivity;
import com.jalrelix.android.util.Bimp;
import com.jalrelix.android.util.share.MyShare;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** Set-up and screen moves for the publish area's tests. */
final class PublishSupport {

    private static final Map<Activity, ActivityController<?>> SCREENS = new IdentityHashMap<>();

    private PublishSupport() {
    }

    /** The app's main screen, under every other screen as in a real run. */
    static MainActivity home;

    /**
     * A fresh start (no user, picked photos or draft flag of an earlier test left), logged in by
     * phone, with the main screen open.
     */
    static Account appUser(String phone) {
        begin();
        SCREENS.clear();
        Bimp.tempSelectBitmap.clear();
        Bimp.tempSelectBitmapUpdate.clear();
        Bimp.imageInfoBeans.clear();
        LaunchCrowdfundingActivity.isModified = false;
        try {
            // The share singleton holds the WeChat client of the last run's screen.
            java.lang.reflect.Field share = MyShare.class.getDeclaredField("myShare");
            share.setAccessible(true);
            share.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The device's player: every clip plays 4 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        Account me = login(phone);
        home = show(MainActivity.class, new Intent());
        return me;
    }

    /** A project published through the server's API, as another device would. */
    static int project(Account owner, String title) {
        return ok(owner, "project/save", "title", title, "description", "t-publish " + title,
                "targetMoney", "1000", "targetDay", "10").getAsJsonObject().get("project_id").getAsInt();
    }

    /** A project with one picture, uploaded as the app uploads it (multipart part "file01"). */
    static int projectWithPicture(Account owner, String title) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "upload/projectImage").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
            c.setRequestProperty("TOKEN", owner.token);
            c.setRequestProperty("UID", String.valueOf(owner.uid));
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", png);
            try (OutputStream o = c.getOutputStream()) {
                o.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file01\"; filename=\"a.png\"\r\n"
                        + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                o.write(png.toByteArray());
                o.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));
            }
            String file;
            try (InputStream in = c.getInputStream()) {
                file = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                        .getAsJsonArray("data").get(0).getAsJsonObject().get("file").getAsString();
            }
            return ok(owner, "project/save", "title", title, "description", "t-publish " + title, "targetMoney", "1000",
                    "targetDay", "10", "thumb[]", file + "?w=80&h=60").getAsJsonObject().get("project_id").getAsInt();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The project as its owner sees it. */
    static JsonObject view(Account a, int id) {
        return ok(a, "project/view", "project_id", String.valueOf(id)).getAsJsonObject();
    }

    /** A microphone that gives sound at the pace of a real one (44.1 kHz, 16 bit, mono). */
    static void microphone() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(Math.max(1, size * 1000L / 88200));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (byte) (i * 7);
                }
                return size;
            }
        });
    }

    /** Opens a screen as Android would and keeps its lifecycle at hand. */
    static <T extends Activity> T show(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        SCREENS.put(c.get(), c);
        idle();
        return c.get();
    }

    /** The screen {@code from} started last of this type: {@code from} goes to the background, the new one opens. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = started(from, type);
        ActivityController<?> c = SCREENS.get(from);
        if (c != null) {
            c.pause().stop();
        }
        return show(type, parcelled(i));
    }

    /** The copy of an intent that reaches the other screen: Android passes it through a Parcel. */
    static Intent parcelled(Intent i) {
        if (i == null) {
            return null;
        }
        Parcel p = Parcel.obtain();
        try {
            i.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** The last start of this type by the app (later starts of other screens are passed over). */
    static Intent started(Activity from, Class<?> type) {
        Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError(from.getClass().getSimpleName() + " did not start " + type.getSimpleName());
    }

    /** The user comes back to {@code to} after {@code from} closed: its result arrives, {@code to} resumes. */
    static void back(Activity from, Activity to, boolean result) {
        if (!from.isFinishing()) {
            throw new AssertionError(from.getClass().getSimpleName() + " is still open");
        }
        ActivityController<?> c = SCREENS.remove(from);
        if (c != null) {
            c.pause().stop().destroy();
        }
        if (result) {
            shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), parcelled(shadowOf(from).getResultIntent()));
        }
        ActivityController<?> p = SCREENS.get(to);
        if (p != null) {
            p.restart().resume();
        }
        idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
