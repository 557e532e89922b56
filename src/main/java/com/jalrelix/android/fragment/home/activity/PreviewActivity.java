/*
 * Shows a swipeable full-screen preview of the images listed in one of two static Bimp lists, and
 * lets the user delete the current one. The "type" extra picks the list, and that choice must be
 * made before initView, because initView, the page listener, decodeBitmap and the delete handler
 * all read it. initView builds one PhotoView per entry, attaches the adapter, and then starts one
 * decoding thread per image. Each thread hands its bitmap to the handler, which sets it on its
 * view. A delete edits the shared Bimp lists and Bimp.max, then rebuilds the pager from the
 * shortened view list.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.EventBusBean;
import com.jalrelix.android.util.Bimp;
import com.jalrelix.android.util.ScreenInfo;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.view.PhotoView;
import com.jalrelix.android.view.PhotoViewAttacher;
import com.jalrelix.android.view.ViewPagerFixed;

import java.util.ArrayList;

/**
 * 图片查看
 */
public class PreviewActivity extends MyBaseActivity implements View.OnClickListener {
    private MyPageAdapter adapter;
    private Intent intent;
    private ViewPagerFixed pager;
    /**
     * Index into the chosen Bimp list of the page shown now; the delete handler removes this
     * index.
     */
    private int location = 0;
    private ArrayList<View> listViews = null;
    /**
     * Tracks whether the header is visible; starts true and is flipped on each image tap.
     */
    private boolean isHeadShow = true;
    TextView middleCopyText;
    /**
     * Initial pager page; nothing changes it, so the preview always opens on the first image.
     */
    int item = 0;
    /**
     * Raw pager position from the last onPageSelected; used to recompute location after a delete.
     */
    int mPosition = 0;
    private boolean isFromUpdate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so any read of it inside the base onCreate sees false.
        hasHeadView = false;

        super.onCreate(savedInstanceState);
        middleCopyText = super.middleText;
        // isFromUpdate must be set before initView below, which sizes and fills the pages from the
        // list it selects.
        if (getIntent() != null && "update".equals(getIntent().getStringExtra("type"))) {
            isFromUpdate = true;
        }
        this.initView();
        leftBtn.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);
        opinionBtn.setVisibility(View.INVISIBLE);
        leftIconText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        leftIconText.setText(R.string.back);
        rightText.setText(R.string.preview_del);
        topView.setVisibility(View.GONE);
        // Converts 44dp to pixels, rounded to nearest: density 2.0 gives 88.5, cast to 88; density
        // 1.5 gives 66.5, cast to 66.
        int headHeight = (int) (44 * getResources().getDisplayMetrics().density + 0.5f);// 高度
        ViewGroup.LayoutParams layoutParams = headView.getLayoutParams();
        ViewGroup.LayoutParams layoutParams2 = headView.getLayoutParams();
        layoutParams.height = headHeight;
        headView.setLayoutParams(layoutParams);
        if (isFromUpdate) {
            // The counter starts at "1/N" because the pager opens on page 0.
            super.middleText.setText("1/" + Bimp.tempSelectBitmapUpdate.size());
        } else {
            super.middleText.setText("1/" + Bimp.tempSelectBitmap.size());
        }
        rightText.setOnClickListener(this);
    }

    /**
     * Adapter whose pages are the PhotoView objects themselves, so a page key is its own view.
     */
    class MyPageAdapter extends PagerAdapter {

        private ArrayList<View> listViews;

        private int size;

        public MyPageAdapter(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        public void setListViews(ArrayList<View> listViews) {
            this.listViews = listViews;
            size = listViews == null ? 0 : listViews.size();
        }

        public int getCount() {
            // Reads the list directly rather than the cached size, so after the list shrinks the
            // next notifyDataSetChanged sees the new count.
            return listViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            if (listViews.size() > 0) {
                // Since getCount equals the list size, position already lies in 0..size-1 and the
                // modulo returns it unchanged: with 5 views, position 4 gives 4.
                int realPosition = position % listViews.size();
                // 2、3张图时不移除视图
                if (listViews.size() == 2 || listViews.size() == 3) {

                } else {
                    pager.removeView(listViews.get(realPosition));
                }
            }

        }

        public Object instantiateItem(ViewGroup container, int position) {
            if (listViews.size() > 0) {
                int realPosition = position % listViews.size();
                try {
                    // A view kept attached by destroyItem in the 2- or 3-image case still has a
                    // parent, and addView then throws IllegalStateException. The catch prints it
                    // and returns the already-attached view.
                    container.addView(listViews.get(realPosition));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return listViews.get(realPosition);
            }
            // An empty list yields no page object.
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate all pages,
            // which is how deletes and decoded images reach the screen.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    private void updateHeaderStatus() {
        if (isHeadShow) {
            headView.setVisibility(View.GONE);
            isHeadShow = false;
        } else {
            headView.setVisibility(View.VISIBLE);
            isHeadShow = true;
        }
    }

    /**
     * Builds all page views up front, one per entry in the list chosen by isFromUpdate. Decoding
     * starts only after the adapter and listener are attached.
     */
    public void initView() {
        pager = (ViewPagerFixed) findViewById(R.id.gallery01);
        ScreenInfo screenInfo = new ScreenInfo(PreviewActivity.this);
        listViews = new ArrayList<View>();

        int size;
        if (isFromUpdate) {
            size = Bimp.tempSelectBitmapUpdate.size();
        } else {
            size = Bimp.tempSelectBitmap.size();
        }

        for (int i = 0; i < size; i++) {
            PhotoView img = new PhotoView(this);
            img.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            img.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    //单击图片效果切换
                    updateHeaderStatus();
                }
            });
            listViews.add(img);
        }
        adapter = new MyPageAdapter(listViews);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(pageChangeListener);
        pager.setCurrentItem(item);

        // One thread is started per image after the adapter is attached. Results are delivered
        // through handler together with the page view they belong to.
        for (int i = 0; i < size; i++) {

            decodeBitmap(i);
        }
    }

    // ViewPager滑动监听事件
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int i) {
            // With getCount equal to the list size, location equals i: page i=2 of 5 shows "3/5".
            mPosition = i;
            if (isFromUpdate) {
                location = i % Bimp.tempSelectBitmapUpdate.size();
                middleCopyText.setText((location + 1) + "/"
                        + Bimp.tempSelectBitmapUpdate.size());
            } else {
                location = i % Bimp.tempSelectBitmap.size();
                middleCopyText.setText((location + 1) + "/"
                        + Bimp.tempSelectBitmap.size());
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    /**
     * Adds the shared header view into a root supplied by the caller.
     */
    public void rootViewPlug(ViewGroup rootView) {
        rootView.addView(headView);
    }

    /**
     * The handler is created while the activity is being constructed on the main thread, so
     * handleMessage runs there and may touch views. msg.obj holds the target view and its bitmap.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // obj is the two-element array built in decodeBitmap: the target view first, then its
            // bitmap; arg1 is not read here.
            Object[] result = (Object[]) msg.obj;
            Bitmap bitmap = (Bitmap) result[1];
            ((PhotoView) result[0]).setImageBitmap(bitmap);
            ((View) result[0]).invalidate();

            // Each arriving bitmap triggers a full page rebuild through POSITION_NONE.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Captures the view and image path on the calling thread, so each result targets the view that
     * existed when decoding was requested. Decoding runs on a new thread, and the bitmap comes
     * back through the handler.
     */
    private void  decodeBitmap(final int position) {
        final View view = listViews.get(position);
        final String imagePath;
        if (isFromUpdate) {
            imagePath = Bimp.tempSelectBitmapUpdate.get(position).getImagePath();
        } else {
            imagePath = Bimp.tempSelectBitmap.get(position).getImagePath();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = Bimp.decodeBitmapFromPath(imagePath);

                Message message = handler.obtainMessage();
                // The position is sent along but the handler relies on the view in obj.
                message.arg1 = position;
                message.obj = new Object[]{view, bitmap};
                handler.sendMessage(message);
            }
        }).start();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Back: posts the same EventBusBean("1") as a delete, then closes with the center_out
            // exit animation.
            case R.id.left_btn_text: {
                //返回
                EventBus.getDefault().post(new EventBusBean("1"));
                finish();

                overridePendingTransition(0, R.anim.center_out);
                break;
            }
            case R.id.rightText: {
                //删除
                if (isFromUpdate) {
                    if ((Bimp.tempSelectBitmapUpdate != null && listViews != null)) {
                        // Deleting the only remaining image empties the list, resets Bimp.max,
                        // notifies listeners and closes the screen.
                        if (listViews.size() == 1) {
                            Bimp.tempSelectBitmapUpdate.clear();
                            // imageInfoBeans is cleared only when it holds exactly one entry;
                            // otherwise it is left as is.
                            if (Bimp.imageInfoBeans != null && Bimp.imageInfoBeans.size() == 1) {

                                Bimp.imageInfoBeans.clear();

                            }
                            Bimp.max = 0;
                            //发送更新操作
                            EventBus.getDefault().post(new EventBusBean("1"));
                            finish();
                            overridePendingTransition(0, R.anim.pophidden_out_bottom);
                        } else {
                            // Removes the same index from imageInfoBeans, so both lists are taken
                            // to be aligned by position.
                            Bimp.tempSelectBitmapUpdate.remove(location);
                            if (Bimp.imageInfoBeans != null && Bimp.imageInfoBeans.size() > 0) {
                                Bimp.imageInfoBeans.remove(location);

                            }
                            Bimp.max--;
                            // Detaching every page first lets instantiateItem re-add the remaining
                            // views without parent conflicts.
                            pager.removeAllViews();
                            listViews.remove(location);
                            // Location is re-derived from the last selected pager position: with 4
                            // images on page 3, after the delete it is 3 % 3 = 0 and the title
                            // reads "1/3". On page 1 it stays 1 and reads "2/3".
                            location = mPosition % Bimp.tempSelectBitmapUpdate.size();
                            adapter.setListViews(listViews);
                            adapter.notifyDataSetChanged();
                            middleText.setText((location + 1) + "/"
                                    + Bimp.tempSelectBitmapUpdate.size());
                        }
                    }

                } else {

                    if ((Bimp.tempSelectBitmap != null && listViews != null)) {
                        // Set for every delete in this path, including the last image.
                        LaunchCrowdfundingActivity.isModified = true;
                        if (listViews.size() == 1) {
                            Bimp.tempSelectBitmap.clear();
                            if (Bimp.imageInfoBeans != null && Bimp.imageInfoBeans.size() == 1) {

                                Bimp.imageInfoBeans.clear();

                            }
                            Bimp.max = 0;
                            //发送更新操作
                            EventBus.getDefault().post(new EventBusBean("1"));
                            finish();
                            overridePendingTransition(0, R.anim.pophidden_out_bottom);
                        } else if (location < Bimp.tempSelectBitmap.size()) {
                            Bimp.tempSelectBitmap.remove(location);
                            // Unlike the update branch, this one also checks that location is
                            // within imageInfoBeans before removing.
                            if (Bimp.imageInfoBeans != null && Bimp.imageInfoBeans.size() > 0 && location < Bimp.imageInfoBeans.size()) {
                                Bimp.imageInfoBeans.remove(location);

                            }
                            Bimp.max--;
                            pager.removeAllViews();
                            listViews.remove(location);
                            location = mPosition % Bimp.tempSelectBitmap.size();
                            adapter.setListViews(listViews);
                            adapter.notifyDataSetChanged();
                            middleText.setText((location + 1) + "/"
                                    + Bimp.tempSelectBitmap.size());
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_preview;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        // System back finishes without posting the EventBus update that the back button sends.
        super.onBackPressed();
        overridePendingTransition(0, R.anim.center_out);
    }

}
