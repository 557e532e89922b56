/*
 * Stores a flat set of String entries, one private field per key, each read and written only
 * through its own getter and setter. No method reads, checks or combines any other field, so the
 * class does nothing beyond keeping and returning whatever was last set. The implicit no-argument
 * constructor leaves every entry null until its setter runs, so any getter can return null. Field
 * names use an underscore prefix such as wallet_, user_, auth_ or project_. Each accessor repeats
 * its field name verbatim after get or set, so each entry's JavaBeans property name equals its
 * field name: getUser_setName decapitalizes to user_setName.
 */
package com.jalrelix.android.bean.pull;

public class ApiURL {
	/**
	 * The wallet_ fields come first in declaration order, but their accessors are the last methods
	 * in the class. This wallet_detail is a different field from H5ApiUrl's wallet_detail in the
	 * same package, so setting one never changes the other.
	 */
	private String wallet_list;
	private String wallet_detail;
	private String wallet_withdraw;

	/**
	 * Most user_ entries are declared here, but user_addUserCert and user_addGroupCert are
	 * declared further down, after the upload_ fields. A search by prefix has to cover both
	 * places.
	 */
	private String user_setName;
	private String user_myPayoff;
	private String user_setProfile;
	/**
	 * sys_category sits among the user_ fields but has its own prefix. Its accessors are near the
	 * top of the method list, apart from the user_ accessors.
	 */
	private String sys_category;
	private String user_cardAdd;
	private String user_cardList;
	private String user_contacts;
	private String user_cardDrop;
	/**
	 * user_infoCount is typed String like every other entry, so this class parses no number from
	 * it.
	 */
	private String user_infoCount;
	private String user_certStatus;
	private String user_billing;
	private String user_billDetail;
	private String user_getDetail;
	private String user_addCert;
	private String user_bindPhone;
	private String user_refreshUser;
	private String user_supports;
	private String user_projects;
	/**
	 * The three auth_ entries are plain independent Strings. Nothing in the class links
	 * auth_refreshToken to auth_phoneLogin or auth_captcha, or requires one to be set before
	 * another.
	 */
	private String auth_phoneLogin;
	private String auth_captcha;
	private String auth_refreshToken;

	/**
	 * geo_decoder is the only field with its prefix; its getter and setter follow the auth_
	 * accessors.
	 */
	private String geo_decoder;

	/**
	 * The two init_ entries are independent; setting init_scene leaves init_banner null until it
	 * is set separately.
	 */
	private String init_scene;
	private String init_banner;

	/**
	 * The lib_ accessors appear in exactly the reverse of this field order, starting with
	 * lib_deleteProjectReason. The order of fields and methods has no effect on behaviour, so
	 * either can be reordered freely.
	 */
	private String lib_addProfileLib;
	private String lib_searchProfileLib;
	private String lib_publishInfo;
	private String lib_deleteProjectReason;

	/**
	 * msg_unreadCount is a String like the rest, so this class does no numeric parsing or range
	 * check on it. The accessors run pushList, setRead, unreadCount, setNotify, which differs
	 * slightly from this field order.
	 */
	private String msg_pushList;
	private String msg_unreadCount;
	private String msg_setRead;
	private String msg_setNotify;

	/**
	 * The seven manage_ fields also have accessors in reverse order, from getManage_finish back to
	 * getManage_commitPayoff. Matching a field to its pair is done by name, not by position.
	 */
	private String manage_commitPayoff;
	private String manage_searchSupport;
	private String manage_showSupport;
	private String manage_supports;
	private String manage_addUpdate;
	private String manage_delete;
	private String manage_finish;

	/**
	 * The publish_, support_, sns_ and space_ fields follow each other with no blank line between
	 * groups. The prefixes only group entries visually, and every field stays independent of its
	 * neighbours.
	 */
	private String publish_saveProject;
	private String publish_savePayoff;
	private String publish_deletePayoff;
	private String publish_getPayoff;
	private String support_support;
	private String support_appealPayoff;
	private String support_confirmPayoff;
	/**
	 * The sns_ entries are distinct from the space_ entries that follow, even where the suffixes
	 * match: sns_follow and space_follow are separate fields with separate accessors.
	 */
	private String sns_feedList;
	private String sns_follow;
	private String space_summary;
	private String space_supports;
	private String space_publish;
	private String space_focus;
	private String space_follow;
	private String space_feed;

	/**
	 * Nine of the eleven project_ fields have their accessors together further down. The accessors
	 * for project_verifyCheck and project_verifyAdd are instead among the first methods of the
	 * class.
	 */
	private String project_list;
	private String project_view;
	private String project_supports;
	private String project_payoffs;
	private String project_updates;
	private String project_comments;
	private String project_showComment;
	private String project_addComment;
	private String project_replyUpdate;
	private String project_verifyCheck;
	private String project_verifyAdd;

	/**
	 * The three oauth_ entries are stored side by side with no shared state. Reading one tells
	 * nothing about whether the others have been set.
	 */
	private String oauth_weixin;
	private String oauth_weibo;
	private String oauth_qq;

	/**
	 * Six upload_ fields live here. The accessors for upload_verify are near the top of the class,
	 * and the rest follow in a slightly different order, with projectUpdate before projectSound.
	 */
	private String upload_projectImage;
	private String upload_projectSound;
	private String upload_projectUpdate;
	private String upload_userAvatar;
	private String upload_userCert;
	private String upload_verify;

	/**
	 * These two fields are separate from user_addCert declared above. The three cert-related
	 * entries hold unrelated values unless callers set them alike.
	 */
	private String user_addUserCert;
	private String user_addGroupCert;

	/**
	 * Returns the stored reference directly, or null if the setter was never called. Every getter
	 * in the class follows this same pattern.
	 */
	public String getProject_verifyCheck() {
		return project_verifyCheck;
	}

	/**
	 * Stores the argument as given, with no trimming, format check or null check. Passing null
	 * clears the entry, and a second call replaces the first, so the last write wins. Every setter
	 * in the class behaves this way.
	 */
	public void setProject_verifyCheck(String project_verifyCheck) {
		this.project_verifyCheck = project_verifyCheck;
	}

	public String getUser_addUserCert() {
		return user_addUserCert;
	}

	public void setUser_addUserCert(String user_addUserCert) {
		this.user_addUserCert = user_addUserCert;
	}

	public String getUser_addGroupCert() {
		return user_addGroupCert;
	}

	public void setUser_addGroupCert(String user_addGroupCert) {
		this.user_addGroupCert = user_addGroupCert;
	}

	public String getUpload_verify() {
		return upload_verify;
	}

	public void setUpload_verify(String upload_verify) {
		this.upload_verify = upload_verify;
	}

	public String getProject_verifyAdd() {
		return project_verifyAdd;
	}

	public void setProject_verifyAdd(String project_verifyAdd) {
		this.project_verifyAdd = project_verifyAdd;
	}

	/**
	 * The method list begins with accessors whose fields are scattered across the field list, so
	 * locate a pair by searching for its name.
	 */
	public String getSys_category() {
		return sys_category;
	}

	public void setSys_category(String sys_category) {
		this.sys_category = sys_category;
	}

	public String getUser_setName() {
		return user_setName;
	}

	public void setUser_setName(String user_setName) {
		this.user_setName = user_setName;
	}

	public String getAuth_phoneLogin() {
		return auth_phoneLogin;
	}

	public void setAuth_phoneLogin(String auth_phoneLogin) {
		this.auth_phoneLogin = auth_phoneLogin;
	}

	public String getAuth_captcha() {
		return auth_captcha;
	}

	public void setAuth_captcha(String auth_captcha) {
		this.auth_captcha = auth_captcha;
	}

	public String getAuth_refreshToken() {
		return auth_refreshToken;
	}

	public void setAuth_refreshToken(String auth_refreshToken) {
		this.auth_refreshToken = auth_refreshToken;
	}

	public String getGeo_decoder() {
		return geo_decoder;
	}

	public void setGeo_decoder(String geo_decoder) {
		this.geo_decoder = geo_decoder;
	}

	public String getInit_scene() {
		return init_scene;
	}

	public void setInit_scene(String init_scene) {
		this.init_scene = init_scene;
	}

	public String getInit_banner() {
		return init_banner;
	}

	public void setInit_banner(String init_banner) {
		this.init_banner = init_banner;
	}

	public String getLib_deleteProjectReason() {
		return lib_deleteProjectReason;
	}

	public void setLib_deleteProjectReason(String lib_deleteProjectReason) {
		this.lib_deleteProjectReason = lib_deleteProjectReason;
	}

	public String getLib_publishInfo() {
		return lib_publishInfo;
	}

	public void setLib_publishInfo(String lib_publishInfo) {
		this.lib_publishInfo = lib_publishInfo;
	}

	public String getLib_searchProfileLib() {
		return lib_searchProfileLib;
	}

	public void setLib_searchProfileLib(String lib_searchProfileLib) {
		this.lib_searchProfileLib = lib_searchProfileLib;
	}

	public String getLib_addProfileLib() {
		return lib_addProfileLib;
	}

	public void setLib_addProfileLib(String lib_addProfileLib) {
		this.lib_addProfileLib = lib_addProfileLib;
	}

	/**
	 * The manage_ accessors start here, running from finish back to commitPayoff, the reverse of
	 * their field order.
	 */
	public String getManage_finish() {
		return manage_finish;
	}

	public void setManage_finish(String manage_finish) {
		this.manage_finish = manage_finish;
	}

	public String getManage_delete() {
		return manage_delete;
	}

	public void setManage_delete(String manage_delete) {
		this.manage_delete = manage_delete;
	}

	public String getManage_addUpdate() {
		return manage_addUpdate;
	}

	public void setManage_addUpdate(String manage_addUpdate) {
		this.manage_addUpdate = manage_addUpdate;
	}

	public String getManage_supports() {
		return manage_supports;
	}

	public void setManage_supports(String manage_supports) {
		this.manage_supports = manage_supports;
	}

	public String getManage_showSupport() {
		return manage_showSupport;
	}

	public void setManage_showSupport(String manage_showSupport) {
		this.manage_showSupport = manage_showSupport;
	}

	public String getManage_searchSupport() {
		return manage_searchSupport;
	}

	public void setManage_searchSupport(String manage_searchSupport) {
		this.manage_searchSupport = manage_searchSupport;
	}

	public String getManage_commitPayoff() {
		return manage_commitPayoff;
	}

	public void setManage_commitPayoff(String manage_commitPayoff) {
		this.manage_commitPayoff = manage_commitPayoff;
	}

	public String getMsg_pushList() {
		return msg_pushList;
	}

	public void setMsg_pushList(String msg_pushList) {
		this.msg_pushList = msg_pushList;
	}

	public String getMsg_setRead() {
		return msg_setRead;
	}

	public void setMsg_setRead(String msg_setRead) {
		this.msg_setRead = msg_setRead;
	}

	public String getMsg_unreadCount() {
		return msg_unreadCount;
	}

	public void setMsg_unreadCount(String msg_unreadCount) {
		this.msg_unreadCount = msg_unreadCount;
	}

	public String getMsg_setNotify() {
		return msg_setNotify;
	}

	public void setMsg_setNotify(String msg_setNotify) {
		this.msg_setNotify = msg_setNotify;
	}

	public String getSupport_support() {
		return support_support;
	}

	public void setSupport_support(String support_support) {
		this.support_support = support_support;
	}

	public String getSupport_appealPayoff() {
		return support_appealPayoff;
	}

	public void setSupport_appealPayoff(String support_appealPayoff) {
		this.support_appealPayoff = support_appealPayoff;
	}

	public String getSupport_confirmPayoff() {
		return support_confirmPayoff;
	}

	public void setSupport_confirmPayoff(String support_confirmPayoff) {
		this.support_confirmPayoff = support_confirmPayoff;
	}

	public String getPublish_saveProject() {
		return publish_saveProject;
	}

	public void setPublish_saveProject(String publish_saveProject) {
		this.publish_saveProject = publish_saveProject;
	}

	public String getPublish_savePayoff() {
		return publish_savePayoff;
	}

	public void setPublish_savePayoff(String publish_savePayoff) {
		this.publish_savePayoff = publish_savePayoff;
	}

	public String getPublish_deletePayoff() {
		return publish_deletePayoff;
	}

	public void setPublish_deletePayoff(String publish_deletePayoff) {
		this.publish_deletePayoff = publish_deletePayoff;
	}

	public String getPublish_getPayoff() {
		return publish_getPayoff;
	}

	public void setPublish_getPayoff(String publish_getPayoff) {
		this.publish_getPayoff = publish_getPayoff;
	}

	public String getOauth_weixin() {
		return oauth_weixin;
	}

	public void setOauth_weixin(String oauth_weixin) {
		this.oauth_weixin = oauth_weixin;
	}

	public String getOauth_weibo() {
		return oauth_weibo;
	}

	public void setOauth_weibo(String oauth_weibo) {
		this.oauth_weibo = oauth_weibo;
	}

	public String getOauth_qq() {
		return oauth_qq;
	}

	public void setOauth_qq(String oauth_qq) {
		this.oauth_qq = oauth_qq;
	}

	/**
	 * From here the project_ accessors follow field order, except for the two verify entries
	 * handled near the top of the class.
	 */
	public String getProject_list() {
		return project_list;
	}

	public void setProject_list(String project_list) {
		this.project_list = project_list;
	}

	public String getProject_view() {
		return project_view;
	}

	public void setProject_view(String project_view) {
		this.project_view = project_view;
	}

	public String getProject_supports() {
		return project_supports;
	}

	public void setProject_supports(String project_supports) {
		this.project_supports = project_supports;
	}

	public String getProject_payoffs() {
		return project_payoffs;
	}

	public void setProject_payoffs(String project_payoffs) {
		this.project_payoffs = project_payoffs;
	}

	public String getProject_updates() {
		return project_updates;
	}

	public void setProject_updates(String project_updates) {
		this.project_updates = project_updates;
	}

	public String getProject_comments() {
		return project_comments;
	}

	public void setProject_comments(String project_comments) {
		this.project_comments = project_comments;
	}

	public String getProject_showComment() {
		return project_showComment;
	}

	public void setProject_showComment(String project_showComment) {
		this.project_showComment = project_showComment;
	}

	public String getProject_addComment() {
		return project_addComment;
	}

	public void setProject_addComment(String project_addComment) {
		this.project_addComment = project_addComment;
	}

	public String getProject_replyUpdate() {
		return project_replyUpdate;
	}

	public void setProject_replyUpdate(String project_replyUpdate) {
		this.project_replyUpdate = project_replyUpdate;
	}

	public String getSns_feedList() {
		return sns_feedList;
	}

	public void setSns_feedList(String sns_feedList) {
		this.sns_feedList = sns_feedList;
	}

	public String getSns_follow() {
		return sns_follow;
	}

	public void setSns_follow(String sns_follow) {
		this.sns_follow = sns_follow;
	}

	public String getSpace_summary() {
		return space_summary;
	}

	public void setSpace_summary(String space_summary) {
		this.space_summary = space_summary;
	}

	public String getSpace_supports() {
		return space_supports;
	}

	public void setSpace_supports(String space_supports) {
		this.space_supports = space_supports;
	}

	public String getSpace_publish() {
		return space_publish;
	}

	public void setSpace_publish(String space_publish) {
		this.space_publish = space_publish;
	}

	public String getSpace_focus() {
		return space_focus;
	}

	public void setSpace_focus(String space_focus) {
		this.space_focus = space_focus;
	}

	public String getSpace_follow() {
		return space_follow;
	}

	public void setSpace_follow(String space_follow) {
		this.space_follow = space_follow;
	}

	public String getSpace_feed() {
		return space_feed;
	}

	public void setSpace_feed(String space_feed) {
		this.space_feed = space_feed;
	}

	/**
	 * The upload_ accessors list projectUpdate before projectSound, unlike the field declarations.
	 * Order here is cosmetic only.
	 */
	public String getUpload_projectImage() {
		return upload_projectImage;
	}

	public void setUpload_projectImage(String upload_projectImage) {
		this.upload_projectImage = upload_projectImage;
	}

	public String getUpload_projectUpdate() {
		return upload_projectUpdate;
	}

	public void setUpload_projectUpdate(String upload_projectUpdate) {
		this.upload_projectUpdate = upload_projectUpdate;
	}

	public String getUpload_projectSound() {
		return upload_projectSound;
	}

	public void setUpload_projectSound(String upload_projectSound) {
		this.upload_projectSound = upload_projectSound;
	}

	public String getUpload_userAvatar() {
		return upload_userAvatar;
	}

	public void setUpload_userAvatar(String upload_userAvatar) {
		this.upload_userAvatar = upload_userAvatar;
	}

	public String getUpload_userCert() {
		return upload_userCert;
	}

	public void setUpload_userCert(String upload_userCert) {
		this.upload_userCert = upload_userCert;
	}

	/**
	 * The main block of user_ accessors starts here, in an order unrelated to the fields.
	 * user_billDetail and user_billing are separate values, and setting one leaves the other
	 * untouched.
	 */
	public String getUser_billDetail() {
		return user_billDetail;
	}

	public void setUser_billDetail(String user_billDetail) {
		this.user_billDetail = user_billDetail;
	}

	public String getUser_refreshUser() {
		return user_refreshUser;
	}

	public void setUser_refreshUser(String user_refreshUser) {
		this.user_refreshUser = user_refreshUser;
	}

	public String getUser_supports() {
		return user_supports;
	}

	public void setUser_supports(String user_supports) {
		this.user_supports = user_supports;
	}

	public String getUser_projects() {
		return user_projects;
	}

	public void setUser_projects(String user_projects) {
		this.user_projects = user_projects;
	}

	public String getUser_billing() {
		return user_billing;
	}

	public void setUser_billing(String user_billing) {
		this.user_billing = user_billing;
	}

	public String getUser_bindPhone() {
		return user_bindPhone;
	}

	public void setUser_bindPhone(String user_bindPhone) {
		this.user_bindPhone = user_bindPhone;
	}

	public String getUser_myPayoff() {
		return user_myPayoff;
	}

	public void setUser_myPayoff(String user_myPayoff) {
		this.user_myPayoff = user_myPayoff;
	}

	public String getUser_infoCount() {
		return user_infoCount;
	}

	public void setUser_infoCount(String user_infoCount) {
		this.user_infoCount = user_infoCount;
	}

	public String getUser_contacts() {
		return user_contacts;
	}

	public void setUser_contacts(String user_contacts) {
		this.user_contacts = user_contacts;
	}

	public String getUser_setProfile() {
		return user_setProfile;
	}

	public void setUser_setProfile(String user_setProfile) {
		this.user_setProfile = user_setProfile;
	}

	public String getUser_getDetail() {
		return user_getDetail;
	}

	public void setUser_getDetail(String user_getDetail) {
		this.user_getDetail = user_getDetail;
	}

	public String getUser_addCert() {
		return user_addCert;
	}

	public void setUser_addCert(String user_addCert) {
		this.user_addCert = user_addCert;
	}

	public String getUser_certStatus() {
		return user_certStatus;
	}

	public void setUser_certStatus(String user_certStatus) {
		this.user_certStatus = user_certStatus;
	}

	public String getUser_cardList() {
		return user_cardList;
	}

	public void setUser_cardList(String user_cardList) {
		this.user_cardList = user_cardList;
	}

	/**
	 * user_cardAdd, user_cardList and user_cardDrop are three independent Strings. Nothing keeps
	 * them consistent with each other.
	 */
	public String getUser_cardAdd() {
		return user_cardAdd;
	}

	public void setUser_cardAdd(String user_cardAdd) {
		this.user_cardAdd = user_cardAdd;
	}

	public String getUser_cardDrop() {
		return user_cardDrop;
	}

	public void setUser_cardDrop(String user_cardDrop) {
		this.user_cardDrop = user_cardDrop;
	}

	/**
	 * The wallet_ accessors close the class even though their fields are declared first.
	 */
	public String getWallet_list() {
		return wallet_list;
	}

	public void setWallet_list(String wallet_list) {
		this.wallet_list = wallet_list;
	}

	public String getWallet_detail() {
		return wallet_detail;
	}

	public void setWallet_detail(String wallet_detail) {
		this.wallet_detail = wallet_detail;
	}

	public String getWallet_withdraw() {
		return wallet_withdraw;
	}

	public void setWallet_withdraw(String wallet_withdraw) {
		this.wallet_withdraw = wallet_withdraw;
	}

}
