/*
 * Read-only details of a feed subject: text fields, the end time as a string, money and supporter
 * counts as ints, and two image lists built from the nested Thumbs type.
 */
package com.jalrelix.android.bean.pull;

import java.io.Serializable;
import java.util.List;

/**
 * The project or update a feed entry is about.
 */
public class ProjectDynamic {
    private int uid;
    private String title;
    private String desc;
    private String content;
    private String endtime;
    private int total_money;
    private int support_count;
    /**
     * thumbs and images share the Thumbs type, so both lists carry a source string with a float
     * width and height.
     */
    private List<Thumbs> thumbs;
    private List<Thumbs> images;

    public int getUid() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getContent() {
        return content;
    }

    public String getEndtime() {
        return endtime;
    }

    public int getTotal_money() {
        return total_money;
    }

    public int getSupport_count() {
        return support_count;
    }

    public List<Thumbs> getThumbs() {
        return thumbs;
    }

    public List<Thumbs> getImages() {
        return images;
    }

    /**
     * One image with its size; Serializable because Comment holds these.
     */
    public static class Thumbs implements Serializable {
        private String src;
        /**
         * Float width and height keep ratios exact: h / w with 300 and 400 gives 0.75, where int
         * division would give 0.
         */
        private float w;
        private float h;

        public String getSrc() {
            return src;
        }

        public float getW() {
            return w;
        }

        public float getH() {
            return h;
        }
    }
}
