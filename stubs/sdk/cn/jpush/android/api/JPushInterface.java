// Stand-in for JPush's JPushInterface: push can't be had here; the calls are taken, and the alias, tags and stopped state kept in the SharedPreferences file "jpush_stand_in".
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

    private static final String PREFS = "jpush_stand_in";

    private JPushInterface() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Empty body: the real JPush init starts its push service and registration, but here nothing
     * starts, so no registration ID or message broadcast ever arrives.
     */
    public static void init(Context context) {
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).commit();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).commit();
    }

    /** Nothing is ever shown by this stand-in, so there is nothing to clear. */
    public static void clearAllNotifications(Context context) {
    }

    /**
     * The callback runs at once on the caller's thread with code 0, whereas the real SDK answers
     * later, after its server has replied.
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        prefs(context).edit().putString("alias", alias).commit();
        if (callback != null) callback.gotResult(0, alias, null);
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        prefs(context).edit().putStringSet("tags", new HashSet<String>(tags)).commit();
        if (callback != null) callback.gotResult(0, null, tags);
    }

    public static void setBadgeNumber(Context context, int number) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
