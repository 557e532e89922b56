/*
 * Read-only message reply; each item's Data carries the ids, link and trade number its type's
 * screen reads, and the fields that type does not use stay 0 or null.
 */
package com.jalrelix.android.bean.pull;

import java.util.List;

/**
 * 消息。The page (total, limit, list) and each message share this class; type picks the screen
 * that data points to (see MessageTools).
 */
public class Message {
    private int total;
    private int limit;
    private List<Message> list;
    private String msg;
    private String time;
    /**
     * is_read is an int flag, not a boolean, so callers compare it to a number.
     */
    private int is_read;
    private int type;
    private Data data;

    public int getTotal() {
        return total;
    }

    public int getLimit() {
        return limit;
    }

    public List<Message> getList() {
        return list;
    }

    public String getMsg() {
        return msg;
    }

    public String getTime() {
        return time;
    }

    public int getIs_read() {
        return is_read;
    }

    public int getType() {
        return type;
    }

    public Data getData() {
        return data;
    }

    /**
     * Nested holder of targets with only getters, so a message that has no data object returns
     * null from getData rather than an empty Data.
     */
    public static class Data {
        private int id;
        private int projectId;
        private int uid;
        private int user_comment_id;
        private String url;
        private String trade_no;

        public int getId() {
            return id;
        }

        public int getProjectId() {
            return projectId;
        }

        public int getUid() {
            return uid;
        }

        public int getUser_comment_id() {
            return user_comment_id;
        }

        public String getUrl() {
            return url;
        }

        public String getTrade_no() {
            return trade_no;
        }
    }
}
