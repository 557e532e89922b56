/*
 * Stand-in for the app's API server: follows, the feed they produce, a user's space (summary,
 * launched and supported projects, follow lists) and the messages (pushinfo) with their read state.
 */
package com.jalrelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrelix.server.ApiServer.ApiError;

import java.util.ArrayList;
import java.util.List;

import static com.jalrelix.server.Views.obj;

final class SocialApi {

    private SocialApi() {}

    static void register(ApiServer s) {
        Store st = s.store;

        s.route("user/follow", r -> {
            Store.User u = r.user();
            Store.User other = st.users.get(r.num("uid"));
            if (other == null) throw new ApiError(60001, "用户不存在");
            if (other == u) throw new ApiError(60001, "不能关注自己");
            boolean follows = st.follows(u.uid, other.uid);
            if (r.num("follow") == 1 && !follows) {
                st.follows.add(new int[]{u.uid, other.uid});
                st.message(other.uid, 1, u.uname + " 关注了你", 0, u.uid);
            } else if (r.num("follow") == 0) {
                st.follows.removeIf(f -> f[0] == u.uid && f[1] == other.uid);
            }
            return null;
        });
        s.route("feed/list", r -> {
            Store.User u = r.user();
            JsonArray a = new JsonArray();
            for (int i = st.dyns.size() - 1; i >= 0 && a.size() < ProjectApi.PAGE; i--) {
                Store.Dyn d = st.dyns.get(i);
                if (r.num("id") > 0 && d.id >= r.num("id")) continue;
                if (d.uid == u.uid || st.projects.get(d.projectId).isDel == 1) continue;
                boolean supported = false;
                for (Store.Support x : st.paidSupports(d.projectId)) if (x.uid == u.uid) supported = true;
                if (st.follows(u.uid, d.uid) || (supported && d.type >= 4)) a.add(Views.dynamic(s, d));
            }
            return a;
        });
        s.route("space/feed", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Dyn d : st.dyns)
                if (d.uid == r.num("uid") && st.projects.get(d.projectId).isDel == 0 && (r.num("id") == 0 || d.id < r.num("id")))
                    rows.add(0, Views.dynamic(s, d));
            return Views.page(rows, 1, ProjectApi.PAGE);
        });
        s.route("space/summary", r -> {
            Store.User u = st.users.get(r.num("uid"));
            if (u == null) throw new ApiError(60001, "用户不存在");
            JsonObject o = counts(s, u.uid);
            o.add("user", Views.user(s, u));
            o.addProperty("isFollow", r.viewer != null && st.follows(r.viewer.uid, u.uid));
            List<JsonObject> fans = new ArrayList<>();
            for (int[] f : st.follows) if (f[1] == u.uid && fans.size() < 5) fans.add(0, Views.user(s, st.users.get(f[0])));
            o.add("followers", Views.arr(fans));
            List<Store.Project> published = published(st, u.uid), supported = supported(st, u.uid);
            if (!published.isEmpty()) o.add("last_publish", Views.project(s, published.get(0), r.viewer));
            if (!supported.isEmpty()) o.add("last_support", Views.project(s, supported.get(0), r.viewer));
            return o;
        });
        s.route("space/publish", r -> projects(s, published(st, r.num("uid")), r));
        s.route("space/supports", r -> projects(s, supported(st, r.num("uid")), r));
        s.route("space/focus", r -> people(s, r, true));
        s.route("space/follow", r -> people(s, r, false));

        s.route("pushinfo/list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Msg m : st.msgs) if (m.uid == r.user().uid) rows.add(0, Views.message(st, m));
            return Views.page(rows, r.num("page"), ProjectApi.PAGE);
        });
        s.route("pushinfo/setRead", r -> {
            for (Store.Msg m : st.msgs)
                if (m.uid == r.user().uid && (r.num("id") == 0 || m.id == r.num("id"))) m.read = true;
            return null;
        });
    }

    static JsonObject counts(ApiServer s, int uid) {
        Store st = s.store;
        int focus = 0, fans = 0;
        for (int[] f : st.follows) {
            if (f[0] == uid) focus++;
            if (f[1] == uid) fans++;
        }
        return obj("myProjectsCount", published(st, uid).size(), "supportProjectsCount", supported(st, uid).size(),
                "focus", focus, "followUserCount", focus, "fansCount", fans);
    }

    private static List<Store.Project> published(Store st, int uid) {
        List<Store.Project> l = new ArrayList<>();
        for (Store.Project p : st.projects.values()) if (p.uid == uid && p.isDel == 0) l.add(0, p);
        return l;
    }

    /** The projects a user supported, the latest support first. */
    private static List<Store.Project> supported(Store st, int uid) {
        List<Store.Project> l = new ArrayList<>();
        for (Store.Support x : st.supports.values()) {
            Store.Project p = st.projects.get(x.projectId);
            if (x.paid && x.uid == uid && p.isDel == 0) {
                l.remove(p);
                l.add(0, p);
            }
        }
        return l;
    }

    private static JsonObject projects(ApiServer s, List<Store.Project> l, ApiServer.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Project p : l) rows.add(Views.project(s, p, r.viewer));
        return Views.page(rows, r.num("page"), ProjectApi.PAGE);
    }

    /** Whom the user follows (focus) or who follows the user; "follow" tells whether the viewer follows each. */
    private static JsonObject people(ApiServer s, ApiServer.Req r, boolean focus) {
        Store st = s.store;
        List<JsonObject> rows = new ArrayList<>();
        for (int[] f : st.follows) {
            if (f[focus ? 0 : 1] != r.num("uid")) continue;
            Store.User u = st.users.get(f[focus ? 1 : 0]);
            rows.add(0, obj("user", Views.user(s, u), "follow", r.viewer != null && st.follows(r.viewer.uid, u.uid)));
        }
        return Views.page(rows, r.num("page"), ProjectApi.PAGE);
    }
}
