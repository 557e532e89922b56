/*
 * Holds the app's endpoint addresses as static strings, each made by joining a relative path onto
 * one of two bases read from JVM system properties, with fixed defaults when a property is unset.
 * Static fields initialize in textual order when the class loads, so both bases are set before any
 * constant that uses them, and each constant is built once at that point. The API base serves the
 * data and upload calls; the web base serves the pages, which isAppPage recognises by top domain.
 */
package com.jalrelix.android.util.volley;

import com.jalrelix.android.util.Tools;

/**
 * 接口定义文件
 */
public class RequestUrl {

    public static String BASE_URL = System.getProperty("jalrelix.base_url", "http://api.crowdfunding.example/");
    /**
     * Private, so callers reach the web base only through the constants below and isAppPage.
     */
    private static String BASE_URL_WEB = System.getProperty("jalrelix.base_url_web", "http://web.crowdfunding.example/");

    /**
     * init模块
     **/
    public static String GET_URL_LIST = BASE_URL + "init/url";     //获取url列表

    /**
     * auth模块
     **/
    public static String MOBILE_LOGIN = BASE_URL + "auth/phoneLogin";     //手机号登录
    public static String VERCODE_URL = BASE_URL + "auth/captcha";       //获取验证码
    public static String REFRESH_TOKEN = BASE_URL + "auth/refreshToken";      //刷新token
    public static String LOCATION = BASE_URL + "geo/geoDecoder";   //地理编码

    /**
     * init模块
     **/
    public static String SCENE_LIST = BASE_URL + "init/scene";     //场景列表
    /**
     * Shares the init/ path with GET_URL_LIST and SCENE_LIST; only the last segment differs.
     */
    public static String BANNER_LIST = BASE_URL + "init/banner";     //banner列表

    public static String DEL_REASON_LIST = BASE_URL + "reason/projectDel";     //删除原因

    public static String LAUNCH_HINT_GUIDE = BASE_URL + "publish/info";      //发起众筹提示和指南

    /**
     * profile
     **/
    public static String PROFILE_LIST = BASE_URL + "profile/list";       //获取个人信息
    public static String PROFILE_ADD = BASE_URL + "profile/add";

    /**
     * manage
     **/
    public static String FINISH_PROJECT = BASE_URL + "manage/finishProject";     //完成项目
    /**
     * Listed under the manage heading but on the user/ path, unlike FINISH_PROJECT and
     * UPDATE_PROJECT.
     */
    public static String DEL_USER_PROJECT = BASE_URL + "user/deleteProject";     //删除个人项目信息

    public static String UPDATE_PROJECT = BASE_URL + "manage/newUpdate";     //更新项目

    public static String PROJECT_PAYOFF = BASE_URL + "project/getProjectPayoff";     //查看项目回报
    /**
     * Same path as MY_PAYOFF_H5, but on the API base rather than the web base, so the two are
     * different URLs.
     */
    public static String SHOW_PAYOFF = BASE_URL + "project/showPayoff";     //填写回报信息
    public static String PROJECT_DETAIL_SUPPORT_SEARCH = BASE_URL + "project/getSupports";     //项目支持查询
    public static String COMMIT_PAYOFF = BASE_URL + "project/commitPayoff";     //提交回报信息

    /**
     * pushinfo
     **/
    public static String MESSAGE = BASE_URL + "pushinfo/list";       //消息获取
    public static String SET_READ = BASE_URL + "pushinfo/setRead";     //消息读取
    public static String UNREAD_COUNT = BASE_URL + "pubshinfo/getUnReadCnt";     //未读消息数

    public static String PROJECT_DETAIL_NOTIFY = BASE_URL + "project/setNotify";     //完善通知提醒接口
    public static String SUPPORT_PROJECT = BASE_URL + "project/support";     //支持项目
    /**
     * Fields are public and non-final, so any class can reassign an endpoint, and every later
     * reader sees the change.
     */
    public static String UPLOAD_RELEASE_TEXT = BASE_URL + "project/save";     //上传众筹内容
    public static String SAVE_PAY_OFF = BASE_URL + "project/savePayoff";     //增加或保存众筹回报种信息
    public static String DELETE_PAY_OFF = BASE_URL + "project/deletePayoff";     //删除众筹

    public static String THIRD_WX_LOGIN = BASE_URL + "oauth/weixin";     //微信授权登录
    public static String THIRD_SINA_LOGIN = BASE_URL + "oauth/weibo";     //微博授权登录
    public static String THIRD_QQ_LOGIN = BASE_URL + "oauth/qq";     //qq授权登录

    /**
     * 主界面
     **/
    public static String MAIN_LIST = BASE_URL + "project/list";

    /**
     * 项目详情
     **/
    public static String PROJECT_DETAIL_VIEW = BASE_URL + "project/view";     //获取项目简介信息
    public static String PROJECT_DETAIL_SUPPORT = BASE_URL + "project/supportList";     //获取支持用户信息
    public static String PROJECT_DETAIL_PAYOFFS = BASE_URL + "project/payoffs";     //获取项目回报信息
    /**
     * Project detail reads and writes all sit under project/ on the API base and differ only in
     * the last segment.
     */
    public static String PROJECT_DETAIL_UPDATE = BASE_URL + "project/updates";     //获取项目进展信息
    public static String PROJECT_DETAIL_COMMENT = BASE_URL + "project/commentList";     //获取项目评论信息
    public static String PROJECT_DETAIL_COMMENT_REPLY = BASE_URL + "project/showComment";     //回复评论查询
    public static String UPLOAD_PROJECT_REPLY = BASE_URL + "project/comment";     //发布评论
    public static String UPDATE_PROJECT_UPDATE = BASE_URL + "project/replyUpdate";     //项目进展下发布留言

    /**
     * 动态
     **/
    public static String DYNAMIC = BASE_URL + "feed/list";  //个人动态列表
    public static String ATTENTION = BASE_URL + "user/follow";   //用户关注和取消关注
    public static String DYNAMIC_USER = BASE_URL + "space/summary";     //别人首页获取信息
    public static String MY_SUPPORT = BASE_URL + "space/supports";     //我支持的
    public static String MY_PROJECT = BASE_URL + "space/publish";     //我发起的
    public static String MY_ATTENTION = BASE_URL + "space/focus";     //我关注的
    public static String MY_FOLLOW = BASE_URL + "space/follow";     //我的粉丝
    /**
     * Uses space/feed, a different path from DYNAMIC's feed/list.
     */
    public static String DYNAMIC_PERSON = BASE_URL + "space/feed";     //个人动态列表

    /** upload **/
    public static String UPLOAD_RELEASE_CROWFUND = BASE_URL + "upload/projectImage";     //上传发起众筹所用的背景图片
    public static String UPDATE_PROJECT_IMG = BASE_URL + "upload/projectUpdate";     //上传项目进展图片
    public static String UPLOAD_RELEASE_VOICE = BASE_URL + "upload/sound";     //语音上传
    public static String UPLOAD_IMAGE = BASE_URL + "upload/avatarUpdate";  //上传图片
    public static String UPLOAD_CERT_IMG = BASE_URL + "upload/userCert";     //上传认证图片

    /** profile **/
    public static String UPLOAD_CERT_CONTEXT = BASE_URL + "profile/addUserCert";     //上传个人认证信息

    /**
     * 钱夹页
     **/
    public static String ACCOUNT_BALANCE_DETAILE = BASE_URL + "user/billDetail";     //钱夹账户明细
    /**
     * Listed under the wallet heading but on the auth/ path, like REFRESH_TOKEN.
     */
    public static String REFRESH_USER = BASE_URL + "auth/refreshUser";     //刷新用户信息
    public static String ACCOUNT_BALANCE = BASE_URL + "user/billing";     //余额计算
    public static String BIND_PHONE = BASE_URL + "user/bindPhone";     //绑定手机号
    public static String MY_PAYOFF = BASE_URL + "user/getMyPayoff";     //获取用户回报
    /** 我的设置页 **/
    public static String UPDATE_PROFILE = BASE_URL + "profile/set";     //更新个人信息
    public static String AUTHENTICATION = BASE_URL + "profile/getCertStatus";     //查看认证状态信息
    /** 银行卡列表 **/
    public static String USER_CARD_LIST = BASE_URL + "usercard/list";     //获取银行卡信息
    public static String USER_ADD_CARD = BASE_URL + "usercard/add";     //添加银行卡
    public static String USER_DELETE_CARD = BASE_URL + "usercard/drop";     //删除银行卡
    /**
     * Uses the user/save path even though it sits among the bank-card entries.
     */
    public static String USET_SET_NAME = BASE_URL + "user/save";     //保存用户真实姓名
    /** wallet **/
    public static String USER_WALLET_LIST = BASE_URL + "wallet/list";     //获取资金列表
    public static String USER_WALLET_WITHDRAW = BASE_URL + "wallet/withdraw";     //余额提现


    /** 项目验证 **/
    public static String PROJECT_ADD_CONFIRM = BASE_URL + "verify/add";     //提交项目验证申请
    /**
     * On the init/ path like SCENE_LIST, although it is listed with the verification entries.
     */
    public static String PROJECT_CATEGORY = BASE_URL + "init/category";     //分类列表
    public static String PROJECT_ADD_CHALLENGE_IMG = BASE_URL + "upload/projectVerify";     //上传项目验证图片
    /**
     * Same string as UPLOAD_CERT_CONTEXT, so both names reach one endpoint.
     */
    public static String UPLOAD_USE_CERT_CONTEXT = BASE_URL + "profile/addUserCert";     //上传个人认证信息
    public static String UPLOAD_CERT_GROUP_CONTEXT = BASE_URL + "profile/addGroupCert";     //机构认证接口
    public static String PROJECT_CHECK = BASE_URL + "verify/hasSubmit";     //查询当前项目有无提交申请信息
    public static String User_INFO_COUNT = BASE_URL + "user/userInfoCount";     //查询个人信息中的 关注 粉丝 发起 支持


    /** h5配置 **/
    public static String PAYRULE_H5 = BASE_URL_WEB + "misc/payrule";     //收款规则
    /**
     * These use BASE_URL_WEB and so share its host, which isAppPage compares by top domain.
     */
    public static String SUPPORT_H5 = BASE_URL_WEB + "misc/support";     //支持方式
    public static String CROWD_H5 = BASE_URL_WEB + "misc/term";     //众筹规则
    public static String QUESTION_H5 = BASE_URL_WEB + "misc/introduction";     //常见问题

    public static String WEB_URL_WITHDRAW_PROJECT = BASE_URL_WEB + "misc/projectWithdraw";     // 项目提现收费标准
    public static String WEB_URL_WITHDRAW_WASH = BASE_URL_WEB + "misc/cashWithdraw";     // 钱包余额提现手续费标准
    public static String WEB_URL_CROW_TARGET = BASE_URL_WEB + "misc/projectFee";    // 众筹目标收费
    /**
     * A wallet page on the web base, while USER_WALLET_LIST and USER_WALLET_WITHDRAW call the API
     * base.
     */
    public static String USER_WITHDRAW_DETAIL = BASE_URL_WEB + "wallet/detail";     //用户提现详情H5界面
    /**
     * Web counterpart of SHOW_PAYOFF: same path, on the web base.
     */
    public static String MY_PAYOFF_H5 = BASE_URL_WEB + "project/showPayoff";     //查看我的回报
    public static String PROJECT_SUCCESS_EXPLAIN = BASE_URL_WEB + "misc/projectSuccess";     //项目成功众筹说明
    public static String PROJECT_FAIL_EXPLAIN = BASE_URL_WEB + "misc/projectFail";     //项目失败众筹说明

    public static String WEB_BEFORE_SUPPORT = BASE_URL_WEB + "misc/supportNotes";     //支持前注意事项
    public static String SUPPORTER_HELPER_H5 = BASE_URL_WEB + "misc/supportGuide";     //支持者指南
    public static String PUBLISHER_HELPER_H5 = BASE_URL_WEB + "misc/publishGuide";     //发布者指南
    public static String CROWD_URL_H5 = BASE_URL_WEB + "misc/projectNotes";     //众筹指南
    public static String COPYRIGHT_URL_H5 = BASE_URL_WEB + "misc/serviceAgreement";     //版权声明
    public static String REPAY_URL_H5 = BASE_URL_WEB + "misc/projectPayoffNotes";     //众筹回报说明

    /**
     * Shares the manage/ prefix with FINISH_PROJECT and UPDATE_PROJECT, but on the web base.
     */
    public static String MANAGE_VERIFY = BASE_URL_WEB + "manage/verify";     //完成项目验证
    public static String VERIFY_SHOW = BASE_URL_WEB + "verify/show";     //验证内容查看
    public static String CONFIRM_LIST_SHOW = BASE_URL_WEB + "verify/list";     //验证列表查看

    /** A page of the app's own: its top domain is the web base's. */
    public static boolean isAppPage(String url) {
        // The two results are compared as strings; when the web base's result is non-null, a null
        // result for url makes equals return false.
        return Tools.getTopDomain(BASE_URL_WEB).equals(Tools.getTopDomain(url));
    }
}
