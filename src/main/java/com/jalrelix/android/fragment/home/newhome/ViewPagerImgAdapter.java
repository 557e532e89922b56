/*
 * Pager adapter for a looping image banner with dot indicators and timed auto-scroll. Pages come
 * from setBannerList; onPageSelected treats pages 1 to n as the real pages (one per dot) and, when
 * page 0 or n+1 is reached, jumps to page n or 1 after delayedTime while keeping the dots in step.
 * Auto-scroll starts in setIsWheel and runs as a loop: runnable checks how long the pager has been
 * idle, and mHandler either advances one page or just waits another interval, reposting runnable
 * each time. releaseTime, shared by the page listener and the handler, holds auto-scroll back for
 * a while after a user swipe.
 */
package com.jalrelix.android.fragment.home.newhome;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrelix.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 继承PagerAdapter复写getItemPosition方法实现即时刷新Viewpager，
 * 并且重写destroyItem方法负责移除缓存中的数据，用于解决重
 * 新设置adapter显示缓存图片问题 。
 *
 */

public class ViewPagerImgAdapter extends PagerAdapter {
    /**
     * Must be an Activity, because runnable casts it to check isFinishing.
     */
    private Context mContext;
    private List<View> bannerList = new ArrayList<View>();
    private List<ImageView> indicator_imgs = new ArrayList<>();
    /**
     * Delay in ms before the wrap-around jump made in onPageSelected.
     */
    private int delayedTime = 500;
    final int MSG_SET_ITEM = 1;
    /**
     * Auto-scroll interval in ms; runnable also needs the pager idle longer than time - 500, that
     * is 4500 ms.
     */
    int time = 5000;
    final int WHEEL = 2;
    final int WHEEL_WAIT = 3;
    /**
     * Time of the last idle scroll state or auto-advance; at 0 the first check always counts as a
     * long idle period.
     */
    private long releaseTime = 0;
    /**
     * Last selected page, starting on the first real page; WHEEL advances from it.
     */
    private int currentPosition = 1;
    boolean isWheel ;
    ViewPager viewPager;
    public ViewPagerImgAdapter(Context context,ViewPager viewPager){
        this.mContext=context;
        this.viewPager=viewPager;
        viewPager.addOnPageChangeListener(new MyListener());
    }

    /**
     * Views are copied into the adapter's own list, so later changes to the caller's list have no
     * effect; null leaves the banner empty.
     */
    public void setBannerList(List<View> bannerList) {
        this.bannerList.clear();
        if (bannerList != null)
            this.bannerList.addAll(bannerList);
    }

    public void setDelayedTime(int time) {
        this.delayedTime = time;
    }

    @Override
    public int getCount() {
        return bannerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page object that was created, since the list may have been replaced since then.
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The same View is added and returned, so isViewFromObject can match by identity.
        container.addView(bannerList.get(position));
        return bannerList.get(position);
    }

    /**
     * With fewer than two images this returns early, leaving any earlier dots and indicator_imgs
     * as they were.
     */
    public void initIndicator(ViewGroup indicator_layout,int size){
        if(size < 2 )
            return;

        if(indicator_layout!=null)
            indicator_layout.removeAllViews();
        indicator_imgs.clear();
        for (int i = 0; i < size; i++) {
            ImageView img = new ImageView(mContext);

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(
                            (int)mContext.getResources().getDimension(R.dimen.indicator_iamge_size),
                            (int)mContext.getResources().getDimension(R.dimen.indicator_iamge_size)
                    );
            layoutParams.setMargins(3,0,3,0);
            img.setLayoutParams(layoutParams);
            indicator_imgs.add(img);
            // The first dot starts focused to match page 1.
            if (i == 0) {
                indicator_imgs.get(i).setBackgroundResource(R.mipmap.banner_dian_focus);
            } else {
                indicator_imgs.get(i).setBackgroundResource(R.mipmap.banner_dian_blur);
            }
            indicator_layout.addView(indicator_imgs.get(i));
        }

    }

    /**
     * 是否自动滚动，开启且有多张图时开始轮播
     */

    public void setIsWheel(boolean isWheel){
        this.isWheel=isWheel;
        // Starts only with more than one page; turning the flag off removes no callbacks, but
        // runnable then stops rescheduling itself.
        if(isWheel&&bannerList.size()>1){
            mHandler.postDelayed(runnable, time);
        }
    }
    /**
     * 监听左右滑动事件，更新指示器并记录滑动停止的时间
     */
    private class MyListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is SCROLL_STATE_IDLE: a finished swipe restarts the idle clock that runnable
            // checks.
            if (state == 0) {
                releaseTime = System.currentTimeMillis();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Example with 3 dots: selecting page 0 schedules a jump to page 3 and focuses dot 2;
            // selecting page 4 schedules a jump to page 1 and focuses dot 0.
            if (bannerList.size() > 1) {
                currentPosition = position;
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_SET_ITEM;
                if (position < 1) {
                    position = indicator_imgs.size();
                    msg.arg1 = position;
                    mHandler.sendMessageDelayed(msg, delayedTime);
                } else if (position > indicator_imgs.size()) {
                    position = 1;
                    msg.arg1 = position;
                    mHandler.sendMessageDelayed(msg, delayedTime);
                }
            }

            // All dots are reset, then the dot for the possibly remapped page is focused; page 0
            // with a single banner focuses none.
            for (int i = 0; i < indicator_imgs.size(); i++) {
                indicator_imgs.get(i).setBackgroundResource(R.mipmap.banner_dian_blur);
            }

            if (indicator_imgs.size() > 0 && position>0 )
                indicator_imgs.get(position - 1).setBackgroundResource(R.mipmap.banner_dian_focus);
        }
    }

    Handler mHandler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_SET_ITEM:
                    // The wrap-around jump is made without smooth scrolling.
                    viewPager.setCurrentItem(msg.arg1, false);
                    break;

                // Advances one page with animation, restarts the idle clock and schedules the next
                // tick.
                case WHEEL:
                    viewPager.setCurrentItem(currentPosition + 1);
                    releaseTime = System.currentTimeMillis();
                    mHandler.removeCallbacks(runnable);
                    mHandler.postDelayed(runnable, time);
                    break;
                // A user swipe was too recent, so only the next check is scheduled.
                case WHEEL_WAIT :
                    mHandler.removeCallbacks(runnable);
                    mHandler.postDelayed(runnable, time);
                    break;
            }

        }
    };


    final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The loop ends when the activity is finishing or isWheel is false, since nothing
            // reposts runnable then.
            if (mContext != null && !((Activity)mContext).isFinishing() &&  isWheel) {
                // Example: swipe released at 0 and a tick at 3000 ms gives 3000, not above 4500,
                // so WHEEL_WAIT; the next tick at 8000 ms advances.
                if (System.currentTimeMillis() - releaseTime > time - 500) {
                    mHandler.sendEmptyMessage(WHEEL);
                }else {
                    mHandler.sendEmptyMessage(WHEEL_WAIT);
                }
            }
        }
    };
}
