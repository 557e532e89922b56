/*
 * Supporter reply; most fields have only getters, while payoff_status, payoff_status_h and
 * commit_time_h also have setters, so a row held in memory can show a new state without a new
 * reply.
 */
package com.jalrelix.android.bean.pull;

import java.util.List;

/**
 * 支持者。The page (id cursor, list, total, limit, payoffList) and each support share this class.
 */
public class Support {
    private int id;
    private List<Support> list;
    private int total;
    private int limit;
    /**
     * Read on the page object; entries nested in list leave it null unless the data fills it.
     */
    private List<PayOff> payoffList;
    private User user;
    private int money;
    private String ctime_h;
    private String payoff;
    private int payoff_id;
    private int payoff_status;
    private String payoff_status_h;
    /**
     * Unlike the string array in ProjectPayOff, recipient details here arrive as a named object,
     * so each part is read by name rather than by position.
     */
    private CustomValues custom_values;
    private String complain;
    private String remark;
    /**
     * The _h fields are strings used as they come; none of them is parsed to a time in this class.
     */
    private String appeal_time_h;
    private String auto_sign_time_h;
    private String commit_time_h;
    private int trade_log_id;

    public int getId() {
        return id;
    }

    public List<Support> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public int getLimit() {
        return limit;
    }

    public List<PayOff> getPayoffList() {
        return payoffList;
    }

    public User getUser() {
        return user;
    }

    public int getMoney() {
        return money;
    }

    public String getCtime_h() {
        return ctime_h;
    }

    public String getPayoff() {
        return payoff;
    }

    public int getPayoff_id() {
        return payoff_id;
    }

    public int getPayoff_status() {
        return payoff_status;
    }

    /**
     * Setting the code does not touch payoff_status_h, so call setPayoff_status_h as well or the
     * status code and its text disagree.
     */
    public void setPayoff_status(int payoff_status) {
        this.payoff_status = payoff_status;
    }

    public String getPayoff_status_h() {
        return payoff_status_h;
    }

    public void setPayoff_status_h(String payoff_status_h) {
        this.payoff_status_h = payoff_status_h;
    }

    public CustomValues getCustom_values() {
        return custom_values;
    }

    public String getComplain() {
        return complain;
    }

    public String getRemark() {
        return remark;
    }

    public String getAppeal_time_h() {
        return appeal_time_h;
    }

    public String getAuto_sign_time_h() {
        return auto_sign_time_h;
    }

    public String getCommit_time_h() {
        return commit_time_h;
    }

    /**
     * Changes only the commit time text; nothing else in the row depends on it here.
     */
    public void setCommit_time_h(String commit_time_h) {
        this.commit_time_h = commit_time_h;
    }

    public int getTrade_log_id() {
        return trade_log_id;
    }

    /**
     * 收件人信息。
     */
    public static class CustomValues {
        private String contact_name;
        private String contact;
        private String address;

        public String getContact_name() {
            return contact_name;
        }

        public String getContact() {
            return contact;
        }

        public String getAddress() {
            return address;
        }
    }
}
