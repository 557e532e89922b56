package com.jalrelix.android;

import static com.jalrelix.android.AppDriver.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.jalrelix.android.login.FirstActivity;
import com.jalrelix.android.login.SplashActivity;
import com.jalrelix.android.util.SaveUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app's start, as Android does it, against the API server replacement: the launcher, the
 * consent dialog, the guide pages, then MainActivity's home tab. Prints what each screen shows.
 * Run it with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Starts the app on its first run and returns MainActivity; prints each screen on the way. */
    public static MainActivity firstRun(StringBuilder out) {
        begin();
        FirstActivity first = open(FirstActivity.class, new Intent());
        Dialog consent = latestDialog();
        show(out, "Consent dialog", texts(consent.getWindow().getDecorView()));
        click(consent.getWindow().getDecorView(), "同意");

        SplashActivity splash = follow(first, SplashActivity.class);
        ViewPager guide = (ViewPager) splash.findViewById(R.id.viewpager);
        for (int page = 0; page < guide.getAdapter().getCount(); page++) {
            guide.setCurrentItem(page, false);
            idle();
            show(out, "Guide page " + (page + 1) + " (SplashActivity)", texts(splash));
        }
        String bundled = splash.getString(R.string.scene_list); // the app's own list until the server's comes
        waitFor("the scene list", () -> !bundled.equals(SaveUtil.getIntance().getSceneList()));
        splash.findViewById(R.id.startBtn).performClick();
        idle();

        MainActivity main = follow(splash, MainActivity.class);
        waitFor("the home tab's projects", () -> texts(main).size() > 8);
        show(out, "MainActivity, home tab", texts(main));
        return main;
    }

    static void show(StringBuilder out, String screen, List<String> texts) {
        out.append("== ").append(screen).append(" ==\n");
        for (String t : texts) {
            out.append("  ").append(t.replace('\n', ' ')).append('\n');
        }
    }

    @Test
    public void start() {
        StringBuilder out = new StringBuilder();
        firstRun(out);
        System.out.println(out);
    }
}
