/*
 * A themed loading dialog that shows a text label, falling back to a string resource when no
 * content was supplied. The back key is consumed and passed to an optional listener instead of
 * closing the dialog. Showing is skipped once the owning activity is finishing. Every constructor
 * casts the context to Activity, so an Activity must be passed.
 */
package com.jalrelix.android.UiUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.util.StringUtils;

public class DialogLoading extends Dialog {

    private TextView tv;

    private String content = "";
    Activity mParentActivity;

    private onDialogClickBackListener listener;

    public interface onDialogClickBackListener {
        void onDialogClickBack();
    }

    public void setOnDialogClickBackListener(onDialogClickBackListener listener) {
        this.listener = listener;
    }

    public DialogLoading(Context context) {
        super(context, R.style.dialog);
        // The cast throws ClassCastException for any context that is not an Activity.
        mParentActivity = (Activity) context;
    }

    private DialogLoading(Context context, int theme) {
        super(context, theme);
        mParentActivity = (Activity) context;
    }

    public DialogLoading(Context context, String content) {
        super(context, R.style.dialog);
        this.content = content;
        mParentActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        tv = (TextView) findViewById(R.id.tv);
        // The label text is chosen once, when the dialog is first created; content empty by
        // StringUtils gets the loading hint resource.
        if(StringUtils.isEmpty(content))
            tv.setText(mParentActivity.getResources().getString(R.string.xlistview_header_hint_loading));
        else
        tv.setText(content);
    }

    /**
     * Once onCreate has set tv, calls are ignored and the shown label does not change.
     */
    public void setContent(String content) {
        // 如果空则说明还未addview，弹出
        if (tv == null)
            this.content = content;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.startTracking();
            if (null != listener) {
                listener.onDialogClickBack();
            }
            // Returning true consumes the back key, so the dialog only closes if the listener
            // dismisses it.
            return true;
        }
        return false;
    }

    @Override
    public void show() {
        // When the activity is null or finishing, show() silently does nothing.
        if (mParentActivity != null && !mParentActivity.isFinishing()) {
            super.show();
        }
    }
}
