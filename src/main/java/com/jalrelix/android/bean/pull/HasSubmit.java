package com.jalrelix.android.bean.pull;

/**
 * Parsed from the whole reply, not from its data: data tells whether the user already submitted.
 */
public class HasSubmit {
    private boolean data;
    private String msg;

    public boolean isData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
