package com.jalrelix.android.bean.pull;

import java.util.List;

/**
 * 关注/粉丝列表。The page (list, total, limit) and each row (user, follow) share this class.
 */
public class Attention {
    private List<Attention> list;
    private int total;
    private int limit;
    private User user;
    private boolean follow;

    public List<Attention> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public int getLimit() {
        return limit;
    }

    public User getUser() {
        return user;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
