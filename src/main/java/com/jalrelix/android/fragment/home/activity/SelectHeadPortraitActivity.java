/*
 * Shows the device's pictures in a grid so the user can pick one as a head portrait. init loads
 * the picture list through AlbumHelper and gives it to the adapter along with
 * Bimp.tempSelectBitmap and the screen width. Tapping a cell closes the screen and returns the
 * chosen path as its result. The cancel text or the back key closes it with no result and a
 * slide-down exit animation.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.adapter.HeadPortraitAlbumGridViewAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.Image.ImageItem;
import com.jalrelix.android.bean.ImageBucket;
import com.jalrelix.android.util.AlbumHelper;
import com.jalrelix.android.util.Bimp;
import com.jalrelix.android.util.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择头像的备选相册界面
 */
public class SelectHeadPortraitActivity extends MyBaseActivity {

    public static List<ImageBucket> contentList;

    public static Bitmap bitmap;

    private HeadPortraitAlbumGridViewAdapter gridImageAdapter;

    private AlbumHelper helper;

    private GridView gridView;

    private ArrayList<ImageItem> dataList;

    private TextView tv;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_select_photo;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        // Of the shared header controls, only the left text (cancel) and the middle title stay
        // visible.
        leftBtn.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);
        opinionBtn.setVisibility(View.INVISIBLE);
        leftIconText.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.INVISIBLE);
        rightNumText.setVisibility(View.INVISIBLE);
        leftIconText.setText(R.string.cancel_text);
        middleText.setText(R.string.photo);
    }

    private void init() {
        helper = AlbumHelper.getHelper();
        helper.init(this);
        // The click handler looks up dataList by grid position, so this must be the same list that
        // is given to the adapter.
        dataList = helper.buildImagesBucketList();

        gridView = (GridView) findViewById(R.id.myGrid);
        ScreenInfo screenInfo = new ScreenInfo(this);
        gridImageAdapter = new HeadPortraitAlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap, screenInfo.getWidth());
        gridView.setAdapter(gridImageAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent();
                // The tapped position indexes dataList directly; the caller reads the path from
                // the choose_path extra under result code 102.
                intent.putExtra("choose_path", dataList.get(arg2).getImagePath());
                setResult(102, intent);
                finish();
            }
        });

        tv = (TextView) findViewById(R.id.myText);
        // While the grid has no items, myText is shown in its place.
        gridView.setEmptyView(tv);
    }

    public void rootViewPlug(ViewGroup root) {
        root.addView(headView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn_text:
                finish();
                // This is called right after finish so the closing screen uses the slide-down
                // animation instead of the default transition.
                overridePendingTransition(0, R.anim.pophidden_out_bottom);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.pophidden_out_bottom);
    }
}
