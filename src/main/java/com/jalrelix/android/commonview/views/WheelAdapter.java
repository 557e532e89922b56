package com.jalrelix.android.commonview.views;

/**
 * WheelView的数据适配接口
 *
 */
public interface WheelAdapter
{

    /**
     * 返回数据量
     * 
     * @return the items count
     */
    public int getItemsCount();

    /**
     * 返回指定位置的数据
     * 
     * @param index the item index
     * @return the item
     */
    public String getItem(int index);

    /**
     * 获取最长的值
     * 
     * @return the maximum length
     */
    public int getMaximumLength();
}
