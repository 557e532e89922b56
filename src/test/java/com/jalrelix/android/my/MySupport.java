package com.jalrelix.android.my;

import static com.jalrelix.android.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Set-up for the My tab tests: users and their state made through the API server's HTTP API. */
final class MySupport {

    static final long DAY = 24L * 3600 * 1000;

    private MySupport() {
    }

    /** A fresh start (nothing of another test's user cached) and the app logged in as this phone. */
    static Account appUser(String phone) {
        begin();
        return login(phone);
    }

    static int project(Account owner, String title, int target) {
        return ok(owner, "project/save", "title", title, "description", "t-my " + title,
                "targetMoney", String.valueOf(target), "targetDay", "1").getAsJsonObject().get("project_id").getAsInt();
    }

    /** A support paid by Alipay, as the provider's notice confirms it. */
    static void support(Account a, int projectId, int money) {
        ok(a, "project/support", "id", String.valueOf(projectId), "money", String.valueOf(money), "type", "alipay");
        server().paymentNotice(server().lastOrderNo());
    }

    /** Lets the one-day projects end (the server settles them on its next request). */
    static void endProjects() {
        server().advanceClock(DAY + 60000);
    }

    /** A user who passed personal certification. */
    static void certified(Account a, String name) {
        ok(a, "profile/addUserCert", "real_name", name, "cert", "110101199001011234", "cert_type", "1",
                "cert_thumbs[]", "a.png", "cert_thumbs[]", "b.png", "cert_thumbs[]", "c.png");
        server().reviewCert(a.uid, true, "");
    }

    /** The rows of a list between its headers and footers, each as the texts it shows. */
    static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
            out.add(shown(a.getView(i, null, list)));
        }
        return out;
    }

    /** Taps the list's load-more footer. */
    static void loadMore(ListView list) {
        ListAdapter a = list.getAdapter();
        a.getView(a.getCount() - 1, null, list).performClick();
    }

    static List<String> shown(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(shown(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static String label(Activity a, int id) {
        return label(a.findViewById(id));
    }

    static String label(View v) {
        return ((TextView) v).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The activity {@code from} started last, without taking it off the list. */
    static Intent started(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }

    static String startedClass(Activity from) {
        Intent i = started(from);
        return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }
}
