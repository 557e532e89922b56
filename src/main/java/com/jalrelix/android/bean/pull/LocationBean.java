/*
 * Read-only pair of province and district strings; either reads null when not filled.
 */
package com.jalrelix.android.bean.pull;

/**
 * 经纬度解析出的地区。
 */
public class LocationBean {
    private String province;
    private String district;

    public String getProvince() {
        return province;
    }

    public String getDistrict() {
        return district;
    }
}
