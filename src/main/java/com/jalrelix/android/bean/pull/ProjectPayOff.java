/*
 * Read-only payoff record, Serializable like the User it holds; the page form nests further
 * ProjectPayOff records in list, each carrying the user, project, reward, money, a status code
 * with its display text, and trade ids.
 */
package com.jalrelix.android.bean.pull;

import java.io.Serializable;
import java.util.List;

/**
 * 回报兑现记录。The page (list, total) and each record share this class; auto_sign_time is in
 * seconds, custom_values holds name, contact and address in that order.
 */
public class ProjectPayOff implements Serializable {
    private List<ProjectPayOff> list;
    private int total;
    private User user;
    private Project project;
    private PayOff payoff;
    private int money;
    private int payoff_status;
    private String payoff_status_h;
    /**
     * Reading a part by position needs a length check, because a null array or one with fewer than
     * three strings lacks the later parts.
     */
    private String[] custom_values;
    private String remark;
    private String complain;
    /**
     * Stored as int seconds, so converting it to milliseconds needs a long multiply: 1700000000 *
     * 1000 overflows an int.
     */
    private int auto_sign_time;
    private int trade_log_id;
    private String trade_no;

    public List<ProjectPayOff> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public User getUser() {
        return user;
    }

    public Project getProject() {
        return project;
    }

    public PayOff getPayoff() {
        return payoff;
    }

    public int getMoney() {
        return money;
    }

    public int getPayoff_status() {
        return payoff_status;
    }

    public String getPayoff_status_h() {
        return payoff_status_h;
    }

    public String[] getCustom_values() {
        return custom_values;
    }

    public String getRemark() {
        return remark;
    }

    public String getComplain() {
        return complain;
    }

    public int getAuto_sign_time() {
        return auto_sign_time;
    }

    public int getTrade_log_id() {
        return trade_log_id;
    }

    public String getTrade_no() {
        return trade_no;
    }
}
