package com.jalrelix.android.bean.pull;

/**
 * 首页banner。type 1: data is a web URL; type 2: data is a project id.
 */
public class HomeBannerBean {
    private String pic;
    private int type;
    private String data;

    public String getPic() {
        return pic;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
