/*
 * Read-only holder for a feed reply with getters only, so every field keeps what the populating
 * code wrote and anything left out reads as 0 or null.
 */
package com.jalrelix.android.bean.pull;

import java.util.List;

/**
 * 动态。The page (list, total, limit) and each feed entry share this class; id is the paging cursor.
 */
public class Dynamic {
    /**
     * Entries nest as Dynamic objects, so on an entry this list and the page counters stay null or
     * 0.
     */
    private List<Dynamic> list;
    private int total;
    private int limit;
    private int id;
    private int project_id;
    private int uid;
    private User user;
    private String act;
    private String timeH;
    private int type;
    /**
     * The subject's text, money totals and image lists, held as a ProjectDynamic.
     */
    private ProjectDynamic extra;

    public List<Dynamic> getList() {
        return list;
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

    public int getProject_id() {
        return project_id;
    }

    public int getUid() {
        return uid;
    }

    public User getUser() {
        return user;
    }

    public String getAct() {
        return act;
    }

    public String getTimeH() {
        return timeH;
    }

    public int getType() {
        return type;
    }

    public ProjectDynamic getExtra() {
        return extra;
    }
}
