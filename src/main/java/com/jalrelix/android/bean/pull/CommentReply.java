package com.jalrelix.android.bean.pull;

/**
 * One comment with the project it belongs to.
 */
public class CommentReply {
    private Comment comment;
    private Project project;

    public Comment getComment() {
        return comment;
    }

    public Project getProject() {
        return project;
    }
}
