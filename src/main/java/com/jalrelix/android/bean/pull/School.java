/*
 * Read-only reply holding school and company names with their ids sid and cid; any field the data
 * omits reads 0 or null, so a row may fill only some of them.
 */
package com.jalrelix.android.bean.pull;

import java.util.List;

/**
 * 学校/公司。The search page (list, total) and each row share this class.
 */
public class School {
    private List<School> list;
    private int total;
    private String school;
    private String company;
    private int sid;
    private int cid;

    public List<School> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public String getSchool() {
        return school;
    }

    public String getCompany() {
        return company;
    }

    public int getSid() {
        return sid;
    }

    public int getCid() {
        return cid;
    }
}
