/*
 * Builds an alert dialog from the custom_dialog layout in builder style. create must come first:
 * it finds every view, hides the title, message, both buttons and the divider, makes the Dialog
 * and sets the content width. The text and button setters fill views and record flags, and show()
 * hands those flags to setLayout to decide what is visible before showing. Button clicks run the
 * caller's listener and then dismiss.
 */
package com.jalrelix.android.UiUtil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrelix.android.R;

public class CustomDialog {
    public static class Builder{
        private Dialog dialog;
        private Context mContext;
        private Display display;
        private LinearLayout lLayout;
        private TextView titleTv;
        private TextView msgTv;
        private Button leftBtn,rightBtn;
        private TextView line;
        private ImageView headImage;
        /**
         * -1 means no style was set; any other value is a style resource read in setLayout for the
         * message's top margin.
         */
        private int style=-1;
        private View spaceView;

        /**
         * Set by the setters and read only in setLayout, so visibility is settled at show time.
         */
        private boolean showTitle = false;
        private boolean showMsg = false;
        private boolean showLeftBtn = false;
        private boolean showRightBtn = false;

        /**
         * Every other builder method uses the views or the dialog assigned here, so this must be
         * called first; calling it again replaces them all.
         */
        public Builder create(Context context){
            mContext = context;
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();

            View contentView = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
           
            lLayout = (LinearLayout) contentView.findViewById(R.id.llayout);

            titleTv = (TextView) contentView.findViewById(R.id.txt_title);
            titleTv.setVisibility(View.GONE);

            msgTv = (TextView) contentView.findViewById(R.id.txt_msg);
            msgTv.setVisibility(View.GONE);

            leftBtn = (Button) contentView.findViewById(R.id.btn_cancel);
            leftBtn.setVisibility(View.GONE);

            rightBtn = (Button) contentView.findViewById(R.id.btn_ok);
            rightBtn.setVisibility(View.GONE);

            line = (TextView) contentView.findViewById(R.id.line);
            line.setVisibility(View.GONE);

            headImage = (ImageView)contentView.findViewById(R.id.head_image);

            dialog = new Dialog(context, R.style.CustomDialogStyle);
            dialog.setContentView(contentView);

            // Width is 80% of the screen, for example (int)(1080 * 0.8) = 864 px on a 1080 px wide
            // display, while height wraps the content.
            lLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    (int) (display.getWidth() * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT));
            return this;
        }

        public Builder setStyle(int theme){
            this.style=theme;
            return this;
        }

        public Builder setTitle(String title){
            // A null or empty title leaves showTitle false, so the title stays hidden unless the
            // message is missing too.
            if(TextUtils.isEmpty(title)){
                showTitle = false;
            }else{
                showTitle = true;
                titleTv.setText(title);
            }
            return this;
        }

        public Builder setMessage(String msg){
            return setMessage(msg,Gravity.CENTER);
        }
        
        /**
         * The int parameter named Gravity is used as the text gravity; an empty message clears the
         * text but leaves showMsg as an earlier call set it.
         */
        public Builder setMessage(String msg,int Gravity){
            if(TextUtils.isEmpty(msg)){
                msgTv.setText("");
            }else{
                showMsg = true;
                msgTv.setText(msg);
                msgTv.setGravity(Gravity);
            }
            return this;
        }
        
        public Builder setMessage(Spanned msg,int Gravity){
        	// The link movement method makes link spans in the message clickable, and long-click
        	// on the message is switched off below.
        	msgTv.setMovementMethod(LinkMovementMethod.getInstance());
            if(TextUtils.isEmpty(msg)){
                msgTv.setText("");
            }else{
                showMsg = true;
                msgTv.setText(msg);
                msgTv.setGravity(Gravity);
            }
            msgTv.setLongClickable(false);
            return this;
        }

        /**
         * Unlike the text setters, this makes the image visible at once, without waiting for
         * setLayout.
         */
        public Builder setHeadImage(int resId){
            headImage.setVisibility(View.VISIBLE);
            headImage.setImageDrawable(ContextCompat.getDrawable(mContext, resId));
            return this;
        }

        /**
         * true lets both the back key and a touch outside cancel the dialog; false blocks both.
         */
        public Builder setCancelable(boolean cancel){
            if(cancel){
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
            }else{
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
            }
            return this;
        }

        public Builder setLeftButton(String text, final View.OnClickListener listener){
            showLeftBtn = true;
            // A null or empty label falls back to the fixed text written here.
            if(TextUtils.isEmpty(text)){
                leftBtn.setText("取消");
            }else{
                leftBtn.setText(text);
            }
            // The caller's listener runs before the dismiss, so it can still read the dialog's
            // views; with a null listener the click only dismisses.
            leftBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            return this;
        }

        public Builder setRightButton(String text, final View.OnClickListener listener){
            showRightBtn = true;
            if(TextUtils.isEmpty(text)){
                rightBtn.setText("确定");
            }else{
                rightBtn.setText(text);
            }
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
            return this;
        }

        public Builder setType(int type){
            // Passes the type straight to the dialog's window.
            dialog.getWindow().setType(type);
            return this;
        }
        
        /**
         * Runs only from show, after all the setters. With no title and no message, a fixed title
         * text is shown so the dialog is not blank. With no buttons, the left button gets fixed
         * text, the single-button background and a dismiss-only click. A lone button gets the
         * single-button background, and two buttons show both with the divider.
         */
        private void setLayout(){
            if(!showTitle && !showMsg){
                titleTv.setText("提示");
                titleTv.setVisibility(View.VISIBLE);
            }

            if (showTitle) {
                titleTv.setVisibility(View.VISIBLE);
            }

            if (showMsg) {
                msgTv.setVisibility(View.VISIBLE);
            }else{
                msgTv.setVisibility(View.GONE);
            }

            // For example, a dialog built with only setMessage ends up with one left button that
            // simply dismisses.
            if (!showLeftBtn && !showRightBtn) {
                leftBtn.setText("确定");
                leftBtn.setVisibility(View.VISIBLE);
                leftBtn.setBackgroundResource(R.drawable.dialog_single_btn_bg);
                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            if (showLeftBtn && !showRightBtn) {
                leftBtn.setVisibility(View.VISIBLE);
                leftBtn.setBackgroundResource(R.drawable.dialog_single_btn_bg);
            }
            
            if(showRightBtn && !showLeftBtn) {
            	rightBtn.setVisibility(View.VISIBLE);
            	rightBtn.setBackgroundResource(R.drawable.dialog_single_btn_bg);
            }

            if (showLeftBtn && showRightBtn) {
                leftBtn.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            }

            if(style!=-1) {
                // Reads the CustomDialog attributes from the style resource passed to setStyle.
                TypedArray a = mContext.obtainStyledAttributes(style, R.styleable.CustomDialog);
                // first attribute of the style: top margin of the message
                int topMargin = (int) a.getDimension(R.styleable.CustomDialog_msgMarginTop, -1);
                // -1 is the default for a missing attribute, so the margin is only changed when
                // the style defines it, and the other three margins keep their values.
                if (topMargin!=-1){
                    LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams)msgTv.getLayoutParams());
                    params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
                }
                // The TypedArray is recycled once the value has been read.
                a.recycle();
            }
        }

        public Dialog getDialog() {
            return dialog;
        }

        /**
         * Quietly does nothing if create was never called, the context is null, or the context is
         * an Activity that is finishing.
         */
        public void show(){
            if(dialog == null){
                return;
            }
            if(mContext == null){
                return;
            }
            if(mContext instanceof Activity && ((Activity)mContext).isFinishing()){
                return;
            }
            // setLayout runs on every show, so calling show again re-applies the current flags.
            setLayout();
            dialog.show();
        }
    }
}
