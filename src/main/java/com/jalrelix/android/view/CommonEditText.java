/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it has focus
 * and holds text, and empties the field when that icon is tapped. Focus changes and a TextWatcher
 * both call setClearDrawableStatus, sharing isHasFocus so that text edits only toggle the icon
 * while the field is focused. A back-key release seen before the input method clears focus and
 * notifies an optional KeyboardDismissListener.
 */
package com.jalrelix.android.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalrelix.android.R;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.Tools;

public class CommonEditText extends EditText implements View.OnFocusChangeListener {

	private Drawable mClearDrawable;
	private Drawable mInitialClearDrawable;
	private Rect rBounds;
	private boolean isHasFocus;
	private Context mContext;

	public CommonEditText(Context context) {
		super(context);
		this.mContext = context;
		initEditText();
	}

	public CommonEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initEditText();
	}

	public CommonEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initEditText();
	}

	private void initEditText() {
		// 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
		mClearDrawable = getCompoundDrawables()[2];
		// setCompoundDrawables draws with the drawable's existing bounds, so the default icon gets
		// its intrinsic size here before it is ever shown.
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.mipmap.dm_edit_delete);
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
					mClearDrawable.getIntrinsicHeight());
		}
		// Kept so onAttachedToWindow can restore mClearDrawable after onDetachedFromWindow has set
		// it to null.
		mInitialClearDrawable = mClearDrawable;
		setClearDrawableStatus(false);
		// The view listens to its own focus; another call to setOnFocusChangeListener would
		// replace it, and isHasFocus would stop updating.
		setOnFocusChangeListener(this);
		// 设置EditText文字变化的监听
		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Without focus the icon stays hidden whatever the text, so setText on an
				// unfocused field leaves it off.
				if (isHasFocus) {
					setClearDrawableStatus(s.length() > 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	public void setListener(KeyboardDismissListener listener) {
		this.listener = listener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		isHasFocus = hasFocus;
		setClearDrawableStatus(hasFocus && getText().length() > 0);
	}

	/**
	 * 设置右侧清除图标是否显示
	 */
	public void setClearDrawableStatus(boolean flag) {
		Drawable draw = null;
		if (flag)
			draw = mClearDrawable;
		// Only the right slot (index 2) changes; the left, top and bottom drawables are read back
		// and kept as they are.
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], draw, getCompoundDrawables()[3]);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mClearDrawable == null) {
			mClearDrawable = mInitialClearDrawable;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mClearDrawable = null;
		rBounds = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		L.e("@@@@@@--------action = " + event.getAction());
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				Tools.openInput(mContext, CommonEditText.this);
			}
			// The right slot is non-null only while the icon is shown, so a hidden icon can't be
			// tapped. The hit zone lies between the text's right edge and the inner padding edge:
			// with width 300, total right padding 60 and right padding 10, an x strictly between
			// 240 and 290 clears the text.
			if (mClearDrawable != null
					&& getCompoundDrawables()[2] != null) {
				// 判断触摸点是否在水平范围内
				boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight()))
						&& (event.getX() < ((getWidth() - getPaddingRight())));
				if (isInnerWidth) {
					this.setText("");
					// Handing super a CANCEL instead of an UP keeps the tap from being handled as
					// a normal release on the text; emptying the text also hides the icon through
					// the TextWatcher.
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Runs before the input method sees the key, on a BACK release while the input method
		// manager is active; the event still goes on to super, so it is not consumed here.
		if (mContext != null && event.getAction() == KeyEvent.ACTION_UP
				&& ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).isActive() 
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Losing focus also hides the clear icon through onFocusChange.
			clearFocus();
			if (listener != null) {
				listener.onBackPressed();
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}
	
	/**
	 * Package-private and null until setListener is called; while it is null, a back release only
	 * clears focus.
	 */
	KeyboardDismissListener listener;
	public interface KeyboardDismissListener {
		void onBackPressed();
	}

}
