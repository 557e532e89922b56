/*
 * Holds one user project for display: its texts, funding target and amount raised, counts,
 * timestamps, status codes, the viewer's support and feedback flags, plus attached comments, the
 * author user, reward tiers and deletion details. It has no logic beyond getters and setters, and
 * every field keeps its Java default until set. Because it implements Serializable, each object
 * reachable from its fields, including the PayOff list and any maps, must be serializable too for
 * the whole project to be written out.
 */
package com.jalrelix.android.bean.pull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 用户项目
 */
public class Project implements Serializable {

    private String audio_url;
    /**
     * 项目描述
     */
    private String desc;
    /**
     * uid and project_id are primitive ints, so an unfilled project reports 0 for both rather than
     * null.
     */
    private int uid;
    private int project_id;
    /**
     * 简单标题
     */
    private String brief_title;
    /**
     * 标题
     */
    private String title;
    /**
     * 缩略图
     */
    private List<String> thumbs;
    /**
     * 项目创建时间
     */
    private String ctime;
    /**
     * 项目分类id
     */
    private int category_id;
    /**
     * 简单描述
     */
    private String brief_description;
    /**
     * 目标筹资额
     */
    private int target_money;
    /**
     * 已筹资额
     */
    private int total_money;
    /**
     * 支持该项目数
     */
    private int support_count;
    /**
     * 支持者是否可见   0（不可见）  1（可见）
     */
    private int supporter_visible;
    /**
     * 结束时期
     */
    private String endtime;
    /**
     * 目标天数
     */
    private int target_day;

    /**
     * The supportStatus field these accessors use is declared just below them; the setter stores
     * any int exactly as given.
     */
    public int getSupportStatus() {
        return supportStatus;
    }

    public void setSupportStatus(int supportStatus) {
        this.supportStatus = supportStatus;
    }

    /**
     * 0用户未支持该项目
     * 1用户支持该项目，但是未确认
     * 2用户支持该项目并已经确认
     */
    private int supportStatus;

    /**
     * 更新时间戳
     */
    private Long updatetime;
    /**
     * 项目当前状态
     */
    private int status;
    /**
     * 页面跳转到webView的连接地址
     */
    private String share_url;
    /**
     * 项目创建时间 时间戳
     */
    private Long ctime_orig;
    /**
     * 内容状态 状态状态（0表示正常，1表示下架，2表示删除（删除包括项目作者和运营删除）
     */
    private int content_status;

    /**
     * comments holds one Comment object, not a list; it is serialized along with the project, so
     * Comment has to implement Serializable for that to succeed.
     */
    private Comment comments;
    private String category_h;
    private String ctimeH;
    private int is_del;
    private int completeness;
    private int payoff_cnt;
    private int update_cnt;
    private int update_notify;
    private int support_notify;
    /**
     * Both maps are declared by interface; serialization succeeds only if the map actually
     * assigned is serializable, as HashMap is.
     */
    private Map<String, String> guide_info;
    private Map<String, String> custom_info;
    /**
     * Declared as ArrayList, which is Serializable, and PayOff is Serializable too, so the reward
     * tiers are written out with the project.
     */
    private ArrayList<PayOff> payoff;
    private int is_hide;
    private String support_time;
    private String desc_edit;

    public String getDesc_edit() {
        return desc_edit;
    }

    public void setDesc_edit(String desc_edit) {
        this.desc_edit = desc_edit;
    }

    /**
     * 是否加顶
     */
    private boolean istop;
    /**
     * The boolean getter is named istop() rather than with a get or is prefix; it returns false
     * until setIstop is called.
     */
    public boolean istop() {
        return istop;
    }

    public void setIstop(boolean istop) {
        this.istop = istop;
    }

    /**
     * 0用户未确认反馈邮件
     * 1用户已确认反馈邮件
     */
    private int has_confirmed;

    public int getHas_confirmed() {
        return has_confirmed;
    }

    public void setHas_confirmed(int has_confirmed) {
        this.has_confirmed = has_confirmed;
    }

    /**
     * 0用户未提交反馈邮件
     * 1用户已提交反馈邮件
     */
    private int has_questioned;

    public int getHas_questioned() {
        return has_questioned;
    }

    public void setHas_questioned(int has_questioned) {
        this.has_questioned = has_questioned;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getCategory_h() {
        return category_h;
    }

    public void setCategory_h(String category_h) {
        this.category_h = category_h;
    }

    /**
     * is_del, is_hide and the notify fields are stored as ints rather than booleans, and their
     * setters accept any value.
     */
    public int getIs_del() {
        return is_del;
    }

    public void setIs_del(int is_del) {
        this.is_del = is_del;
    }

    public String getBrief_title() {
        return brief_title;
    }

    public void setBrief_title(String brief_title) {
        this.brief_title = brief_title;
    }

    public String getBrief_description() {
        return brief_description;
    }

    public void setBrief_description(String brief_description) {
        this.brief_description = brief_description;
    }

    public int getCompleteness() {
        return completeness;
    }

    public void setCompleteness(int completeness) {
        this.completeness = completeness;
    }

    public int getPayoff_cnt() {
        return payoff_cnt;
    }

    public void setPayoff_cnt(int payoff_cnt) {
        this.payoff_cnt = payoff_cnt;
    }

    public int getUpdate_cnt() {
        return update_cnt;
    }

    public void setUpdate_cnt(int update_cnt) {
        this.update_cnt = update_cnt;
    }

    public int getSupport_notify() {
        return support_notify;
    }

    public void setSupport_notify(int support_notify) {
        this.support_notify = support_notify;
    }

    public int getUpdate_notify() {
        return update_notify;
    }

    public void setUpdate_notify(int update_notify) {
        this.update_notify = update_notify;
    }

    public Map<String, String> getGuide_info() {
        return guide_info;
    }

    public void setGuide_info(Map<String, String> guide_info) {
        this.guide_info = guide_info;
    }

    public Comment getComments() {
        return comments;
    }

    public void setComments(Comment comments) {
        this.comments = comments;
    }


    public Map<String, String> getCustom_info() {
        return custom_info;
    }

    public void setCustom_info(Map<String, String> custom_info) {
        this.custom_info = custom_info;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes tiers changes
     * this project; it is null until set.
     */
    public ArrayList<PayOff> getPayoff() {
        return payoff;
    }

    public void setPayoff(ArrayList<PayOff> payoff) {
        this.payoff = payoff;
    }


    public int getSupporter_visible() {
        return supporter_visible;
    }

    public void setSupporter_visible(int supporter_visible) {
        this.supporter_visible = supporter_visible;
    }

    /**
     * With nothing set this returns 0, the normal state in the field's code list.
     */
    public int getContent_status() {
        return content_status;
    }


    public void setContent_status(int content_status) {
        this.content_status = content_status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns the stored thumbnail list itself, so changes made by the caller are seen by this
     * project; it is null if never set.
     */
    public List<String> getThumbs() {
        return thumbs;
    }

    public int getIs_hide() {
        return is_hide;
    }

    public void setIs_hide(int is_hide) {
        this.is_hide = is_hide;
    }

    public void setThumbs(List<String> thumbs) {
        this.thumbs = thumbs;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getProject_id() {
        return project_id;
    }

    public void setProject_id(int project_id) {
        this.project_id = project_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * target_money and total_money are plain ints, so a progress ratio must be cast before
     * dividing: 300 of 1000 gives 0 with int division but 0.3 with floating point.
     */
    public int getTarget_money() {
        return target_money;
    }

    public void setTarget_money(int target_money) {
        this.target_money = target_money;
    }

    public int getTarget_day() {
        return target_day;
    }

    public void setTarget_day(int target_day) {
        this.target_day = target_day;
    }

    public int getTotal_money() {
        return total_money;
    }

    public void setTotal_money(int total_money) {
        this.total_money = total_money;
    }

    public int getSupport_count() {
        return support_count;
    }

    public void setSupport_count(int support_count) {
        this.support_count = support_count;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    /**
     * updatetime is a boxed Long and is null until set; assigning the result to a primitive long
     * then throws NullPointerException.
     */
    public Long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(Long updatetime) {
        this.updatetime = updatetime;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    /**
     * Like updatetime, ctime_orig is a boxed Long, so callers must handle null before unboxing.
     */
    public Long getCtime_orig() {
        return ctime_orig;
    }

    public void setCtime_orig(Long ctime_orig) {
        this.ctime_orig = ctime_orig;
    }


    public String getCtimeH() {
        return ctimeH;
    }

    public void setCtimeH(String ctimeH) {
        this.ctimeH = ctimeH;
    }


    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the deletion details, or null when none were set.
     */
    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getSupport_time() {
        return support_time;
    }

    public void setSupport_time(String support_time) {
        this.support_time = support_time;
    }

    /**
     * extra and user are declared here at the end; like comments, the User type must be
     * serializable for the project to be written out.
     */
    private Extra extra;

    private User user;


    /**
     * Extra is a non-static inner class, so each instance keeps a hidden reference to a Project
     * and is created as project.new Extra(); serializing an Extra also writes that enclosing
     * Project.
     */
    public class Extra implements Serializable{
        private String delete_desc;

        private String delete_reason;

        public String getDelete_desc() {
            return delete_desc;
        }

        public void setDelete_desc(String delete_desc) {
            this.delete_desc = delete_desc;
        }

        public String getDelete_reason() {
            return delete_reason;
        }

        public void setDelete_reason(String delete_reason) {
            this.delete_reason = delete_reason;
        }
    }
}
