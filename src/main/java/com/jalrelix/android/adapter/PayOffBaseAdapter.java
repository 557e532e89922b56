/*
 * Declares the four configuration setters that both payoff adapters implement, so callers can hold
 * either adapter through this type.
 */
package com.jalrelix.android.adapter;

import android.widget.BaseAdapter;

public abstract class PayOffBaseAdapter extends BaseAdapter {
    public abstract void setIsInRepayFragment(boolean isInRepayFragment);
    public abstract void setIsClickable(boolean isClickable);
    public abstract void setFromDetail(boolean isFromDetail);
    public abstract void setCurrentItem(int currentItem);
}
