/*
 * Public profile of another user, Serializable so it can sit inside Serializable holders such as
 * ProjectPayOff. Fields have only getters; belong_to, school and company are plain strings, and
 * is_cert is an int code compared against fixed values.
 */
package com.jalrelix.android.bean.pull;

import java.io.Serializable;

/**
 * 用户。is_cert: 1 personal, 2 group. Serializable because Project holds it.
 */
public class User implements Serializable {
    private int uid;
    private String uname;
    private String avatar;
    private int is_cert;
    private String phone;
    private String weixin;
    private String belong_to;
    private String province;
    private String city;
    private String company;
    private String school;
    private String description;
    /**
     * real_name and uname are separate fields, and reading one never falls back to the other.
     */
    private String real_name;

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getIs_cert() {
        return is_cert;
    }

    public String getPhone() {
        return phone;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getBelong_to() {
        return belong_to;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public String getSchool() {
        return school;
    }

    public String getDescription() {
        return description;
    }

    public String getReal_name() {
        return real_name;
    }
}
