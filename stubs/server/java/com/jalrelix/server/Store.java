/*
 * Stand-in for the app's API server: the in-memory state (users, projects, supports, messages,
 * money...) and the actions that several endpoints share. Nothing is persisted.
 */
package com.jalrelix.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class Store {

    static final long DAY = 24L * 3600 * 1000;
    static final long TOKEN_LIFE = 7 * DAY;

    static class User {
        int uid; String country = "86", phone = "", wx = "";
        String uname = "", avatar = "", email = "", weixin = "", weibo = "", description = "";
        String province = "", city = "", district = "", school = "", company = "";
        int schoolId, companyId;
        String contact = "", contactName = "", address = "";
        int money;
        long ctime;
    }

    static class Session { String token; int uid; long expires; }

    static class Cert {
        int uid, isGroup, status, certType;
        String cert = "", realName = "", remark = "", groupName = "", groupAddress = "";
        List<String> thumbs = new ArrayList<>();
        long ctime;
    }

    static class Image { String file; int w, h; }

    static class Project {
        int id, uid, targetMoney, targetDay, status = 1, isDel, categoryId, supporterVisible = 1;
        int supportNotify, updateNotify;
        String title = "", desc = "", audio = "", categoryName = "", deleteReason = "", deleteDesc = "";
        List<Image> thumbs = new ArrayList<>();
        long ctime, updatetime, endtime;
        int withdrawn;
    }

    static class Payoff {
        int id, projectId, uid, money, total, isExpress, endDays;
        String description = "";
    }

    /** A support is an order: paid at once from the balance, or later by a payment notice. */
    static class Support {
        int id, uid, projectId, money, payoffId, payoffStatus = 2;
        String tradeNo, payType, contactName = "", contact = "", address = "", remark = "";
        boolean paid;
        long ctime, commitTime;
    }

    static class Comment {
        int id, projectId, uid, parentId, toUid, updateId;
        String text = "";
        long ctime;
    }

    static class Update {
        int id, projectId, uid;
        String content = "";
        List<Image> images = new ArrayList<>();
        long ctime;
    }

    static class Dyn { int id, uid, projectId, type, updateId; long ctime; }

    static class Msg {
        int id, uid, type, projectId, fromUid, commentId;
        String text = "", url = "", tradeNo = "";
        boolean read;
        long ctime;
    }

    static class Bill {
        int id, uid, type, status, projectId, money;
        String payType = "", title = "";
        List<String[]> detail = new ArrayList<>();
        long ctime;
    }

    static class Card { int id, uid, type; String name = "", card = "", cardname = ""; }

    static class Verify {
        int id, projectId, uid, type, categoryId, relation;
        String remark = "", idNumber = "", realName = "", contact = "";
        List<String> thumbs = new ArrayList<>();
        long ctime;
    }

    static class Lib { int id, type; String name; }

    static class FileData { String type; byte[] bytes; }

    static class Sms { String code; long time; }

    final JsonObject ref;
    long clockOffset;
    private int lastId = 1000;

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final List<String> usedWxCodes = new ArrayList<>();
    final Map<Integer, Cert> certs = new HashMap<>();
    final Map<Integer, Project> projects = new LinkedHashMap<>();
    final Map<Integer, Payoff> payoffs = new LinkedHashMap<>();
    final Map<Integer, Support> supports = new LinkedHashMap<>();
    final Map<Integer, Comment> comments = new LinkedHashMap<>();
    final Map<Integer, Update> updates = new LinkedHashMap<>();
    final List<Dyn> dyns = new ArrayList<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Bill> bills = new ArrayList<>();
    final Map<Integer, Card> cards = new LinkedHashMap<>();
    final List<Verify> verifies = new ArrayList<>();
    final List<Lib> library = new ArrayList<>();
    final List<int[]> follows = new ArrayList<>(); // {follower, followed}
    final Map<String, FileData> files = new HashMap<>();

    Store() {
        ref = JsonParser.parseReader(new InputStreamReader(
                Store.class.getResourceAsStream("/com/jalrelix/server/reference.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : ref.getAsJsonArray("schools")) addLib(1, e.getAsString());
        for (JsonElement e : ref.getAsJsonArray("companies")) addLib(2, e.getAsString());
    }

    int id() { return ++lastId; }

    long now() { return System.currentTimeMillis() + clockOffset; }

    static String fmt(long ms, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(ms));
    }

    static String time(long ms) { return fmt(ms, "yyyy-MM-dd HH:mm"); }

    Lib addLib(int type, String name) {
        for (Lib l : library) if (l.type == type && l.name.equals(name)) return l;
        Lib l = new Lib();
        l.id = id(); l.type = type; l.name = name;
        library.add(l);
        return l;
    }

    Session newSession(User u) {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.uid = u.uid;
        s.expires = now() + TOKEN_LIFE;
        sessions.put(s.token, s);
        return s;
    }

    User newUser() {
        User u = new User();
        u.uid = id();
        u.ctime = now();
        users.put(u.uid, u);
        return u;
    }

    User userByPhone(String country, String phone) {
        for (User u : users.values()) if (u.phone.equals(phone) && u.country.equals(country)) return u;
        return null;
    }

    int certStatus(int uid) { Cert c = certs.get(uid); return c == null ? 1 : c.status; }

    boolean follows(int follower, int followed) {
        for (int[] f : follows) if (f[0] == follower && f[1] == followed) return true;
        return false;
    }

    String url(String base, String file) {
        return file == null || file.isEmpty() || file.startsWith("http") ? (file == null ? "" : file) : base + "files/" + file;
    }

    String storeFile(String name, String type, byte[] bytes) {
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
        String file = "f" + id() + ext;
        FileData d = new FileData();
        d.type = type == null ? "application/octet-stream" : type;
        d.bytes = bytes;
        files.put(file, d);
        return file;
    }

    // ---- shared actions ----

    Msg message(int uid, int type, String text, int projectId, int fromUid) {
        Msg m = new Msg();
        m.id = id(); m.uid = uid; m.type = type; m.text = text; m.projectId = projectId; m.fromUid = fromUid;
        m.ctime = now();
        msgs.add(m);
        return m;
    }

    void dynamic(int uid, int type, int projectId, int updateId) {
        Dyn d = new Dyn();
        d.id = id(); d.uid = uid; d.type = type; d.projectId = projectId; d.updateId = updateId;
        d.ctime = now();
        dyns.add(d);
    }

    Bill bill(int uid, int type, String typeTitle, int money, Project p, String payType, int status) {
        Bill b = new Bill();
        b.id = id(); b.uid = uid; b.type = type; b.title = typeTitle; b.money = money;
        b.projectId = p == null ? 0 : p.id; b.payType = payType == null ? "" : payType; b.status = status;
        b.ctime = now();
        bills.add(b);
        return b;
    }

    List<Support> paidSupports(int projectId) {
        List<Support> l = new ArrayList<>();
        for (Support s : supports.values()) if (s.paid && s.projectId == projectId) l.add(s);
        return l;
    }

    int raised(Project p) {
        int t = 0;
        for (Support s : paidSupports(p.id)) t += s.money;
        return t;
    }

    int sold(Payoff po) {
        int n = 0;
        for (Support s : supports.values()) if (s.paid && s.payoffId == po.id) n++;
        return n;
    }

    /** Counts a support once it is paid: the project total, the owner's message, the feed. */
    void supportPaid(Support s) {
        s.paid = true;
        Project p = projects.get(s.projectId);
        User u = users.get(s.uid);
        Bill b = bill(s.uid, 2, "支持", -s.money, p, s.payType, 1);
        b.detail.add(new String[]{"订单号", s.tradeNo});
        p.supportNotify++;
        p.updatetime = now();
        if (p.uid != s.uid)
            message(p.uid, 5001, u.uname + " 支持了你的项目《" + p.title + "》" + s.money + "元", p.id, s.uid);
        dynamic(s.uid, 1, p.id, 0);
    }

    /** Ends the projects whose time is up: success when the target is met, else failure with refunds. */
    void settle() {
        for (Project p : projects.values()) {
            if (p.status == 1 && p.isDel == 0 && p.endtime <= now()) {
                if (raised(p) >= p.targetMoney) finish(p, 2);
                else fail(p);
            }
        }
    }

    void finish(Project p, int status) {
        p.status = status;
        p.updatetime = now();
        message(p.uid, 1001, "你的项目《" + p.title + "》已结束，共筹得" + raised(p) + "元", p.id, 0);
        if (raised(p) > 0) message(p.uid, 5007, "项目《" + p.title + "》筹款成功，" + raised(p) + "元可以提现了", p.id, 0);
        for (Support s : paidSupports(p.id))
            if (s.uid != p.uid) message(s.uid, 1001, "你支持的项目《" + p.title + "》已筹款成功", p.id, p.uid);
        dynamic(p.uid, 5, p.id, 0);
    }

    void fail(Project p) {
        p.status = 3;
        p.updatetime = now();
        refund(p, "未达到目标金额");
        message(p.uid, 1001, "你的项目《" + p.title + "》未达到目标金额，筹款失败", p.id, 0);
        dynamic(p.uid, 6, p.id, 0);
    }

    /** Returns every paid support of the project to its supporter's balance. */
    void refund(Project p, String why) {
        for (Support s : paidSupports(p.id)) {
            if (s.payoffStatus == 5) continue;
            s.payoffStatus = 5;
            User u = users.get(s.uid);
            u.money += s.money;
            Bill b = bill(s.uid, 3, "退款", s.money, p, s.payType, 1);
            b.detail.add(new String[]{"原因", why});
            message(s.uid, 4, "你支持的项目《" + p.title + "》" + why + "，" + s.money + "元已退回余额", p.id, p.uid);
            message(s.uid, 4002, "余额到账" + s.money + "元，可以提现了", 0, 0);
        }
    }
}
