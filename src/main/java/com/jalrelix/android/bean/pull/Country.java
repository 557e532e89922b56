/*
 * A read-only, Serializable pair of country name and dial code, with getters only.
 */
package com.jalrelix.android.bean.pull;

import java.io.Serializable;

/**
 * 国家/地区与电话区号，no is the dial code, e.g. "86".
 */
public class Country implements Serializable {
    private String name;
    private String no;

    public String getName() {
        return name;
    }

    public String getNo() {
        return no;
    }
}
