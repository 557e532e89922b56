package com.jalrelix.android.bean.pull;

import java.util.List;

/**
 * 项目列表。top holds the pinned projects; id, lastId and time are cursors sent back for the next page.
 */
public class MainList {
    private List<Project> list;
    private List<Project> top;
    private int total;
    private int limit;
    private int id;
    private int lastId;
    private long time;

    public List<Project> getList() {
        return list;
    }

    public List<Project> getTop() {
        return top;
    }

    public int getTotal() {
        return total;
    }

    public int getLimit() {
        return limit;
    }

    public int getId() {
        return id;
    }

    public int getLastId() {
        return lastId;
    }

    public long getTime() {
        return time;
    }
}
