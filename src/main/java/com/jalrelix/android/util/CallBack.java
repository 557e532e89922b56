/*
 * Generic callback whose implementers receive any number of untyped values, in an order the caller
 * decides.
 */
package com.jalrelix.android.util;

public interface CallBack {
    public void callBack(Object... values);
}
