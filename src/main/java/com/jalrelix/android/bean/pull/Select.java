/*
 * Serializable name and number pair for generic pick lists, read-only once filled.
 */
package com.jalrelix.android.bean.pull;

import java.io.Serializable;

/**
 * 通用选择项。
 */
public class Select implements Serializable {
    private String name;
    private int no;

    public String getName() {
        return name;
    }

    public int getNo() {
        return no;
    }
}
