package com.jalrelix.android.bean.pull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 评论与项目更新。The page (list, total, limit) and each entry share this class. An entry of type 1
 * is a comment (comment, ctimeH), type 2 a project update (content, timeH, images); sub holds the
 * replies. Serializable because Project holds a page and an Intent carries a new comment.
 */
public class Comment implements Serializable {
    private List<Comment> list;
    private int total;
    private int limit;
    private int user_comment_id;
    private int uid;
    private User user;
    private User to_user;
    private String comment;
    private String ctimeH;
    private List<Comment> sub;
    private int type;
    private String content;
    private String timeH;
    private int project_update_id;
    private List<ProjectDynamic.Thumbs> images;

    public List<Comment> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public int getLimit() {
        return limit;
    }

    public int getUser_comment_id() {
        return user_comment_id;
    }

    public int getUid() {
        return uid;
    }

    public User getUser() {
        return user;
    }

    public User getTo_user() {
        return to_user;
    }

    public String getComment() {
        return comment;
    }

    public String getCtimeH() {
        return ctimeH;
    }

    public List<Comment> getSub() {
        // The server leaves sub out when there are no replies, so a first reply has a list to join.
        if (sub == null) {
            sub = new ArrayList<Comment>();
        }
        return sub;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getTimeH() {
        return timeH;
    }

    public int getProject_update_id() {
        return project_update_id;
    }

    public List<ProjectDynamic.Thumbs> getImages() {
        return images;
    }
}
