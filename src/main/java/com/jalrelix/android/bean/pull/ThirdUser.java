/*
 * Logged-in user profile: ids, certification and group flags, region, school or company, balance
 * as text, contact details, and the session token with its expiry. Only cert_status has a setter,
 * so any other change comes from a fresh reply. toString renders every field and prints a null one
 * as the text null.
 */
package com.jalrelix.android.bean.pull;

/**
 * 登录用户。Returned by the login, token and user refresh calls and saved by SaveUtil.setSaveUser;
 * token_expires > 0 means the token was renewed.
 */
public class ThirdUser {
    /**
     * uid, school_id and company_id are ints, so each reads 0 when unset.
     */
    private int uid;
    private int school_id;
    private int company_id;
    private int is_group;
    private int cert_status;
    private String province;
    private String city;
    private String district;
    private String company;
    private String school;
    /**
     * money is text, not a number, so any arithmetic on the balance needs parsing first.
     */
    private String money;
    private String uname;
    private String avatar;
    private String phone;
    private String email;
    private String token;
    /**
     * Held as a long, so a large time value such as 1700000000000 fits where an int, capped at
     * 2147483647, would overflow.
     */
    private long token_expires;
    private String contact;
    private String weixin;
    private String weibo;
    private String description;
    private String contact_name;
    private String address;

    public int getUid() {
        return uid;
    }

    public int getSchool_id() {
        return school_id;
    }

    public int getCompany_id() {
        return company_id;
    }

    public int getIs_group() {
        return is_group;
    }

    public int getCert_status() {
        return cert_status;
    }

    /**
     * Changes this object only; a copy saved earlier is not rewritten by this call.
     */
    public void setCert_status(int cert_status) {
        this.cert_status = cert_status;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getCompany() {
        return company;
    }

    public String getSchool() {
        return school;
    }

    public String getMoney() {
        return money;
    }

    public String getUname() {
        return uname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public long getToken_expires() {
        return token_expires;
    }

    public String getContact() {
        return contact;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getWeibo() {
        return weibo;
    }

    public String getDescription() {
        return description;
    }

    public String getContact_name() {
        return contact_name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Never empty: SaveUtil stores it under "user" as the logged-in flag.
     */
    @Override
    public String toString() {
        // Strings are quoted and numbers printed bare, and string concatenation turns a null field
        // into null, so an unfilled object still yields ThirdUser{uid=0, ...}. The token is
        // included in the text, so the output carries the session token wherever it is written.
        return "ThirdUser{" +
                "uid=" + uid +
                ", school_id=" + school_id +
                ", company_id=" + company_id +
                ", is_group=" + is_group +
                ", cert_status=" + cert_status +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", company='" + company + '\'' +
                ", school='" + school + '\'' +
                ", money='" + money + '\'' +
                ", uname='" + uname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", token='" + token + '\'' +
                ", token_expires=" + token_expires +
                ", contact='" + contact + '\'' +
                ", weixin='" + weixin + '\'' +
                ", weibo='" + weibo + '\'' +
                ", description='" + description + '\'' +
                ", contact_name='" + contact_name + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
