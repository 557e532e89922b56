/*
 * Read-only wrapper whose only field is the list of PayOff rewards.
 */
package com.jalrelix.android.bean.pull;

import java.util.List;

/**
 * 项目的回报列表。
 */
public class PayoffList {
    private List<PayOff> list;

    public List<PayOff> getList() {
        return list;
    }
}
