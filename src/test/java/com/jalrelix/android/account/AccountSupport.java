package com.jalrelix.android.account;

import static com.jalrelix.android.AppDriver.follow;
import static com.jalrelix.android.AppDriver.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrelix.android.BaseApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Small helpers of the account tests (start, login, session, settings). */
final class AccountSupport {

    private AccountSupport() {
    }

    static SharedPreferences prefs(String file) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** The app was opened before: consent given for this version, guide pages seen. */
    static void openedBefore() {
        prefs("share").edit().putBoolean(BaseApplication.versionName, false)
                .putBoolean("isFirstRun22", false).commit();
    }

    static void networkDown() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** What the latest toast says (its own text, or the texts of its custom view). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return "";
        }
        if (t.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        StringBuilder out = new StringBuilder();
        collect(t.getView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Opens the screen that {@code from} started for a result, checking the request code. */
    static <T extends Activity> T openForResult(Activity from, Class<T> type, int requestCode) {
        android.content.Intent next = shadowOf(from).peekNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", next);
        ShadowActivity.IntentForResult asked;
        do { // the host logs every start in both lists; follow() reads only the first
            asked = shadowOf(from).getNextStartedActivityForResult();
        } while (!asked.intent.filterEquals(next));
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(requestCode, asked.requestCode);
        return follow(from, type);
    }

    /** Hands the result of the finished screen back to the screen that asked, as Android does. */
    static void answer(Activity caller, Activity called, int requestCode) {
        assertTrue(called.getClass().getSimpleName() + " is still open", called.isFinishing());
        shadowOf(caller).callOnActivityResult(requestCode, shadowOf(called).getResultCode(),
                shadowOf(called).getResultIntent());
        idle();
    }

    /** The class name of the next screen {@code from} started, or "" when none (system prompts skipped). */
    static String nextStarted(Activity from) {
        android.content.Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(from).getNextStartedActivity();
        }
        return next == null ? "" : next.getComponent().getClassName();
    }
}
