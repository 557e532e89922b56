package com.jalrelix.android.browse;

import static com.jalrelix.android.AppDriver.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.login.FirstActivity;
import com.jalrelix.android.login.LoginActivity;
import com.jalrelix.android.login.SplashActivity;
import com.jalrelix.android.util.SaveUtil;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;

/**
 * Setup for the browse tests: other people (a publisher, supporters) act through the server's HTTP
 * API with their own tokens, as their apps would; the user under test acts through the app.
 */
final class Browse {

    private Browse() {
    }

    /** A user signed in on another phone. */
    static final class Person {
        final String phone;
        final int uid;
        final String token;
        final String name;

        Person(String phone, JsonObject u) {
            this.phone = phone;
            uid = u.get("uid").getAsInt();
            token = u.get("token").getAsString();
            name = u.get("uname").getAsString();
        }
    }

    /** Posts a form as the person (or a visitor when null); returns "data", fails on another code. */
    static JsonElement api(Person who, String path, String... kv) {
        JsonObject env = post(who == null ? null : who.token, who == null ? 0 : who.uid, path, kv);
        if (env.get("code").getAsInt() != 0) {
            throw new AssertionError(path + ": " + env);
        }
        return env.get("data");
    }

    static Person person(String phone) {
        api(null, "auth/captcha", "phone", phone);
        return new Person(phone, api(null, "auth/phoneLogin", "phone", phone, "code",
                server().lastSmsCode(phone)).getAsJsonObject());
    }

    /** A project as the publish screen sends it; extra pairs are added (e.g. "sound", file). */
    static int project(Person owner, String title, String... extra) {
        String[] kv = {"project_id", "0", "title", title, "description", "About " + title,
                "targetMoney", "1000", "targetDay", "30",
                "thumb[]", server().baseUrl() + "static/" + title.hashCode() + ".png?w=750&h=300"};
        String[] all = new String[kv.length + extra.length];
        System.arraycopy(kv, 0, all, 0, kv.length);
        System.arraycopy(extra, 0, all, kv.length, extra.length);
        return api(owner, "project/save", all).getAsJsonObject().get("project_id").getAsInt();
    }

    static int payoff(Person owner, int projectId, int money, String desc) {
        return api(owner, "project/savePayoff", "project_id", "" + projectId, "money", "" + money,
                "desc", desc, "total", "0", "end_date", "10", "is_express", "0")
                .getAsJsonObject().get("project_payoff_id").getAsInt();
    }

    /** A paid support by Alipay (the provider's notice follows), with a reward when payoffId > 0. */
    static void support(Person who, int projectId, int money, int payoffId) {
        String order = api(who, "project/support", "id", "" + projectId, "money", "" + money, "type", "alipay",
                "project_payoff_id", "" + payoffId, "contact_name", who.name, "contact", who.phone)
                .getAsString().replaceAll(".*out_trade_no=([^&]+).*", "$1");
        if (!server().paymentNotice(order)) {
            throw new AssertionError("unpaid " + order);
        }
    }

    static int comment(Person who, int projectId, String text) {
        return api(who, "project/comment", "target", "" + projectId, "comment", text, "level", "0")
                .getAsJsonObject().get("user_comment_id").getAsInt();
    }

    /** Waits until the server's clock has moved on, so the next item sorts after the last one. */
    static void tick() {
        long t = System.currentTimeMillis();
        waitFor("a new millisecond", () -> System.currentTimeMillis() > t + 1);
    }

    /** The app's first start from the launcher (consent, guide, scene list), then the home tab. */
    static MainActivity home() {
        begin();
        // The host's media player: every voice clip lasts 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        FirstActivity first = open(FirstActivity.class, new Intent());
        click(latestDialog().getWindow().getDecorView(), "同意");
        SplashActivity splash = follow(first, SplashActivity.class);
        waitFor("the server's scene list", () -> SaveUtil.getIntance().getSceneList().contains("已成功"));
        ViewPager guide = (ViewPager) splash.findViewById(R.id.viewpager);
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        idle();
        splash.findViewById(R.id.startBtn).performClick();
        idle();
        return follow(splash, MainActivity.class);
    }

    /** Logs in as this person on the app, also when someone else is logged in there. */
    static void loginAs(Person p) {
        login(p.phone);
        waitFor("the login of " + p.name, () -> SaveUtil.getIntance().getSaveUserInt("uid") == p.uid);
    }

    /**
     * Completes the login that the screen asked for (LoginActivity for a result): the user logs in
     * by phone, LoginActivity closes with RESULT_OK, and the asking screen gets that result.
     */
    static void loginFrom(Activity asker, String phone) {
        ShadowActivity.IntentForResult ask = shadowOf(asker).getNextStartedActivityForResult();
        if (ask == null || !ask.intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            throw new AssertionError("no login was asked for");
        }
        LoginActivity screen = open(LoginActivity.class, ask.intent);
        login(phone);
        waitFor("the login screen to close", screen::isFinishing);
        shadowOf(asker).receiveResult(ask.intent, shadowOf(screen).getResultCode(), null);
        idle();
    }

    /** Taps the view showing the text, or the nearest ancestor that takes taps. */
    static void tap(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + texts(root));
        }
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** A finger on the middle of the view for holdMs (0: a tap), then lifted. */
    static void press(View v, long holdMs) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        pass(holdMs);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        pass(400);
    }

    /**
     * A finger pulls the list down inside this SwipeRefreshLayout and lets go. Robolectric's runner
     * of view animations ends the spinner's move without the View.onAnimationEnd call that a drawn
     * frame makes, and that call is what hands the refresh to the listener: it is made here.
     */
    static void pullDown(ViewGroup swipe) {
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 70; y <= 900; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 950, MotionEvent.ACTION_UP, 100, 900, 0));
        pass(500);
        try {
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            for (int i = 0; i < swipe.getChildCount(); i++) {
                if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
                    end.invoke(swipe.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        idle();
    }

    /** Lets a pager's scroll run its frames to the end (Robolectric draws no frames itself). */
    static void settle(ViewPager pager) {
        for (int i = 0; i < 40; i++) {
            pass(20);
            pager.computeScroll();
        }
        idle();
    }

    /** Makes a list show every row, as if the screen were tall enough, and lays it out. */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
    }

    /** Taps the row of this list that shows the text (as performItemClick does for a user). */
    static void tapRow(ListView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, text) != null) {
                int pos = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                idle();
                return;
            }
        }
        throw new AssertionError("no row shows \"" + text + "\" in " + texts(list));
    }
}
