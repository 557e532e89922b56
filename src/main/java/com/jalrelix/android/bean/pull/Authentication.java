/*
 * Carries a user's certification record as plain values with no checks. Each getter returns
 * whatever was last set or read in, and zero or null when nothing set that field.
 */
package com.jalrelix.android.bean.pull;

/**
 * 认证信息。cert_thumbs are the image URLs to show, cert_thumbs_origin the stored file names that
 * are sent back when an image is kept.
 */
public class Authentication {
    private String cert;
    private int cert_status;
    private int cert_type;
    private int is_group;
    /**
     * Both arrays are stored and returned as given, not copied, so a caller that changes an
     * element changes this record.
     */
    private String[] cert_thumbs;
    private String[] cert_thumbs_origin;
    private long ctime;
    private String real_name;
    private String remark;
    private int uid;
    /**
     * Group name and address sit beside is_group, but nothing here links them, so neither is
     * cleared when is_group changes.
     */
    private String group_name;
    private String group_address;

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public int getCert_status() {
        return cert_status;
    }

    public void setCert_status(int cert_status) {
        this.cert_status = cert_status;
    }

    public int getCert_type() {
        return cert_type;
    }

    public void setCert_type(int cert_type) {
        this.cert_type = cert_type;
    }

    public int getIs_group() {
        return is_group;
    }

    public void setIs_group(int is_group) {
        this.is_group = is_group;
    }

    public String[] getCert_thumbs() {
        return cert_thumbs;
    }

    public void setCert_thumbs(String[] cert_thumbs) {
        this.cert_thumbs = cert_thumbs;
    }

    /**
     * There is no setter, so the stored names stay as the object was created with them.
     */
    public String[] getCert_thumbs_origin() {
        return cert_thumbs_origin;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_address() {
        return group_address;
    }

    public void setGroup_address(String group_address) {
        this.group_address = group_address;
    }
}
