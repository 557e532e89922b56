/*
 * Profile summary reply: the user, whether the viewer follows them, counts of supported and
 * launched projects, a focus count, followers, and the latest supported and published projects.
 * The follow flag and three of the counts have setters, so a held summary can change in place;
 * followUserCount and followers have no setters and stay as received.
 */
package com.jalrelix.android.bean.pull;

import java.util.List;

/**
 * 个人主页概要：用户、关注状态、计数、最近支持与发起的项目。
 */
public class UserSummary {
    private User user;
    private boolean isFollow;
    private int supportProjectsCount;
    private int myProjectsCount;
    private int focus;
    private int followUserCount;
    private List<User> followers;
    private Project last_support;
    private Project last_publish;

    public User getUser() {
        return user;
    }

    public boolean isFollow() {
        return isFollow;
    }

    /**
     * Does not alter any count, so update the matching count with its own setter to keep them in
     * step.
     */
    public void setIsFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }

    public int getSupportProjectsCount() {
        return supportProjectsCount;
    }

    public void setSupportProjectsCount(int supportProjectsCount) {
        this.supportProjectsCount = supportProjectsCount;
    }

    public int getMyProjectsCount() {
        return myProjectsCount;
    }

    public void setMyProjectsCount(int myProjectsCount) {
        this.myProjectsCount = myProjectsCount;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public int getFollowUserCount() {
        return followUserCount;
    }

    public List<User> getFollowers() {
        return followers;
    }

    public Project getLast_support() {
        return last_support;
    }

    public Project getLast_publish() {
        return last_publish;
    }
}
