package com.jalrelix.android.commonview.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * WheelView的适配器接口
 *
 */
public interface WheelViewAdapter
{

    /**
     * 获取item的数量
     */
    public int getItemsCount( );

    /**
     * 获取指定的view
     * 
     * @param index the item index
     * @param convertView 获取文本用的空View
     * @param parent the parent view.
     * @return the View
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取空的view
     * 
     * @param convertView the old view to reuse if possible
     * @param parent the parent view
     * @return the empty View
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册数据观察者
     * 
     * @param observer the obsrver to register
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销数据观察者
     * 
     * @param observer the obsrver to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
