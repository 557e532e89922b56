package com.jalrelix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrelix.android.login.MobileLoginActivity;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.jalrelix.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** Drives the app as a user and the host would: the API server replacement, screens, waiting. */
public final class AppDriver {

    private static ApiServer server;
    private static final List<File> ALBUM = new ArrayList<>();

    private AppDriver() {
    }

    /** The one API server of this test run; RequestUrl reads its address when the app loads it. */
    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = ApiServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            server.useForApp();
        }
        return server;
    }

    /** Call first in each test: the request queue on this test's application (the last test's is gone). */
    public static ApiServer begin() {
        ApiServer s = server();
        VolleyProxy.getInstance().init(RuntimeEnvironment.getApplication());
        SaveUtil.getIntance().clearUser(); // the cached user record outlives the last test
        ALBUM.clear();
        try { // so do the last test's screens on the event bus: start each test with a new bus
            java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    /** A user of the server, as its token names it. */
    public static final class Account {
        public final int uid;
        public final String token;
        public final String phone;

        public Account(int uid, String token, String phone) {
            this.uid = uid;
            this.token = token;
            this.phone = phone;
        }
    }

    /** Another person signing in by phone on their own device. */
    public static Account signIn(String phone) {
        call(null, "auth/captcha", "phone", phone);
        JsonObject u = ok(null, "auth/phoneLogin", "phone", phone, "code", server().lastSmsCode(phone)).getAsJsonObject();
        return new Account(u.get("uid").getAsInt(), u.get("token").getAsString(), phone);
    }

    /** The whole answer {code,msg,data} of a POST as this user (null: a visitor). */
    public static JsonObject call(Account a, String path, String... kv) {
        return post(a == null ? null : a.token, a == null ? 0 : a.uid, path, kv);
    }

    /** The data of a POST that must succeed. */
    public static JsonElement ok(Account a, String path, String... kv) {
        JsonObject r = call(a, path, kv);
        if (r.get("code").getAsInt() != 0) {
            throw new AssertionError(path + ": " + r);
        }
        return r.get("data");
    }

    /** Logs in by phone as a user does, through MobileLoginActivity and the server's SMS code: the new user. */
    public static Account login(String phone) {
        // A user types for seconds: the visitor's answers (a 300001 clears the user) are in by then.
        waitForAnswers("the answers to the visitor's requests");
        MobileLoginActivity screen = open(MobileLoginActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.mobileEdit)).setText(phone);
        screen.findViewById(R.id.sendText).performClick();
        waitFor("the SMS code", () -> server().lastSmsCode(phone) != null);
        ((EditText) screen.findViewById(R.id.codeEdit)).setText(server().lastSmsCode(phone));
        screen.findViewById(R.id.btn_mobile_login).performClick();
        SaveUtil saved = SaveUtil.getIntance();
        waitFor("the login", () -> saved.isLogin() && phone.equals(saved.getSaveUser("uphone")));
        return new Account(saved.getSaveUserInt("uid"), saved.getSaveUser("utoken"), phone);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        idle();
        return c.get();
    }

    /** Opens the activity that {@code from} started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        if (!next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("started " + next.getComponent().getClassName());
        }
        return open(expected, next);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the fake clock run on, as time passes for a user. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Posts a form to the server as another device would (TOKEN/UID unless token is null): the whole {code,msg,data}. */
    public static JsonObject post(String token, int uid, String path, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(kv[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) {
                c.setRequestProperty("TOKEN", token);
                c.setRequestProperty("UID", String.valueOf(uid));
            }
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until every request the app has sent had its answer handed over. */
    public static void waitForAnswers(String what) {
        waitFor(what, () -> {
            try {
                java.lang.reflect.Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
                f.setAccessible(true);
                java.util.Set<?> inFlight = (java.util.Set<?>) f.get(VolleyProxy.requestQueue);
                synchronized (inFlight) {
                    return inFlight.isEmpty();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The texts a person sees in this view tree. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The H5 page a screen's WebView shows, as the server serves it to that WebView (with the cookies the app set). */
    public static String page(Activity a) {
        String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                c.setRequestProperty("Cookie", cookies);
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The WebView's part when the page calls ajs.name(...): the call is read from the page the screen shows and made,
     * with its number and string arguments, on the object the screen registered as "ajs".
     */
    public static void pageCall(Activity a, String name) {
        String html = page(a);
        Matcher call = Pattern.compile("ajs\\." + name + "\\(([^)]*)\\)").matcher(html);
        if (!call.find()) {
            throw new AssertionError("the page calls no " + name + ": " + html);
        }
        Object bridge = shadowOf((WebView) a.findViewById(R.id.webView)).getJavascriptInterface("ajs");
        if (bridge == null) {
            throw new AssertionError("the screen gave the page no ajs bridge");
        }
        List<Object> args = new ArrayList<>();
        Matcher arg = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'|(-?\\d+)").matcher(call.group(1));
        while (arg.find()) {
            args.add(arg.group(2) != null ? (Object) Integer.valueOf(arg.group(2)) : arg.group(1).replaceAll("\\\\(.)", "$1"));
        }
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)
                    && m.getParameterCount() == args.size()
                    && (args.isEmpty() || m.getParameterTypes()[0] == (args.get(0) instanceof Integer ? int.class : String.class))) {
                try {
                    m.invoke(bridge, args.toArray());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                idle();
                return;
            }
        }
        throw new AssertionError(bridge.getClass().getSimpleName() + " has no bridge method for " + call.group());
    }

    /** Taps the list row that shows this text, as a finger would (scrolled to, if need be). */
    public static void pick(ListView list, String text) {
        for (int pos = 0; pos < list.getCount(); pos++) {
            View row = list.getAdapter().getView(pos, null, list);
            if (find(row, text) != null) {
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                idle();
                return;
            }
        }
        throw new AssertionError("no row shows \"" + text + "\" in " + texts(list));
    }

    /** The view of the main screen's tab of this type. */
    public static View tab(FragmentActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list view under root that shows a row with this text. */
    public static ListView listWith(View root, String text) {
        if (root instanceof ListView && root.getVisibility() == View.VISIBLE) {
            ListView l = (ListView) root;
            for (int i = 0; i < l.getChildCount(); i++) {
                if (find(l.getChildAt(i), text) != null) {
                    return l;
                }
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = listWith(g.getChildAt(i), text);
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Puts pictures on the device's storage and in its media index, where the album screens look. */
    public static void photos(int n) {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        for (int i = 0; i < n; i++) {
            File f = new File(dir, "p" + System.nanoTime() + ".png");
            BufferedImage img = new BufferedImage(64 + 16 * i, 48, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, Color.RED.getRGB());
            try {
                ImageIO.write(img, "png", f);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            ALBUM.add(f);
        }
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** The device's media index: the pictures photos() put there, newest first. */
    public static final class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            for (int i = ALBUM.size() - 1; i >= 0; i--) {
                File f = ALBUM.get(i);
                Object[] row = new Object[columns.length];
                for (int k = 0; k < columns.length; k++) {
                    row[k] = columns[k].equals(MediaStore.Images.Media._ID) ? String.valueOf(i + 1)
                            : columns[k].equals(MediaStore.Images.Media.DATA) ? f.getPath()
                            : columns[k].equals(MediaStore.Images.Media.BUCKET_ID) ? "1" : "Camera";
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the visible view that shows this text, in the tree under root. */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        }
        v.performClick();
        idle();
    }

    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
