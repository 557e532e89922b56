/*
 * Dialog styled by R.style.bottom_dialog that the public constructor pins to the bottom of the
 * screen at full width. Back presses are consumed and passed to an optional listener instead of
 * closing the dialog. show and dismiss are skipped once the owning activity is finishing.
 */
package com.jalrelix.android.commonview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalrelix.android.R;

public class BottomDialog extends Dialog {
    private TextView tv;
    private onDialogClickBackListener listener;
    private String content = "";
    Activity mParentActivity;

    public BottomDialog(Context context) {
        super(context, R.style.bottom_dialog);
        // The cast throws ClassCastException when the context is not an Activity.
        mParentActivity = (Activity) context;
        //底部显示，宽度铺满
        Window w = getWindow();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // Clearing the decor view padding lets the MATCH_PARENT width reach both screen edges.
        w.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
    }

    public void setOnDialogClickBackListener(onDialogClickBackListener listener) {
        this.listener = listener;
    }

    /**
     * This constructor sets neither the bottom gravity nor the full width.
     */
    private BottomDialog(Context context, int theme) {
        super(context, theme);
        mParentActivity = (Activity) context;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the dialog stays open unless the listener
        // dismisses it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.startTracking();
            if (listener != null) {
                listener.onDialogClickBack();
            }
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        if (mParentActivity != null && !mParentActivity.isFinishing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if (mParentActivity != null && !mParentActivity.isFinishing()) {
            super.show();
        }
    }

    public interface onDialogClickBackListener {
        public void onDialogClickBack();
    }
}
