/*
 * Popup window that dims its activity while shown. The two show overrides lower the activity
 * window alpha to 0.5 and add FLAG_DIM_BEHIND. The dismiss listener set in the constructor
 * restores alpha 1.0 and clears that flag.
 */
package com.jalrelix.android.commonview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jalrelix.android.R;

public class MyPopupWindow extends PopupWindow {

    private Activity myContext;
    public MyPopupWindow(Activity context, View contentView,
                         int width, int height) {
        super(contentView, width, height, false);
        myContext = context;
        setAnimationStyle(R.style.MyAnimBottom);
        //设置可获取焦点
        setFocusable(true);
        //设置点击弹出之外的地方弹出消失
        setOutsideTouchable(true);
        // A background drawable is set so that touches outside the window can dismiss it; on older
        // platform versions PopupWindow ignores outside touches without one.
        setBackgroundDrawable(new BitmapDrawable());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Besides restoring alpha, this re-adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, so that
                // flag is set after any dismiss even if it was off before the popup opened.
                WindowManager.LayoutParams params = myContext.getWindow().getAttributes();
                params.alpha = 1.0f;
                myContext.getWindow().setAttributes(params);
                myContext.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                myContext.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        });
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Only this overload and the single-argument showAsDropDown dim the activity; other show
        // overloads are not overridden and leave it undimmed, though dismissing still restores
        // alpha 1.0.
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams params = myContext.getWindow().getAttributes();
        params.alpha = 0.5f;
        myContext.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        myContext.getWindow().setAttributes(params);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        WindowManager.LayoutParams params = myContext.getWindow().getAttributes();
        params.alpha = 0.5f;
        myContext.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        myContext.getWindow().setAttributes(params);
    }
}
