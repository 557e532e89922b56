/*
 * Bean with two private fields, api of type ApiURL and h5 of type H5ApiUrl, read and written
 * through plain getters and setters; both are null until set.
 */
package com.jalrelix.android.bean.pull;

public class Api {
    private ApiURL api;
    private H5ApiUrl h5;

    public ApiURL getApi() {
        return api;
    }

    public void setApi(ApiURL api) {
        this.api = api;
    }

    public H5ApiUrl getH5() {
        return h5;
    }

    public void setH5(H5ApiUrl h5) {
        this.h5 = h5;
    }
}
