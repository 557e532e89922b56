/*
 * Carries deletion reasons. Setters let a caller build one reason in code, while the list has only
 * a getter.
 */
package com.jalrelix.android.bean.pull;

import java.util.List;

/**
 * 删除项目的原因。The list wrapper and each reason share this class.
 */
public class DelReason {
    private List<DelReason> list;
    private String reason;
    /**
     * Zero when nothing set it, since that is Java's default for an int field.
     */
    private int reason_id;

    public List<DelReason> getList() {
        return list;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getReason_id() {
        return reason_id;
    }

    public void setReason_id(int reason_id) {
        this.reason_id = reason_id;
    }
}
