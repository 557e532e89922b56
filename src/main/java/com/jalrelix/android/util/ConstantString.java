/*
 * Holds the app-wide constants in one class: API version, device, token and user-agent names and
 * values, URL query fragments, bundle and preference keys, request codes, status codes, input
 * limits and timing values. Nearly every member is a compile-time constant. SAVE_PIC_PATH is
 * instead computed when the class first loads, and PATH, DELSUC, TIMESHORT and VOICEFLAG are
 * mutable statics shared by the whole process. Int constants from different groups reuse the same
 * values, so a value only means something together with its group.
 */
package com.jalrelix.android.util;

import android.os.Environment;

/**
 * 系统常量
 */
public class ConstantString {
    /**
     * API_VERSION_CODE 30 is the string 3.0 with the dot removed, so change the two together.
     */
    public static final String API_VERSION = "API-VERSION";
    public static final String API_VERSION_VALUE = "3.0";
    public static final int API_VERSION_CODE = 30;
    public static final String DEVICE_TYPE = "DEVICE-TYPE";
    public static final String DEVICE_VALUE = "android";

    public static final String TOKEN = "TOKEN";
    /**
     * Both token codes also appear in ERROR_CODES, so a response code of 300001 or 300002 matches
     * this check and that list at once.
     */
    public static final int TOKEN_ERROR = 300001;
    public static final int TOKEN_OUTDATE = 300002;
    public static final String UserAgent = "User-Agent";
    /**
     * The leading space lets it be appended straight after an existing user-agent string, e.g.
     * base + UA_SUFFIX + v gives "base android-jalrelix-v".
     */
    public static final String UA_SUFFIX = " android-jalrelix-";
    public static final String UID = "UID";
    /**
     * PARAM_ID and PARAM_PROJECT_ID begin with '?' and must open the query, while PARAM_TYPE
     * begins with '&' and must follow one of them, e.g. url + "?project_id=" + 12 + "&type=" + 2.
     */
    public static final String PARAM_ID = "?id=";
    public static final String PARAM_PROJECT_ID = "?project_id=";
    public static final String PARAM_TYPE = "&type=";
    public static final String BUNDLE_KEY_PROJECT = "project";
    public static final String BUNDLE_KEY_ID = "id";
    public static final String BUNDLE_KEY_SHARE = "share";
    public static final String BUNDLE_KEY_URL = "url";
    public static final String BUNDLE_KEY_PROJECT_ID = "project_id";

    public static final String BUNDLE_KEY_SOURCE = "source";
    public static final String BUNDLE_KEY_UID = "uid";
    public static final String BUNDLE_KEY_LAST_ID = "lastid";
    public static final String JALRELIX_DOMAIN = "app.example";
    public static final String CODE_ENV = "code_env";
    public static final int PHONE_BIND = 600001;
    public static final int PHONE_LOGIN = 600002;

    /**
     * Evaluated once, when the class loads. If external storage is mounted it is that storage's
     * absolute root, otherwise the fixed "/mnt/sdcard". A later mount or unmount does not change
     * it.
     */
    public static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(
            Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/mnt/sdcard";
    /**
     * Derived path, e.g. "/mnt/sdcard" + "/Jalrelix" = "/mnt/sdcard/Jalrelix". IMAGE_FOLDER_NAME
     * repeats the same suffix, so change both together.
     */
    public static final String SAVE_REAL_PATH = SAVE_PIC_PATH + "/Jalrelix";
    public static final String IMAGE_FOLDER_NAME = "/Jalrelix";
    /**
     * PATH and the three flags below are non-final statics that any code can reassign. They start
     * at "const" and false, and nothing in this class resets them.
     */
    public static String PATH = "const";
    public static boolean DELSUC = false;
    public static boolean TIMESHORT = false;
    public static boolean VOICEFLAG = false;
    /**
     * Together the two bounds form a 480 by 720 box, a width-to-height ratio of 2:3.
     */
    public static final int PREVIEW_IMAGE_MAX_WIDTH = 480;
    public static final int PREVIEW_IMAGE_MAX_HEIGHT = 720;
    /**
     * 项目反馈列表类型
     */
    public static final int SUPPORT_SORT_TIME = 0;
    public static final int SUPPORT_SORT_MONEY = 1;
    public static final int SUPPORT_SORT_REPAY = 2;
    /**
     * 错误码
     */
    public static final int[] ERROR_CODES = {-1, 2, 100002, 100003, 100004, 100007, 200001, 200002, 200003, 200004, 300001, 300002, 300003, 400001, 400002};
    /**
     * 第三方key
     */
    public static final String KEY_WEIBO = "weibo";
    public static final String KEY_WEIXIN = "weixin";
    public static final String KEY_EMAIN = "email";
    public static final String KEY_CONTACT = "contact";
    public static final String APP_ID = "YOUR_WEIXIN_APP_ID";

    /**
     * 第三方授权key
     */
    public static final String Sina_APP_KEY = "YOUR_SINA_APP_KEY";
    public static final String Sina_REDIRECT_URL = "https://app.example/oauth/weiboCallback";
    /**
     * The pieces are joined with no spaces, and every piece but the last ends in a comma. A scope
     * added in the middle needs its own trailing comma to keep the list comma-separated.
     */
    public static final String Sina_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog,"
            + "invitation_write";
    public static final String Qq_APP_KEY = "YOUR_QQ_APP_KEY";
    public static final String Qq_SCOPE = "all";

    public static final String PREFERENCES_NAME = "third";

    /**
     * Despite the "is" prefix, these hold key strings such as "repay_tip", not booleans.
     */
    public static final String isRepayTipShowed = "repay_tip";
    public static final String isSupportTipShowed = "support_tip";
    public static final String isPhotoShowed = "launcher_photo_tip";
    public static final String isLaunchTipShowed = "launch_tip";
    public static final String SAVE_MAX_MONEY = "max_money";
    public static final String SAVE_REPAY_MAX_MONEY = "repay_max_money";
    public static final String SAVE_HOME_BANNER = "homebanner";
    public static final String SAVE_SCENE_LIST = "scenelist";
    public static final String SAVE_URL_LIST = "urllist";
    /**
     * IS_PERSONAL and IS_GROUP have the same values, 1 and 2, as the DETAILS_*_IS_CERT pair, so
     * mixing the two pairs compiles and compares equal without any error.
     */
    public static final int IS_PERSONAL = 1;
    public static final int IS_GROUP = 2;
    public static final int DETAILS_PERSONAL_IS_CERT = 1;
    public static final int DETAILS_GROUP_IS_CERT = 2;

    public static final int DETAIL_SMALL_IMAGE = 2;
    public static final int DYNAMIC_SMALL_IMAGE = 5;

    /**
     * 选择wx照片的返回码
     */
    public static final int SELECT_PHOTO_CROWD = 0;
    public static final int SELECT_PHOTO_UPDATE = 1;
    public static final int SELECT_PHOTO_COMMIT_PROJECT_TYPE = 2;
    /**
     * These 1000x codes stay clear of the SELECT_PHOTO_* values 0 to 2, so a request code tells
     * the two groups apart.
     */
    public static final int SELECT_RELATIONSHIP = 10001;//项目反馈中选择团队相关人
    public static final int SELECT_IDENTITY = 10002;//项目反馈中选择身份
    public static final int SELECT_MOBILE_AREA = 10003;//选择国家地区


    /**
     * 输入限制
     */
    public static final int INPUT_LIMIT_COMMENT = 1800;
    /**
     * Comment and dynamic share 1800. The repay-content and del-other limits of 900 are exactly
     * half of that.
     */
    public static final int INPUT_LIMIT_DYNAMIC = 1800;
    public static final int INPUT_LIMIT_REPAY_CONTENT = 900;
    public static final int INPUT_LIMIT_DEL_OTHER = 900;
    /**
     * 项目相关输入框限制
     */
    public static final int INPUT_LIMIT_PROJECT_NAME = 84;
    public static final int INPUT_LIMIT_PROJECT_DETAIL = 60000;
    public static final int INPUT_LIMIT_USER_NAME = 48;
    public static final int INPUT_LIMIT_USER_WEIXIN = 30;


    public static final int INPUT_LIMIT_SUPPORT_COMMENT = 90;


    public static final int FULL_IMAGE = 4;
    public static final int HEADER_IMAGE = 3;
    public static final int DYNAMIC_SMALL_IMAGE_1 = 6;
    public static final int ONE_IMAGE_DYNAMIC = 1;
    public static final int ONE_IMAGE_DETAIL = 7;

    public static final int PIC_MAX_LAUNCH_PROJECT = 5;
    public static final int PIC_MAX_PROJECT_CATEGORY = 8;
    public static final int PIC_MAX_UPDATE_PROJECT = 3;

    /**
     * 个人资料修改类型
     */
    public static final int PROFILE_TYPE_SCHOOL = 1;
    public static final int PROFILE_TYPE_COMPANY = 2;
    public static final int PROFILE_TYPE_PHONE = 3;
    public static final int PROFILE_TYPE_LOCATION = 4;
    public static final int PROFILE_TYPE_NAME = 5;
    public static final int PROFILE_TYPE_IMG = 6;
    public static final int PROFILE_TYPE_WX = 7;
    public static final int PROFILE_TYPE_DESCRIPTION = 8;

    /**
     * ACTION_* values mix 1 to 4 with four-digit codes such as 1001, 3001 and 4002. Each value is
     * unique within the ACTION_ group, so a new one must avoid all the existing values.
     */
    public static final int ACTION_PROJECT_DETAIL = 1001;
    public static final int ACTION_INDEX = 1;
    public static final int ACTION_INDEX_TAB = 2;

    public static final int ACTION_COMMENT = 3001;
    public static final int ACTION_URL = 3;
    public static final int ACTION_WALLET_LIST = 4;
    public static final int ACTION_WITHDRAW_CASH = 4002;
    /**
     * 绑定手机的类型 登录时绑定，提现时 确认验证码
     */
    public static final int BIND_PHONE_TYPE_WITHDRAW = 1;
    public static final int BIND_PHONE_TYPE_CERT = 2;
    public static final int BIND_PHONE_TYPE_CERT_1 = 3;
    public static final int BIND_PHONE_TYPE_SUPPORT_SUCCESS = 4;

    /**
     * 实名认证
     */
    public static final int CERT_STATUS_NOT_AUTHENTICATION = 1;//没有进行实名
    public static final int CERT_STATUS_AUDITING = 2;//实名信息提交处理中
    public static final int CERT_STATUS_PASS = 3;//实名认证成功
    public static final int CERT_STATUS_NOT_PASS = 4;//实名认证失败


    /**
     * wallet 查询类型
     */
    public static final int BALANCE_TYPE_SUCCESS = 3;
    public static final int BALANCE_TYPE_FAIL = 4;
    public static final int BALANCE_TYPE_SUPPORT = 2;
    public static final int BALANCE_TYPE_WITHDRAW = 5;
    public static final int BALANCE_TYPE_SYSTEM = 6;
    /**
     * 提现用到的 卡类型 1支付宝 2银行卡
     */
    public static final int CARD_TYPE_ALI = 1;
    public static final int CARD_TYPE_BANK = 2;

    public static final int ACTION_VIEW_PAYOFF_LIST = 5001;
    public static final int ACTION_VIEW_PAYOFF_DETAIL_SUPPORTER = 5002;
    public static final int ACTION_VIEW_PAYOFF_DETAIL_PUBLISHER = 5005;
    public static final int ACTION_WITHDRAW_PROJECT = 5007;
    /**
     * 用来区分去支持还是激励
     */
    public static final String BUNDLE_TO_SUPPORT = "toSupport";

    public static final String BUNDLE_KEY_MONEY = "money";
    /**
     * 用户状态
     */
    public static final int ACTION_USER_CART_STATUS = 7001;

    /**
     * 支付方式
     */
    public static final int PAYOFF_1 = 1;
    public static final int PAYOFF_2 = 2;
    public static final int PAYOFF_3 = 3;
    public static final int PAYOFF_4 = 4;
    public static final int PAYOFF_5 = 5;
    /**
     * TYPE_CHALLENGE equals PAYOFF_3, and TYPE_CONFIRM and PROJECT_UPDATE equal PAYOFF_2, so a
     * switch on the raw value cannot tell these groups apart.
     */
    public static final int TYPE_CHALLENGE = 3;
    public static final int TYPE_CONFIRM = 2;
    public static final int PROJECT_UPDATE = 2;
    public static final int PROJECT_COMMENT = 1;

    /**
     * 上次刷新时间间隔 单位 毫秒
     */
    public static final int REFRESH_LEST_TIME = 600;
    /**
     * 限制客户端持续刷新的时长
     */
    public static final int MIN_LOADING_TIME = 600;


    public static final int DELAY_TIME_AFTER_ANIM = 380;
    /**
     * TOAST_MIN 1200 and TOAST_MAX 3500 form a pair. Keep the minimum below the maximum when
     * changing either one.
     */
    public static final int TOAST_MIN = 1200;
    public static final int TOAST_MAX = 3500;
    public static final int DIALOG_DISMISS_DELAY_TIME = 2000;
    /**
     * Repay and crowd caps are both 5000, a tenth of the 50000 support cap.
     */
    public static final int MAX_REPAY_MONEY = 5000;
    public static final int MAX_CROWD_MONEY = 5000;
    public static final int MAX_SUPPORT_MONEY = 50000;
    public static final int REPAY_NUM_LIMIT = 30;


}
