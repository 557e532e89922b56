/*
 * Stand-in for the app's API server: start-up data, sign-in (phone with an SMS code, WeChat),
 * profile and its library, certification, payout cards, wallet and bills.
 */
package com.jalrelix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.jalrelix.server.ApiServer.ApiError;

import static com.jalrelix.server.Views.obj;

final class AccountApi {

    private AccountApi() {}

    private static final Random RANDOM = new Random();

    /** ApiURL fields of init/url and their paths on this server. */
    private static final String[][] API = {
            {"auth_phoneLogin", "auth/phoneLogin"}, {"auth_captcha", "auth/captcha"},
            {"auth_refreshToken", "auth/refreshToken"}, {"user_refreshUser", "auth/refreshUser"},
            {"geo_decoder", "geo/geoDecoder"}, {"init_scene", "init/scene"}, {"init_banner", "init/banner"},
            {"sys_category", "init/category"}, {"lib_deleteProjectReason", "reason/projectDel"},
            {"lib_publishInfo", "publish/info"}, {"lib_searchProfileLib", "profile/list"},
            {"lib_addProfileLib", "profile/add"}, {"user_setProfile", "profile/set"},
            {"user_certStatus", "profile/getCertStatus"}, {"user_addCert", "profile/addUserCert"},
            {"user_addUserCert", "profile/addUserCert"}, {"user_addGroupCert", "profile/addGroupCert"},
            {"user_setName", "user/save"}, {"user_bindPhone", "user/bindPhone"},
            {"user_infoCount", "user/userInfoCount"}, {"user_myPayoff", "user/getMyPayoff"},
            {"user_billing", "user/billing"}, {"user_billDetail", "user/billDetail"},
            {"user_cardList", "usercard/list"}, {"user_cardAdd", "usercard/add"}, {"user_cardDrop", "usercard/drop"},
            {"wallet_list", "wallet/list"}, {"wallet_withdraw", "wallet/withdraw"},
            {"manage_finish", "manage/finishProject"}, {"manage_delete", "user/deleteProject"},
            {"manage_addUpdate", "manage/newUpdate"}, {"manage_supports", "project/getProjectPayoff"},
            {"manage_showSupport", "project/showPayoff"}, {"manage_searchSupport", "project/getSupports"},
            {"manage_commitPayoff", "project/commitPayoff"},
            {"msg_pushList", "pushinfo/list"}, {"msg_setRead", "pushinfo/setRead"}, {"msg_setNotify", "project/setNotify"},
            {"support_support", "project/support"}, {"publish_saveProject", "project/save"},
            {"publish_savePayoff", "project/savePayoff"}, {"publish_deletePayoff", "project/deletePayoff"},
            {"oauth_weixin", "oauth/weixin"},
            {"project_list", "project/list"}, {"project_view", "project/view"}, {"project_supports", "project/supportList"},
            {"project_payoffs", "project/payoffs"}, {"project_updates", "project/updates"},
            {"project_comments", "project/commentList"}, {"project_showComment", "project/showComment"},
            {"project_addComment", "project/comment"}, {"project_replyUpdate", "project/replyUpdate"},
            {"project_verifyCheck", "verify/hasSubmit"}, {"project_verifyAdd", "verify/add"},
            {"sns_feedList", "feed/list"}, {"sns_follow", "user/follow"},
            {"space_summary", "space/summary"}, {"space_supports", "space/supports"}, {"space_publish", "space/publish"},
            {"space_focus", "space/focus"}, {"space_follow", "space/follow"}, {"space_feed", "space/feed"},
            {"upload_projectImage", "upload/projectImage"}, {"upload_projectSound", "upload/sound"},
            {"upload_projectUpdate", "upload/projectUpdate"}, {"upload_userAvatar", "upload/avatarUpdate"},
            {"upload_userCert", "upload/userCert"}, {"upload_verify", "upload/projectVerify"},
    };

    /** H5ApiUrl fields of init/url and their pages. */
    private static final String[][] H5 = {
            {"wallet_detail", "wallet/detail"}, {"verify_manage", "manage/verify"}, {"verify_list", "verify/list"},
            {"verify_show", "verify/show"}, {"support_showPayoff", "project/showPayoff"},
            {"misc_support", "misc/support"}, {"misc_term", "misc/term"}, {"misc_faq", "misc/introduction"},
            {"misc_projectWithdraw", "misc/projectWithdraw"}, {"misc_cashWithdraw", "misc/cashWithdraw"},
            {"misc_projectFee", "misc/projectFee"}, {"misc_payrule", "misc/payrule"},
            {"misc_publishGuide", "misc/publishGuide"}, {"misc_supportNotes", "misc/supportNotes"},
            {"misc_supportGuide", "misc/supportGuide"}, {"misc_projectFail", "misc/projectFail"},
            {"misc_projectSuccess", "misc/projectSuccess"}, {"misc_projectPayoffNotes", "misc/projectPayoffNotes"},
            {"misc_projectNotes", "misc/projectNotes"}, {"misc_serviceAgreement", "misc/serviceAgreement"},
    };

    static void register(ApiServer s) {
        Store st = s.store;

        s.route("init/url", r -> {
            JsonObject api = new JsonObject(), h5 = new JsonObject();
            for (String[] e : API) api.addProperty(e[0], s.baseUrl() + e[1]);
            for (String[] e : H5) h5.addProperty(e[0], s.webUrl() + e[1]);
            return obj("api", api, "h5", h5);
        });
        s.route("init/scene", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : st.ref.getAsJsonArray("scenes"))
                a.add(obj("scene_id", e.getAsJsonObject().get("scene_id"), "name", e.getAsJsonObject().get("name")));
            return a;
        });
        s.route("init/banner", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : st.ref.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject();
                String pic = s.baseUrl() + b.get("pic").getAsString();
                if (b.has("page")) {
                    a.add(obj("type", 1, "pic", pic, "data", s.webUrl() + b.get("page").getAsString()));
                } else {
                    List<Store.Project> l = ProjectApi.scene(s, b.get("rule").getAsString(), null);
                    if (!l.isEmpty()) a.add(obj("type", 2, "pic", pic, "data", String.valueOf(l.get(0).id)));
                }
            }
            return a;
        });
        s.route("init/category", r -> st.ref.getAsJsonArray("categories"));
        s.route("reason/projectDel", r -> obj("list", st.ref.getAsJsonArray("delete_reasons")));
        s.route("publish/info", r -> st.ref.getAsJsonObject("publish_info"));

        s.route("geo/geoDecoder", r -> {
            String[] ll = r.str("location").split(",");
            double lat, lng;
            try {
                lat = Double.parseDouble(ll[0]);
                lng = Double.parseDouble(ll[1]);
            } catch (RuntimeException e) {
                throw new ApiError(10010, "无法识别的位置");
            }
            JsonObject best = null;
            double bestD = Double.MAX_VALUE;
            for (JsonElement e : st.ref.getAsJsonArray("cities")) {
                JsonObject c = e.getAsJsonObject();
                double dLat = c.get("lat").getAsDouble() - lat;
                double dLng = (c.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
                double d = dLat * dLat + dLng * dLng;
                if (d < bestD) { bestD = d; best = c; }
            }
            return obj("province", best.get("province"), "district", best.get("district"));
        });

        // ---- sign-in ----

        s.route("auth/captcha", r -> {
            String phone = r.str("phone");
            if (!phone.matches("\\d{5,15}")) throw new ApiError(10001, "请输入正确的手机号");
            Store.Sms m = new Store.Sms();
            m.code = String.format("%06d", RANDOM.nextInt(1000000));
            m.time = st.now();
            st.sms.put(country(r) + "-" + phone, m);
            // The code is only printed to the server console and no text message is sent, so a
            // tester reads the code from here.
            System.out.println("[api-server] SMS to +" + country(r) + " " + phone + ": code " + m.code);
            return null;
        });
        s.route("auth/phoneLogin", r -> {
            String phone = r.str("phone");
            checkCode(st, country(r), phone, r.str("code"), true);
            Store.User u = st.userByPhone(country(r), phone);
            if (u == null) {
                u = st.newUser();
                u.country = country(r);
                u.phone = phone;
                u.uname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            }
            return Views.thirdUser(s, u, st.newSession(u));
        });
        s.route("oauth/weixin", r -> {
            // The sign-in stand-in's codes read "wxcode-<account>-<nonce>"; each code is good once.
            String code = r.str("code");
            // The account is read straight out of the code, whereas the real WeChat sign-in
            // exchanges the code with WeChat's servers for the user's identity.
            int last = code.lastIndexOf('-');
            String account = code.startsWith("wxcode-") && last > 7 ? code.substring(7, last) : "";
            if (account.isEmpty() || last == code.length() - 1 || st.usedWxCodes.contains(code))
                throw new ApiError(20001, "微信授权失败，请重试");
            st.usedWxCodes.add(code);
            Store.User u = null;
            for (Store.User x : st.users.values()) if (x.wx.equals(account)) u = x;
            if (u == null) {
                u = st.newUser();
                u.wx = account;
                u.uname = "微信用户" + account;
            }
            return Views.thirdUser(s, u, st.newSession(u));
        });
        s.route("auth/refreshToken", r -> {
            // The old token stays good until its own expiry, so requests already on their way still pass.
            Store.User u = r.user();
            return Views.thirdUser(s, u, st.newSession(u));
        });
        s.route("auth/refreshUser", r -> Views.thirdUser(s, r.user(), r.session));

        // ---- profile ----

        s.route("user/save", r -> {
            String name = r.str("uname");
            if (name.isEmpty()) throw new ApiError(10003, "名字不能为空");
            if (name.length() > 16) throw new ApiError(10003, "名字太长");
            r.user().uname = name;
            return null;
        });
        s.route("user/bindPhone", r -> {
            bindPhone(st, r.user(), country(r), r.str("phone"), r.str("code"), r.str("update").equals("1"));
            return null;
        });
        s.route("profile/set", r -> {
            Store.User u = r.user();
            switch (r.num("type")) {
                case 1:
                case 2: {
                    Store.Lib l = null;
                    for (Store.Lib x : st.library) if (x.id == r.num("pid") && x.type == r.num("type")) l = x;
                    if (l == null) throw new ApiError(10004, "没有找到该学校或公司");
                    if (l.type == 1) { u.schoolId = l.id; u.school = l.name; }
                    else { u.companyId = l.id; u.company = l.name; }
                    break;
                }
                case 4: {
                    String[] loc = r.str("loc").split("\\|");
                    if (loc.length != 2) throw new ApiError(10004, "地区不正确");
                    u.province = loc[0];
                    u.city = loc[1];
                    u.district = loc[1];
                    break;
                }
                case 5: u.weixin = r.str("weixin"); break;
                case 6: u.description = r.str("description"); break;
                default: throw new ApiError(10004, "不支持的资料类型");
            }
            return null;
        });
        s.route("profile/list", r -> {
            int type = r.num("type") == 2 ? 2 : 1;
            String q = r.str("q");
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Lib l : st.library) if (l.type == type && l.name.contains(q)) rows.add(lib(l));
            return Views.page(rows, r.num("page"), 10);
        });
        s.route("profile/add", r -> {
            r.user();
            String text = r.str("text");
            if (text.isEmpty()) throw new ApiError(10005, "名称不能为空");
            return lib(st.addLib(r.num("type") == 2 ? 2 : 1, text));
        });
        s.route("user/userInfoCount", r -> {
            int uid = r.has("uid") && r.num("uid") > 0 ? r.num("uid") : r.user().uid;
            return SocialApi.counts(s, uid);
        });

        // ---- certification ----

        s.route("profile/getCertStatus", r -> Views.cert(s, r.user().uid));
        s.route("profile/addUserCert", r -> {
            Store.User u = r.user();
            List<String> thumbs = r.list("cert_thumbs");
            if (r.str("real_name").isEmpty() || r.str("cert").isEmpty()) throw new ApiError(10006, "请填写姓名和证件号码");
            if (thumbs.size() < 3) throw new ApiError(10006, "请上传证件照片");
            Store.Cert c = newCert(s, r, u, 1);
            c.certType = r.num("cert_type") == 0 ? 1 : r.num("cert_type");
            c.cert = r.str("cert");
            c.realName = r.str("real_name");
            c.thumbs = thumbs;
            return Views.cert(s, u.uid);
        });
        s.route("profile/addGroupCert", r -> {
            Store.User u = r.user();
            List<String> thumbs = r.list("cert_thumbs");
            if (r.str("group_name").isEmpty() || r.str("group_address").isEmpty() || r.str("real_name").isEmpty())
                throw new ApiError(10006, "请填写机构名称、地址和联系人");
            if (thumbs.isEmpty()) throw new ApiError(10006, "请上传机构证明材料");
            Store.Cert c = newCert(s, r, u, 2);
            c.groupName = r.str("group_name");
            c.groupAddress = r.str("group_address");
            c.realName = r.str("real_name");
            c.thumbs = thumbs;
            return Views.cert(s, u.uid);
        });

        // ---- cards, wallet, bills ----

        s.route("usercard/list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Card c : st.cards.values()) if (c.uid == r.user().uid) rows.add(Views.card(c));
            return obj("list", Views.arr(rows));
        });
        s.route("usercard/add", r -> {
            Store.User u = r.user();
            Store.Card c = new Store.Card();
            c.type = r.num("type") == 1 ? 1 : 2;
            c.card = r.str("card");
            c.name = r.str("name");
            c.cardname = c.type == 2 ? r.str("cardname") : "";
            if (c.card.isEmpty() || c.name.isEmpty() || (c.type == 2 && c.cardname.isEmpty()))
                throw new ApiError(10007, "请填写完整的账户信息");
            if (c.type == 2 && !c.card.matches("\\d{9,}")) throw new ApiError(10007, "银行卡号不正确");
            c.id = st.id();
            c.uid = u.uid;
            st.cards.put(c.id, c);
            return Views.card(c);
        });
        s.route("usercard/drop", r -> {
            Store.Card c = st.cards.get(r.num("cardId"));
            if (c == null || c.uid != r.user().uid) throw new ApiError(10008, "账户不存在");
            st.cards.remove(c.id);
            return null;
        });
        s.route("wallet/list", r -> {
            Store.User u = r.user();
            List<JsonObject> fund = new ArrayList<>();
            for (Store.Project p : st.projects.values()) {
                if (p.uid != u.uid || p.isDel == 1 || p.status == 3) continue;
                int left = st.raised(p) - p.withdrawn;
                String status = p.status == 1 ? "筹款中" : left > 0 ? "可提现" : "已提现";
                fund.add(obj("id", p.id, "title", p.title, "money", p.status == 1 ? st.raised(p) : left, "status", status));
            }
            return obj("cash", u.money, "fund", Views.arr(fund));
        });
        s.route("wallet/withdraw", r -> {
            Store.User u = r.user();
            String type = r.str("type");
            String account = type.equals("alipay") ? r.str("alipay") : r.str("card");
            if (!type.equals("alipay") && !type.equals("bank") || account.isEmpty()) throw new ApiError(10009, "请选择收款账户");
            int projectId = r.num("id");
            int money;
            Store.Project p = null;
            if (projectId == 0) {
                money = r.num("money");
                if (money <= 0) throw new ApiError(10009, "请输入提现金额");
                if (money > u.money) throw new ApiError(10009, "余额不足");
                u.money -= money;
            } else {
                p = st.projects.get(projectId);
                if (p == null || p.uid != u.uid) throw new ApiError(10009, "项目不存在");
                if (p.status != 2) throw new ApiError(10009, "项目筹款结束后才能提现");
                money = st.raised(p) - p.withdrawn;
                if (money <= 0) throw new ApiError(10009, "没有可提现的金额");
                p.withdrawn += money;
            }
            Store.Bill b = st.bill(u.uid, 5, "提现", -money, p, projectId == 0 ? "account" : "", 0);
            b.detail.add(new String[]{"收款账户", (type.equals("alipay") ? "支付宝 " : r.str("cardname") + " ") + account});
            b.detail.add(new String[]{"收款人", r.str("username")});
            st.message(u.uid, projectId == 0 ? 4002 : 5007, "提现申请已提交：" + money + "元", projectId, 0);
            return null;
        });
        s.route("user/billing", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (Store.Bill b : st.bills) if (b.uid == r.user().uid) rows.add(0, Views.bill(s, b));
            JsonObject page = Views.page(rows, r.num("page"), 10);
            page.remove("limit"); // BalanceListActivity counts the pages (of 10) only when no limit comes
            return page;
        });
        s.route("user/billDetail", r -> {
            for (Store.Bill b : st.bills) if (b.id == r.num("id") && b.uid == r.user().uid) return Views.bill(s, b);
            throw new ApiError(10011, "账单不存在");
        });
    }

    private static String country(ApiServer.Req r) { return r.str("country").isEmpty() ? "86" : r.str("country").replace("+", ""); }

    private static JsonObject lib(Store.Lib l) {
        return l.type == 1 ? obj("sid", l.id, "school", l.name) : obj("cid", l.id, "company", l.name);
    }

    /** An SMS code is good for ten minutes and one use. */
    static void checkCode(Store st, String country, String phone, String code, boolean use) {
        Store.Sms m = st.sms.get(country + "-" + phone);
        if (m == null || !m.code.equals(code) || st.now() - m.time > 10 * 60 * 1000) throw new ApiError(10002, "验证码错误");
        if (use) st.sms.remove(country + "-" + phone);
    }

    /** A phone taken by another account is refused (600001 bound, 600002 its own login) unless update=1 moves it. */
    static void bindPhone(Store st, Store.User u, String country, String phone, String code, boolean update) {
        if (phone.isEmpty()) throw new ApiError(10001, "请输入手机号");
        checkCode(st, country, phone, code, false);
        Store.User other = st.userByPhone(country, phone);
        if (other != null && other != u) {
            if (!update) {
                if (other.wx.isEmpty()) throw new ApiError(600002, "该手机号已注册，继续绑定将解除它与原账号的关联");
                throw new ApiError(600001, "该手机号已绑定其他账号，继续绑定将解除原绑定");
            }
            other.phone = "";
        }
        checkCode(st, country, phone, code, true);
        u.country = country;
        u.phone = phone;
    }

    private static Store.Cert newCert(ApiServer s, ApiServer.Req r, Store.User u, int isGroup) {
        Store st = s.store;
        Store.Cert old = st.certs.get(u.uid);
        if (old != null && old.status == 2) throw new ApiError(10006, "认证审核中，请耐心等待");
        if (old != null && old.status == 3 && old.isGroup >= isGroup) throw new ApiError(10006, "你已通过认证");
        if (u.phone.isEmpty()) bindPhone(st, u, country(r), r.str("phone"), r.str("code"), r.str("update").equals("1"));
        Store.Cert c = new Store.Cert();
        c.uid = u.uid;
        c.isGroup = isGroup;
        c.status = 2;
        c.ctime = st.now();
        st.certs.put(u.uid, c);
        return c;
    }
}
