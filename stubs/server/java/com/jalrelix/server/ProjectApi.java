/*
 * Stand-in for the app's API server: uploads, projects and their rewards, updates, comments,
 * supports (paid from the balance at once, or unpaid orders until the provider's notice),
 * reward delivery, ending and deleting, verifications, confirmations and challenges.
 */
package com.jalrelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrelix.server.ApiServer.ApiError;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.jalrelix.server.Views.obj;

/**
 * Registers the project, reward, update, comment, support, delivery, deletion and verification
 * endpoints on an ApiServer. The handlers run under the store's lock and read and change the
 * shared Store directly. They report failures as ApiError codes.
 */
final class ProjectApi {

    private ProjectApi() {}

    static final int PAGE = 10;

    static void register(ApiServer s) {
        Store st = s.store;

        for (String path : new String[]{"upload/projectImage", "upload/projectUpdate", "upload/projectVerify",
                "upload/userCert", "upload/sound", "upload/avatarUpdate"}) {
            s.route(path, r -> {
                Store.User u = r.user();
                if (r.files.isEmpty() && path.equals("upload/sound")) throw new ApiError(50001, "没有收到文件");
                JsonArray a = new JsonArray();
                for (ApiServer.Part p : r.files) {
                    String file = st.storeFile(p.filename, p.type, p.bytes);
                    a.add(obj("file", file, "src", st.url(s.baseUrl(), file)));
                }
                if (path.equals("upload/avatarUpdate") && a.size() > 0)
                    u.avatar = a.get(0).getAsJsonObject().get("src").getAsString();
                return a;
            });
        }

        // ---- projects ----

        s.route("project/list", r -> {
            String rule = "latest";
            for (JsonElement e : st.ref.getAsJsonArray("scenes"))
                if (e.getAsJsonObject().get("scene_id").getAsInt() == r.num("sceneId"))
                    rule = e.getAsJsonObject().get("rule").getAsString();
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Project p : scene(s, rule, r.viewer)) rows.add(Views.project(s, p, r.viewer));
            JsonObject o = Views.page(rows, r.num("page"), PAGE, "top", new JsonArray(), "time", st.now() / 1000);
            JsonArray list = o.getAsJsonArray("list");
            o.addProperty("id", list.size() == 0 ? 0 : list.get(list.size() - 1).getAsJsonObject().get("project_id").getAsInt());
            return o;
        });
        s.route("project/view", r -> {
            int id = r.num("project_id");
            if (!r.has("preload")) return Views.project(s, project(st, id), r.viewer);
            // The visitor's pager: the project, or its neighbours in the list it was opened from.
            List<Store.Project> seq = new ArrayList<>();
            if (r.num("uid") > 0) {
                for (Store.Project p : scene(s, "latest", null)) if (p.uid == r.num("uid")) seq.add(p);
            } else if (r.has("source")) {
                for (JsonElement e : st.ref.getAsJsonArray("scenes"))
                    if (e.getAsJsonObject().get("scene_id").getAsInt() == r.num("source"))
                        seq = scene(s, e.getAsJsonObject().get("rule").getAsString(), r.viewer);
            }
            List<Store.Project> out = new ArrayList<>();
            int idx = seq.indexOf(st.projects.get(id));
            int lastId = id;
            if (r.str("type").equals("l") || r.str("type").equals("r")) {
                if (idx >= 0) {
                    out = r.str("type").equals("l") ? seq.subList(Math.max(0, idx - 5), idx)
                            : seq.subList(idx + 1, Math.min(seq.size(), idx + 6));
                    if (!out.isEmpty()) lastId = (r.str("type").equals("l") ? out.get(0) : out.get(out.size() - 1)).id;
                }
            } else {
                out.add(project(st, id));
            }
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Project p : out) rows.add(Views.project(s, p, r.viewer));
            long time = r.str("time").matches("\\d+") ? Long.parseLong(r.str("time")) : st.now() / 1000;
            return obj("list", Views.arr(rows), "total", rows.size(), "limit", 5, "lastId", lastId, "id", lastId, "time", time);
        });
        s.route("project/save", r -> {
            Store.User u = r.user();
            String title = r.str("title"), desc = r.str("description");
            if (title.isEmpty()) throw new ApiError(40001, "请填写项目标题");
            if (desc.isEmpty()) throw new ApiError(40001, "请填写项目描述");
            List<Store.Image> thumbs = new ArrayList<>();
            for (String t : r.list("thumb")) thumbs.add(image(t));
            Store.Project p;
            if (r.num("project_id") == 0) {
                JsonObject info = st.ref.getAsJsonObject("publish_info");
                int target = r.num("targetMoney"), max = info.get("project_max_target").getAsInt();
                if (target < 200 || target > max) throw new ApiError(40002, "目标金额需在200到" + max + "元之间");
                int days = r.has("targetDay") ? r.num("targetDay") : 30;
                if (days < 1 || days > 30) throw new ApiError(40002, "筹款天数需在1到30天之间");
                p = new Store.Project();
                p.id = st.id();
                p.uid = u.uid;
                p.targetMoney = target;
                p.targetDay = days;
                p.ctime = st.now();
                p.endtime = p.ctime + days * Store.DAY;
                p.supporterVisible = r.str("supporter_visible").equals("0") ? 0 : 1;
                st.projects.put(p.id, p);
                for (String pid : r.list("payoff_id")) {
                    Store.Payoff po = st.payoffs.get(num(pid));
                    if (po != null && po.uid == u.uid && po.projectId == 0) po.projectId = p.id;
                }
                st.dynamic(u.uid, 2, p.id, 0);
            } else {
                p = owned(st, r.num("project_id"), u);
                st.dynamic(u.uid, 3, p.id, 0);
            }
            p.title = title;
            p.desc = desc;
            p.thumbs = thumbs;
            if (r.has("sound")) p.audio = r.str("sound");
            p.updatetime = st.now();
            return Views.project(s, p, u);
        });

        // ---- rewards ----

        s.route("project/savePayoff", r -> {
            Store.User u = r.user();
            int money = r.num("money"), max = st.ref.getAsJsonObject("publish_info").get("payoff_max_money").getAsInt();
            if (money < 1 || money > max) throw new ApiError(40003, "回报金额需在1到" + max + "元之间");
            if (r.str("desc").isEmpty()) throw new ApiError(40003, "请填写回报内容");
            if (r.num("total") < 0 || r.num("total") > 100000) throw new ApiError(40003, "回报名额不正确");
            Store.Payoff po;
            if (r.num("project_payoff_id") > 0) {
                po = st.payoffs.get(r.num("project_payoff_id"));
                if (po == null || po.uid != u.uid) throw new ApiError(40004, "回报不存在");
                if (st.sold(po) > 0 && po.money != money) throw new ApiError(40003, "已有人选择该回报，不能修改金额");
            } else {
                po = new Store.Payoff();
                po.uid = u.uid;
                if (r.num("project_id") > 0) {
                    Store.Project p = owned(st, r.num("project_id"), u);
                    if (Views.payoffsOf(st, p.id).size() >= 30) throw new ApiError(40003, "回报最多30个");
                    po.projectId = p.id;
                }
                po.id = st.id();
                st.payoffs.put(po.id, po);
            }
            po.money = money;
            po.description = r.str("desc");
            po.total = r.num("total");
            po.endDays = r.num("end_date");
            po.isExpress = r.num("is_express") == 1 ? 1 : 0;
            return Views.payoff(s, po);
        });
        s.route("project/deletePayoff", r -> {
            Store.Payoff po = st.payoffs.get(r.num("project_payoff_id"));
            if (po == null || po.uid != r.user().uid) throw new ApiError(40004, "回报不存在");
            for (Store.Support x : st.supports.values())
                if (x.payoffId == po.id) throw new ApiError(40003, "已有人选择该回报，不能删除");
            st.payoffs.remove(po.id);
            return null;
        });
        s.route("project/payoffs", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Payoff po : Views.payoffsOf(st, project(st, r.num("project_id")).id)) rows.add(Views.payoff(s, po));
            return obj("list", Views.arr(rows));
        });

        // ---- updates and comments ----

        s.route("manage/newUpdate", r -> {
            Store.User u = r.user();
            Store.Project p = owned(st, r.num("projectId") > 0 ? r.num("projectId") : r.num("project_id"), u);
            Store.Update up = new Store.Update();
            up.content = r.str("content");
            if (!r.str("images").isEmpty()) {
                for (JsonElement e : JsonParser.parseString(r.str("images")).getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    Store.Image i = new Store.Image();
                    i.file = o.get("src").getAsString();
                    i.w = o.has("w") ? o.get("w").getAsInt() : 0;
                    i.h = o.has("h") ? o.get("h").getAsInt() : 0;
                    up.images.add(i);
                }
            }
            if (up.content.isEmpty() && up.images.isEmpty()) throw new ApiError(40005, "请填写进展内容");
            up.id = st.id();
            up.projectId = p.id;
            up.uid = u.uid;
            up.ctime = st.now();
            st.updates.put(up.id, up);
            p.updatetime = st.now();
            st.dynamic(u.uid, 4, p.id, up.id);
            List<Integer> told = new ArrayList<>();
            for (Store.Support x : st.paidSupports(p.id))
                if (x.uid != u.uid && !told.contains(x.uid)) {
                    told.add(x.uid);
                    st.message(x.uid, 1001, "你支持的项目《" + p.title + "》有了新进展", p.id, u.uid);
                }
            return Views.update(s, up);
        });
        s.route("project/updates", r -> {
            Store.Project p = project(st, r.num("project_id"));
            List<Store.Update> all = new ArrayList<>();
            for (Store.Update up : st.updates.values()) if (up.projectId == p.id) all.add(0, up);
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Update up : all)
                if ((r.num("id") == 0 || up.id < r.num("id")) && rows.size() < PAGE) rows.add(Views.update(s, up));
            return obj("list", Views.arr(rows), "total", all.size(), "limit", PAGE);
        });
        s.route("project/replyUpdate", r -> {
            Store.User u = r.user();
            Store.Update up = st.updates.get(r.num("id"));
            if (up == null) throw new ApiError(40004, "进展不存在");
            Store.Comment c = comment(st, u, r.str("content"));
            c.projectId = up.projectId;
            c.updateId = up.id;
            c.toUid = st.users.containsKey(r.num("to_uid")) ? r.num("to_uid") : up.uid;
            st.projects.get(up.projectId).updateNotify++;
            if (c.toUid != u.uid) st.message(c.toUid, 1001, u.uname + " 回复了你：" + c.text, up.projectId, u.uid);
            return Views.comment(s, c);
        });
        s.route("project/commentList", r -> Views.comments(s, project(st, r.num("project_id")).id, r.num("id"), PAGE));
        s.route("project/showComment", r -> {
            Store.Comment c = st.comments.get(r.num("comment_id"));
            if (c == null) throw new ApiError(40004, "评论不存在");
            if (c.parentId != 0) c = st.comments.get(c.parentId);
            return obj("comment", Views.comment(s, c), "project", Views.project(s, project(st, c.projectId), r.viewer));
        });
        s.route("project/comment", r -> {
            Store.User u = r.user();
            Store.Comment c = comment(st, u, r.str("comment"));
            Store.Project p;
            if (r.num("level") == 0) {
                p = project(st, r.num("target"));
                if (p.isDel == 1) throw new ApiError(40006, "项目已删除，不能评论");
                c.projectId = p.id;
                if (p.uid != u.uid)
                    notifyComment(st, p.uid, u.uname + " 评论了你的项目《" + p.title + "》：" + c.text, c, c.id);
            } else {
                Store.Comment target = st.comments.get(r.num("target"));
                if (target == null) throw new ApiError(40004, "评论不存在");
                Store.Comment parent = target.parentId == 0 ? target : st.comments.get(target.parentId);
                p = st.projects.get(parent.projectId);
                if (p.isDel == 1) throw new ApiError(40006, "项目已删除，不能评论");
                c.projectId = p.id;
                c.parentId = parent.id;
                c.toUid = target.uid;
                if (target.uid != u.uid) notifyComment(st, target.uid, u.uname + " 回复了你：" + c.text, c, parent.id);
                if (parent.uid != u.uid && parent.uid != target.uid)
                    notifyComment(st, parent.uid, u.uname + " 回复了你的评论：" + c.text, c, parent.id);
            }
            return Views.comment(s, c);
        });

        // ---- supports ----

        s.route("project/support", r -> {
            Store.User u = r.user();
            Store.Project p = project(st, r.num("id"));
            if (p.isDel == 1 || p.status != 1) throw new ApiError(40007, "项目已结束，不能支持");
            int money = r.num("money");
            if (money < 1 || money > 50000) throw new ApiError(40007, "支持金额需在1到50000元之间");
            String type = r.str("type");
            if (!type.equals("alipay") && !type.equals("weixin") && !type.equals("account")) throw new ApiError(40007, "不支持的支付方式");
            Store.Support x = new Store.Support();
            int payoffId = r.num("project_payoff_id");
            if (payoffId > 0) {
                Store.Payoff po = st.payoffs.get(payoffId);
                if (po == null || po.projectId != p.id) throw new ApiError(40004, "回报不存在");
                if (po.total > 0 && st.sold(po) >= po.total) throw new ApiError(40007, "该回报已被选完");
                if (money < po.money) throw new ApiError(40007, "支持金额不能少于回报金额");
                if (r.str("contact_name").isEmpty() || r.str("contact").isEmpty() || (po.isExpress == 1 && r.str("address").isEmpty()))
                    throw new ApiError(40007, "请填写联系人信息");
                x.payoffId = payoffId;
                x.contactName = u.contactName = r.str("contact_name");
                x.contact = u.contact = r.str("contact");
                x.address = u.address = r.str("address");
                x.remark = r.str("remark");
            } else {
                x.payoffStatus = 0;
            }
            x.id = st.id();
            x.uid = u.uid;
            x.projectId = p.id;
            x.money = money;
            x.payType = type;
            x.ctime = st.now();
            x.tradeNo = "JX" + Store.fmt(x.ctime, "yyyyMMddHHmmss") + x.id;
            if (type.equals("account")) {
                if (u.money < money) throw new ApiError(40008, "余额不足");
                u.money -= money;
                st.supports.put(x.id, x);
                st.supportPaid(x);
                return Views.str(x.tradeNo);
            }
            st.supports.put(x.id, x);
            String subject = "支持《" + p.title + "》";
            // The order string has a fixed app_id and no sign or sign_type, and its subject is not
            // URL-encoded; an Alipay app-pay order string is signed and encoded, and the Alipay
            // SDK needs it that way.
            if (type.equals("alipay"))
                return Views.str("app_id=stand-in&method=alipay.trade.app.pay&out_trade_no=" + x.tradeNo
                        + "&total_amount=" + money + "&subject=" + subject);
            long ts = st.now() / 1000;
            // appid and partnerid are fixed text, prepayid is the order number rather than an id
            // WeChat Pay issues, and sign is a hex Java hashCode of the order number and
            // timestamp, not the MD5 or HMAC-SHA256 signature WeChat Pay defines over these fields
            // with the merchant key.
            return Views.str(obj("appid", "stand-in", "partnerid", "stand-in", "prepayid", x.tradeNo,
                    "package", "Sign=WXPay", "noncestr", Integer.toHexString(x.tradeNo.hashCode()),
                    "timestamp", String.valueOf(ts), "sign", Integer.toHexString((x.tradeNo + ts).hashCode()),
                    "out_trade_no", x.tradeNo).toString());
        });
        s.route("project/supportList", r -> {
            Store.Project p = project(st, r.num("project_id"));
            boolean owner = r.viewer != null && r.viewer.uid == p.uid;
            List<Store.Support> l = owner || p.supporterVisible == 1 ? st.paidSupports(p.id) : new ArrayList<>();
            Comparator<Store.Support> byTime = (a, b) -> Long.compare(b.ctime, a.ctime);
            if (r.num("sort") == 1) l.sort(Comparator.<Store.Support>comparingInt(x -> -x.money).thenComparing(byTime));
            else if (r.num("sort") == 2) l.sort(Comparator.<Store.Support>comparingInt(x -> x.payoffId == 0 ? 1 : 0)
                    .thenComparingInt(x -> x.payoffStatus == 2 ? 0 : 1).thenComparing(byTime));
            else l.sort(byTime);
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Support x : l) rows.add(Views.support(s, x, owner));
            JsonObject o = Views.page(rows, r.num("page"), PAGE, "id", p.id);
            if (owner) {
                List<JsonObject> pays = new ArrayList<>();
                for (Store.Payoff po : Views.payoffsOf(st, p.id)) pays.add(Views.payoff(s, po));
                o.add("payoffList", Views.arr(pays));
            }
            return o;
        });
        s.route("project/getSupports", r -> {
            Store.Project p = owned(st, r.num("project_id"), r.user());
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Support x : st.paidSupports(p.id))
                if (st.users.get(x.uid).uname.contains(r.str("uname"))) rows.add(0, Views.support(s, x, true));
            return obj("list", Views.arr(rows), "total", rows.size(), "limit", Math.max(rows.size(), 1), "id", p.id);
        });
        s.route("project/commitPayoff", r -> {
            Store.Support x = st.supports.get(r.num("trade_log_id"));
            if (x == null || !x.paid) throw new ApiError(40004, "支持记录不存在");
            Store.Project p = owned(st, x.projectId, r.user());
            if (x.payoffStatus != 2) throw new ApiError(40009, "该回报不需要发放");
            x.payoffStatus = 3;
            x.commitTime = st.now();
            st.message(x.uid, 5002, "项目《" + p.title + "》的发起人已发放你的回报", p.id, p.uid).tradeNo = x.tradeNo;
            // Only fields that Support and ProjectPayOff (the two readers) both take.
            return obj("trade_log_id", x.id, "trade_no", x.tradeNo, "money", x.money, "remark", x.remark,
                    "payoff_status", x.payoffStatus, "payoff_status_h", Views.payoffStatusH(x.payoffStatus),
                    "commit_time_h", Store.time(x.commitTime));
        });
        s.route("project/setNotify", r -> {
            Store.Project p = owned(st, r.num("project_id"), r.user());
            if (r.num("type") == 1) p.supportNotify = 0;
            else p.updateNotify = 0;
            return null;
        });
        s.route("user/getMyPayoff", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Support x : st.supports.values())
                if (x.paid && x.uid == r.user().uid && x.payoffId > 0) rows.add(0, projectPayoff(s, x, r.viewer));
            return Views.page(rows, r.num("page"), PAGE);
        });
        s.route("project/getProjectPayoff", r -> {
            Store.Project p = owned(st, r.num("project_id"), r.user());
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Support x : st.paidSupports(p.id)) if (x.payoffId > 0) rows.add(0, projectPayoff(s, x, r.viewer));
            return Views.page(rows, r.num("page"), PAGE);
        });
        s.route("project/showPayoff", r -> {
            for (Store.Support x : st.supports.values()) {
                if (x.paid && x.tradeNo.equals(r.str("id"))
                        && (x.uid == r.user().uid || st.projects.get(x.projectId).uid == r.user().uid))
                    return projectPayoff(s, x, r.viewer);
            }
            throw new ApiError(40004, "支持记录不存在");
        });

        // ---- ending and deleting ----

        s.route("manage/finishProject", r -> {
            Store.Project p = owned(st, r.num("project_id"), r.user());
            if (p.status != 1) throw new ApiError(40010, "项目已结束");
            st.finish(p, 2);
            return null;
        });
        s.route("user/deleteProject", r -> {
            Store.Project p = owned(st, r.num("project_id"), r.user());
            String reason = "其他原因";
            for (JsonElement e : st.ref.getAsJsonArray("delete_reasons"))
                if (e.getAsJsonObject().get("reason_id").getAsInt() == r.num("reason_id"))
                    reason = e.getAsJsonObject().get("reason").getAsString();
            if (p.status == 1) st.refund(p, "项目已被发起人删除");
            p.isDel = 1;
            p.deleteReason = reason;
            p.deleteDesc = r.str("extra").isEmpty() ? reason : r.str("extra");
            p.updatetime = st.now();
            return null;
        });

        // ---- verification, confirmation, challenge ----

        s.route("verify/hasSubmit", r -> {
            Store.User u = r.user();
            Store.Verify v = verify(st, r.num("project_id"), u.uid, r.num("type"));
            r.msg = v == null ? "可以提交" : r.num("type") == 3 ? "你已经提交过质疑" : "你已经证实过该项目";
            return new com.google.gson.JsonPrimitive(v != null);
        });
        s.route("verify/add", r -> {
            Store.User u = r.user();
            Store.Project p = project(st, r.num("project_id"));
            int type = r.num("type");
            Store.Verify v = new Store.Verify();
            v.remark = r.str("remark");
            v.thumbs = r.list("thumbs");
            if (v.remark.isEmpty()) throw new ApiError(40011, "请填写说明");
            if (type == 1) {
                owned(st, p.id, u);
                JsonObject cat = null;
                for (JsonElement e : st.ref.getAsJsonArray("categories"))
                    if (e.getAsJsonObject().get("project_category_id").getAsInt() == r.num("category_id")) cat = e.getAsJsonObject();
                if (cat == null) throw new ApiError(40011, "请选择项目类别");
                if (v.thumbs.isEmpty()) throw new ApiError(40011, "请上传证明材料");
                v.categoryId = cat.get("project_category_id").getAsInt();
                p.categoryId = v.categoryId;
                p.categoryName = cat.get("name").getAsString();
            } else if (type == 2 || type == 3) {
                if (p.uid == u.uid) throw new ApiError(40011, "不能证实或质疑自己的项目");
                if (verify(st, p.id, u.uid, type) != null) throw new ApiError(40011, "你已经提交过了");
                v.idNumber = r.str("id_number");
                v.realName = r.str("real_name");
                v.contact = r.str("contact");
                v.relation = r.num("relation");
                if (v.idNumber.isEmpty() || v.realName.isEmpty() || v.contact.isEmpty())
                    throw new ApiError(40011, "请填写姓名、证件号码和联系方式");
                st.message(p.uid, 1001, type == 2 ? u.uname + " 证实了你的项目《" + p.title + "》"
                        : "你的项目《" + p.title + "》收到一条质疑，请及时补充材料", p.id, u.uid);
            } else {
                throw new ApiError(40011, "不支持的类型");
            }
            v.id = st.id();
            v.projectId = p.id;
            v.uid = u.uid;
            v.type = type;
            v.ctime = st.now();
            st.verifies.add(v);
            return null;
        });
    }

    /** A scene's projects (not deleted), in the scene's order. */
    static List<Store.Project> scene(ApiServer s, String rule, Store.User viewer) {
        Store st = s.store;
        List<Store.Project> l = new ArrayList<>();
        for (Store.Project p : st.projects.values()) {
            if (p.isDel == 1) continue;
            boolean in;
            switch (rule) {
                case "hot":
                case "ending": in = p.status == 1; break;
                case "following": in = viewer != null && st.follows(viewer.uid, p.uid); break;
                case "success": in = p.status == 2; break;
                default: in = true;
            }
            if (in) l.add(p);
        }
        Comparator<Store.Project> newest = (a, b) -> Long.compare(b.ctime, a.ctime);
        if (rule.equals("hot")) l.sort(Comparator.<Store.Project>comparingInt(p -> -st.paidSupports(p.id).size()).thenComparing(newest));
        else if (rule.equals("ending")) l.sort(Comparator.comparingLong(p -> p.endtime));
        else if (rule.equals("success")) l.sort((a, b) -> Long.compare(b.updatetime, a.updatetime));
        else l.sort(newest);
        return l;
    }

    static Store.Project project(Store st, int id) {
        Store.Project p = st.projects.get(id);
        if (p == null) throw new ApiError(40004, "项目不存在");
        return p;
    }

    static Store.Project owned(Store st, int id, Store.User u) {
        Store.Project p = project(st, id);
        if (p.uid != u.uid) throw new ApiError(40012, "只有发起人可以操作");
        if (p.isDel == 1) throw new ApiError(40006, "项目已删除");
        return p;
    }

    private static Store.Verify verify(Store st, int projectId, int uid, int type) {
        for (Store.Verify v : st.verifies) if (v.projectId == projectId && v.uid == uid && v.type == type) return v;
        return null;
    }

    private static Store.Comment comment(Store st, Store.User u, String text) {
        if (text.isEmpty()) throw new ApiError(40013, "评论内容不能为空");
        Store.Comment c = new Store.Comment();
        c.id = st.id();
        c.uid = u.uid;
        c.text = text;
        c.ctime = st.now();
        st.comments.put(c.id, c);
        return c;
    }

    private static void notifyComment(Store st, int to, String text, Store.Comment c, int threadId) {
        st.message(to, 3001, text, c.projectId, c.uid).commentId = threadId;
    }

    /** "file?w=800&h=600" as sent in thumb[]. */
    private static Store.Image image(String t) {
        Store.Image i = new Store.Image();
        int q = t.indexOf('?');
        i.file = q < 0 ? t : t.substring(0, q);
        if (q >= 0) for (String kv : t.substring(q + 1).split("&")) {
            if (kv.startsWith("w=")) i.w = num(kv.substring(2));
            if (kv.startsWith("h=")) i.h = num(kv.substring(2));
        }
        return i;
    }

    private static int num(String s) {
        try { return (int) Double.parseDouble(s.trim()); } catch (RuntimeException e) { return 0; }
    }

    private static JsonObject projectPayoff(ApiServer s, Store.Support x, Store.User viewer) {
        Store st = s.store;
        JsonArray custom = new JsonArray();
        custom.add(x.contactName);
        custom.add(x.contact);
        custom.add(x.address);
        return obj("trade_no", x.tradeNo, "trade_log_id", x.id, "user", Views.user(s, st.users.get(x.uid)),
                "project", Views.project(s, st.projects.get(x.projectId), viewer),
                "payoff", Views.payoff(s, st.payoffs.get(x.payoffId)), "money", x.money, "remark", x.remark,
                "custom_values", custom, "payoff_status", x.payoffStatus, "payoff_status_h", Views.payoffStatusH(x.payoffStatus),
                "complain", "", "auto_sign_time", x.commitTime == 0 ? 0 : (x.commitTime + 7 * Store.DAY) / 1000);
    }
}
