/*
 * Getter-only holder of the balance history, so its values are whatever it was created with. A
 * caller walks getList() for the records and each record's getDetail() for its label/value rows.
 */
package com.jalrelix.android.bean.pull;

import java.util.List;

/**
 * 收支明细。The page (list, total, limit) and each record share this class; time is in seconds.
 */
public class BlanceItem {
    private List<BlanceItem> list;
    private int total;
    private int limit;
    private int money;
    private int status;
    /**
     * A ready display string stored beside the raw time. Nothing here keeps the two in step.
     */
    private String timeH;
    /**
     * In seconds, so multiply by 1000 before using it as Java millis: 1500000000 becomes
     * 1500000000000L.
     */
    private long time;
    private int type;
    private String typeH;
    private String project_title;
    private int project_id;
    private int project_uid;
    private int pay_type;
    private int trade_log_id;
    /**
     * One record's detail rows in the order given. It is null when nothing set it, so check before
     * iterating.
     */
    private List<detaile> detail;

    public List<BlanceItem> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public int getLimit() {
        return limit;
    }

    public int getMoney() {
        return money;
    }

    public int getStatus() {
        return status;
    }

    public String getTimeH() {
        return timeH;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getTypeH() {
        return typeH;
    }

    public String getProject_title() {
        return project_title;
    }

    public int getProject_id() {
        return project_id;
    }

    public int getProject_uid() {
        return project_uid;
    }

    public int getPay_type() {
        return pay_type;
    }

    public int getTrade_log_id() {
        return trade_log_id;
    }

    public List<detaile> getDetail() {
        return detail;
    }

    /**
     * One label/value row of a record's detail.
     */
    public static class detaile {
        /**
         * Label and value, both kept as plain strings with no parsing.
         */
        private String k;
        private String v;

        public String getK() {
            return k;
        }

        public String getV() {
            return v;
        }
    }
}
