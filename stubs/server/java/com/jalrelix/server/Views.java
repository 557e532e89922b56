/*
 * Stand-in for the app's API server: turns its state into JSON under the field names of the
 * app's beans (bean.pull.*, bean.Image.*, bean.launchcrowd.*), and renders the tiny H5 pages.
 */
package com.jalrelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class Views {

    private Views() {}

    /** Builds an object from name/value pairs; values are JsonElements, strings, numbers or booleans. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) a.add(e);
        return a;
    }

    /** The replies under a comment or update; left out (null) when there are none. */
    static JsonElement replies(List<JsonObject> sub) {
        return sub.isEmpty() ? JsonNull.INSTANCE : arr(sub);
    }

    static JsonArray strings(List<String> l) {
        JsonArray a = new JsonArray();
        for (String s : l) a.add(s);
        return a;
    }

    /** A page of a list: {list,total,limit} plus the extra pairs given. */
    static JsonObject page(List<JsonObject> all, int page, int limit, Object... extra) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * limit);
        JsonObject o = obj(extra);
        o.add("list", arr(all.subList(Math.min(from, all.size()), Math.min(from + limit, all.size()))));
        o.addProperty("total", all.size());
        o.addProperty("limit", limit);
        return o;
    }

    static String brief(String s, int n) { return s.length() <= n ? s : s.substring(0, n) + "…"; }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br/>");
    }

    // ---- people ----

    static JsonObject thirdUser(ApiServer s, Store.User u, Store.Session session) {
        Store st = s.store;
        Store.Cert c = st.certs.get(u.uid);
        return obj("uid", u.uid, "uname", u.uname, "avatar", u.avatar, "phone", u.phone, "email", u.email,
                "token", session.token, "token_expires", session.expires / 1000,
                "school_id", u.schoolId, "school", u.school, "company_id", u.companyId, "company", u.company,
                "province", u.province, "city", u.city, "district", u.district,
                "is_group", c == null ? 0 : c.isGroup, "cert_status", st.certStatus(u.uid),
                "money", String.valueOf(u.money), "contact", u.contact, "contact_name", u.contactName,
                "address", u.address, "weixin", u.weixin, "weibo", u.weibo, "description", u.description);
    }

    static JsonObject user(ApiServer s, Store.User u) {
        Store.Cert c = s.store.certs.get(u.uid);
        boolean cert = c != null && c.status == 3;
        return obj("uid", u.uid, "uname", u.uname, "avatar", u.avatar,
                "is_cert", cert ? c.isGroup : 0, "real_name", cert ? (c.isGroup == 2 ? c.groupName : c.realName) : "",
                "phone", u.phone, "weixin", u.weixin, "belong_to", u.school.isEmpty() ? u.company : u.school,
                "province", u.province, "city", u.city, "school", u.school, "company", u.company,
                "description", u.description);
    }

    static JsonObject cert(ApiServer s, int uid) {
        Store.Cert c = s.store.certs.get(uid);
        if (c == null) return obj("uid", uid, "cert_status", 1, "cert_type", 1, "is_group", 0);
        List<String> urls = new ArrayList<>();
        for (String f : c.thumbs) urls.add(s.store.url(s.baseUrl(), f));
        return obj("uid", uid, "cert_status", c.status, "cert_type", c.certType, "is_group", c.isGroup,
                "cert", c.cert, "real_name", c.realName, "remark", c.remark, "group_name", c.groupName,
                "group_address", c.groupAddress, "ctime", c.ctime / 1000,
                "cert_thumbs", strings(urls), "cert_thumbs_origin", strings(c.thumbs));
    }

    // ---- projects ----

    static JsonObject image(ApiServer s, Store.Image i) {
        return obj("src", s.store.url(s.baseUrl(), i.file), "w", i.w, "h", i.h);
    }

    static JsonArray images(ApiServer s, List<Store.Image> l) {
        JsonArray a = new JsonArray();
        for (Store.Image i : l) a.add(image(s, i));
        return a;
    }

    static JsonObject payoff(ApiServer s, Store.Payoff po) {
        Store st = s.store;
        Store.Project p = st.projects.get(po.projectId);
        int sold = st.sold(po);
        long end = (p == null ? st.now() : p.endtime) + po.endDays * Store.DAY;
        return obj("project_payoff_id", po.id, "project_id", po.projectId, "uid", po.uid, "money", po.money,
                "description", po.description, "brief", brief(po.description, 20), "total", po.total,
                "sold", sold, "left", po.total == 0 ? 0 : Math.max(0, po.total - sold),
                "end_date", String.valueOf(po.endDays), "end_date_h", Store.fmt(end, "yyyy-MM-dd"),
                "is_express", po.isExpress);
    }

    static List<Store.Payoff> payoffsOf(Store st, int projectId) {
        List<Store.Payoff> l = new ArrayList<>();
        for (Store.Payoff po : st.payoffs.values()) if (po.projectId == projectId) l.add(po);
        l.sort((a, b) -> a.money - b.money);
        return l;
    }

    /** 0 not supported, 1 supported, 2 supported and confirmed the project. */
    static int supportStatus(Store st, Store.Project p, Store.User viewer) {
        if (viewer == null) return 0;
        boolean supported = false;
        for (Store.Support x : st.paidSupports(p.id)) if (x.uid == viewer.uid) supported = true;
        if (!supported) return 0;
        for (Store.Verify v : st.verifies) if (v.projectId == p.id && v.uid == viewer.uid && v.type == 2) return 2;
        return 1;
    }

    static JsonObject project(ApiServer s, Store.Project p, Store.User viewer) {
        Store st = s.store;
        Store.User owner = st.users.get(p.uid);
        int raised = st.raised(p);
        List<String> thumbs = new ArrayList<>();
        for (Store.Image i : p.thumbs) thumbs.add(st.url(s.baseUrl(), i.file));
        List<JsonObject> pays = new ArrayList<>();
        for (Store.Payoff po : payoffsOf(st, p.id)) pays.add(payoff(s, po));
        int updates = 0;
        for (Store.Update u : st.updates.values()) if (u.projectId == p.id) updates++;
        boolean confirmed = false, questioned = false;
        for (Store.Verify v : st.verifies) {
            if (viewer != null && v.projectId == p.id && v.uid == viewer.uid) {
                if (v.type == 2) confirmed = true;
                if (v.type == 3) questioned = true;
            }
        }
        String support_time = "";
        for (Store.Support x : st.paidSupports(p.id))
            if (viewer != null && x.uid == viewer.uid) support_time = Store.time(x.ctime);
        return obj("project_id", p.id, "uid", p.uid, "user", user(s, owner),
                "title", p.title, "brief_title", brief(p.title, 16), "desc", html(p.desc), "desc_edit", p.desc,
                "brief_description", brief(p.desc, 40), "thumbs", strings(thumbs),
                "audio_url", st.url(s.baseUrl(), p.audio),
                "target_money", p.targetMoney, "total_money", raised, "target_day", p.targetDay,
                "completeness", p.targetMoney == 0 ? 0 : raised * 100 / p.targetMoney,
                "support_count", st.paidSupports(p.id).size(), "supporter_visible", p.supporterVisible,
                "status", p.status, "is_del", p.isDel, "content_status", p.isDel == 1 ? 2 : 0, "is_hide", 0,
                "ctime", Store.time(p.ctime), "ctimeH", Store.time(p.ctime), "ctime_orig", p.ctime / 1000,
                "updatetime", p.updatetime / 1000, "endtime", Store.time(p.endtime),
                "share_url", s.webUrl() + "project/show?id=" + p.id,
                "category_id", p.categoryId, "category_h", p.categoryName,
                "payoff", arr(pays), "payoff_cnt", pays.size(), "update_cnt", updates,
                "update_notify", p.updateNotify, "support_notify", p.supportNotify,
                "supportStatus", supportStatus(st, p, viewer), "support_time", support_time,
                "has_confirmed", confirmed ? 1 : 0, "has_questioned", questioned ? 1 : 0,
                "guide_info", obj("desc", guide(st, p, raised)),
                "custom_info", obj("contact", owner.phone, "weixin", owner.weixin, "weibo", owner.weibo, "email", owner.email),
                "extra", obj("delete_reason", p.deleteReason, "delete_desc", p.deleteDesc),
                "comments", comments(s, p.id, 0, 10));
    }

    private static String guide(Store st, Store.Project p, int raised) {
        if (p.isDel == 1) return "项目已删除";
        if (p.status == 2) return "筹款已结束，共筹得" + raised + "元";
        if (p.status == 3) return "未达到目标金额，支持款已退回";
        long days = Math.max(0, (p.endtime - st.now() + Store.DAY - 1) / Store.DAY);
        return "还剩" + days + "天，已筹" + raised + "元，分享给好友获得更多支持";
    }

    /** A page of top-level comments, newest first, older than the comment id given (0: from the newest). */
    static JsonObject comments(ApiServer s, int projectId, int before, int limit) {
        List<Store.Comment> all = new ArrayList<>();
        for (Store.Comment c : s.store.comments.values())
            if (c.projectId == projectId && c.parentId == 0 && c.updateId == 0) all.add(0, c);
        List<JsonObject> rows = new ArrayList<>();
        for (Store.Comment c : all) if ((before == 0 || c.id < before) && rows.size() < limit) rows.add(comment(s, c));
        return obj("list", arr(rows), "total", all.size(), "limit", limit);
    }

    static JsonObject comment(ApiServer s, Store.Comment c) {
        Store st = s.store;
        List<JsonObject> sub = new ArrayList<>();
        for (Store.Comment r : st.comments.values()) if (r.parentId == c.id) sub.add(comment(s, r));
        JsonObject o = obj("user_comment_id", c.id, "project_id", c.projectId, "uid", c.uid,
                "user", user(s, st.users.get(c.uid)), "comment", c.text, "content", c.text, "type", 1,
                "ctimeH", Store.time(c.ctime), "timeH", Store.time(c.ctime), "sub", replies(sub));
        if (c.toUid != 0) o.add("to_user", user(s, st.users.get(c.toUid)));
        return o;
    }

    static JsonObject update(ApiServer s, Store.Update u) {
        Store st = s.store;
        List<JsonObject> sub = new ArrayList<>();
        for (Store.Comment r : st.comments.values()) if (r.updateId == u.id) sub.add(comment(s, r));
        return obj("project_update_id", u.id, "project_id", u.projectId, "uid", u.uid,
                "user", user(s, st.users.get(u.uid)), "content", html(u.content), "type", 2,
                "ctime", u.ctime / 1000, "ctimeH", Store.time(u.ctime), "timeH", Store.time(u.ctime),
                "images", images(s, u.images), "sub", replies(sub));
    }

    static String payoffStatusH(int status) {
        switch (status) {
            case 2: return "待发放回报";
            case 3: return "已发放回报";
            case 5: return "项目失败，已退款";
            default: return "无回报";
        }
    }

    /** A supporter row; the owner also sees the contact details and remark. */
    static JsonObject support(ApiServer s, Store.Support x, boolean owner) {
        Store st = s.store;
        Store.Payoff po = st.payoffs.get(x.payoffId);
        JsonObject o = obj("trade_log_id", x.id, "trade_no", x.tradeNo, "user", user(s, st.users.get(x.uid)),
                "money", x.money, "ctime_h", Store.time(x.ctime), "payoff", po == null ? "" : po.description,
                "payoff_id", x.payoffId, "payoff_status", x.payoffStatus, "payoff_status_h", payoffStatusH(x.payoffStatus),
                "commit_time_h", x.commitTime == 0 ? "" : Store.time(x.commitTime),
                "auto_sign_time_h", x.commitTime == 0 ? "" : Store.time(x.commitTime + 7 * Store.DAY),
                "appeal_time_h", "", "complain", "");
        if (owner) {
            o.add("custom_values", obj("contact_name", x.contactName, "contact", x.contact, "address", x.address));
            o.addProperty("remark", x.remark);
        }
        return o;
    }

    static String act(int type) {
        switch (type) {
            case 1: return "支持了项目";
            case 2: return "发起了项目";
            case 3: return "修改了项目";
            case 4: return "更新了项目进展";
            case 5: return "的项目筹款成功";
            default: return "的项目筹款失败";
        }
    }

    static JsonObject dynamic(ApiServer s, Store.Dyn d) {
        Store st = s.store;
        Store.Project p = st.projects.get(d.projectId);
        Store.Update u = st.updates.get(d.updateId);
        JsonObject extra = obj("uid", p.uid, "project_id", p.id, "title", p.title, "desc", brief(p.desc, 60),
                "content", u == null ? "" : u.content, "endtime", Store.time(p.endtime),
                "total_money", st.raised(p), "support_count", st.paidSupports(p.id).size(),
                "thumbs", images(s, d.type == 4 ? new ArrayList<>() : p.thumbs),
                "images", images(s, u == null ? new ArrayList<>() : u.images));
        return obj("id", d.id, "project_id", d.projectId, "uid", d.uid, "user", user(s, st.users.get(d.uid)),
                "act", act(d.type), "type", d.type, "timeH", Store.time(d.ctime), "extra", extra);
    }

    /** data.uid: the project's owner for a message about a project (the app opens the owner's page if it is me), else the sender. */
    static JsonObject message(Store st, Store.Msg m) {
        Store.Project p = st.projects.get(m.projectId);
        return obj("id", m.id, "type", m.type, "msg", m.text, "time", Store.time(m.ctime), "is_read", m.read ? 1 : 0,
                "data", obj("id", m.projectId, "projectId", m.projectId, "uid", p == null ? m.fromUid : p.uid,
                        "user_comment_id", m.commentId, "url", m.url, "trade_no", m.tradeNo));
    }

    static JsonObject bill(ApiServer s, Store.Bill b) {
        Store.Project p = s.store.projects.get(b.projectId);
        JsonArray detail = new JsonArray();
        for (String[] kv : b.detail) detail.add(obj("k", kv[0], "v", kv[1]));
        int payType = b.payType.equals("alipay") ? 1 : b.payType.equals("weixin") ? 2 : b.payType.equals("account") ? 3 : 4;
        return obj("trade_log_id", b.id, "type", b.type, "typeH", b.title, "money", b.money, "status", b.status,
                "time", b.ctime / 1000, "timeH", Store.time(b.ctime), "pay_type", payType,
                "project_id", b.projectId, "project_uid", p == null ? 0 : p.uid, "project_title", p == null ? "" : p.title,
                "detail", detail);
    }

    static JsonObject card(Store.Card c) {
        return obj("user_card_id", c.id, "type", c.type, "name", c.name, "card", c.card, "cardname", c.cardname);
    }

    // ---- H5 pages: a title, a few lines from the state and the controls that call the app ----

    static String page(ApiServer s, String path, ApiServer.Req r) {
        Store st = s.store;
        String title = st.ref.getAsJsonObject("pages").has(path)
                ? st.ref.getAsJsonObject("pages").get(path).getAsString() : path;
        StringBuilder b = new StringBuilder();
        Store.Project p = st.projects.get(r.num(r.has("project_id") ? "project_id" : "id"));
        if (path.startsWith("verify/") || path.equals("manage/verify") || path.equals("project/show")) {
            if (p != null) {
                b.append("<h2>").append(html(p.title)).append("</h2>");
                if (p.categoryId > 0) b.append("<p>认证类别：").append(html(p.categoryName)).append("</p>");
                int type = r.num("type");
                for (Store.Verify v : st.verifies)
                    if (v.projectId == p.id && (type == 0 || v.type == type))
                        b.append("<p>").append(v.type == 1 ? "材料" : v.type == 2 ? "证实" : "质疑").append("：")
                                .append(html(v.remark)).append("</p>");
                if (path.equals("manage/verify")) b.append(button("startProjectConfirm()", "选择认证类别"));
                if (path.equals("manage/verify") || path.equals("verify/show"))
                    b.append(button("toConfirmList()", "证实列表")).append(button("toChallengeList()", "质疑列表"));
                // the owner's page of a verified project reports its category (the screen then offers to change it)
                if (path.equals("verify/show") && p.categoryId > 0 && r.viewer != null && r.viewer.uid == p.uid)
                    b.append("<script>ajs.confirmCommonSuccess('{\"category_h\":\"").append(html(p.categoryName)).append("\"}')</script>");
            }
        } else if (path.equals("project/showPayoff")) {
            for (Store.Support x : st.supports.values())
                if (x.tradeNo.equals(r.str("id")))
                    b.append("<p>").append(x.money).append("元 ").append(payoffStatusH(x.payoffStatus)).append("</p>");
        } else if (path.equals("wallet/detail") && r.viewer != null) {
            // id 0: the balance; else a project of the viewer's, whose money can go once it succeeded
            int canWithdraw = 0, hasPayoff = 0;
            if (r.num("id") == 0) canWithdraw = r.viewer.money;
            else if (p != null && p.uid == r.viewer.uid) {
                if (p.status == 2) canWithdraw = st.raised(p) - p.withdrawn;
                hasPayoff = payoffsOf(st, p.id).isEmpty() ? 0 : 1;
            }
            b.append("<p>可提现 ").append(canWithdraw).append("元</p>");
            if (canWithdraw > 0) b.append(button("withDraw(" + hasPayoff + "," + canWithdraw + ")", "提现"));
            for (Store.Bill x : st.bills)
                if (x.type == 5 && x.uid == r.viewer.uid && x.projectId == r.num("id"))
                    b.append("<p>提现 ").append(-x.money).append("元 ").append(x.status == 0 ? "处理中" : "已到账").append("</p>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body><h1>"
                + html(title) + "</h1>" + b + "</body></html>";
    }

    /** A control of the page that calls the app's "ajs" bridge. */
    private static String button(String call, String label) {
        return "<button onclick=\"ajs." + call + "\">" + label + "</button>";
    }

    static JsonPrimitive str(String s) { return new JsonPrimitive(s); }
}
