/*
 * Base fragment that builds a shared header bar for subclasses and ties each fragment to its host
 * activity's back handling. onCreateView inflates the header and requires the activity to
 * implement BackHandledInterface. Subclasses add headView to their own root with rootViewPlug, and
 * onStart hands the fragment to the activity through setSelectedFragment. Header clicks arrive in
 * onClick, which runs back navigation and forwards to an optional HeadViewListenner.
 */
package com.jalrelix.android.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.BackHandledInterface;
import com.jalrelix.android.UiUtil.HeadViewListenner;
import com.jalrelix.android.util.L;

public abstract class BaseFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
		FragmentManager.OnBackStackChangedListener {

	public View						baseHead;
	protected ImageButton			leftBtn;
	protected TextView				rightText, leftIconText, middleText, rightNumText;
	protected ImageView				rightNumImage;
	protected ImageButton			rightBtn, opinionBtn;

	protected View					headView;
	private HeadViewListenner		headViewListenner;
	protected BackHandledInterface	mBackHandledInterface;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// The header setters below rely on these views, so they must not be called before this
		// runs. A host lacking BackHandledInterface fails here with ClassCastException.
		initHeadView(inflater, container);
		if (!(getActivity() instanceof BackHandledInterface)) {
			throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
		}
		else {
			this.mBackHandledInterface = (BackHandledInterface) getActivity();
		}
		// The base Fragment implementation returns no view, so subclasses build their own.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * headView was inflated with attachToRoot false, so it has no parent and can be added to one
	 * root, once.
	 */
	public void rootViewPlug( ViewGroup root ) {
		root.addView(headView);
	}

	@Override
	public boolean onTouch( View view, MotionEvent event ) {
		// Consuming every touch on the fragment's root keeps taps from falling through to views
		// beneath it.
		return true;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		view.setOnTouchListener(this);
		super.onViewCreated(view, savedInstanceState);
	}

	//Fragment弹出系统
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, not only the first, so the host is told again whenever the fragment
		// returns.
		mBackHandledInterface.setSelectedFragment(this);
	}

	/*****************************************************************************************************
	 * 头布局初始化
	 *****************************************************************************************************/
	private void initHeadView( LayoutInflater inflater, ViewGroup container ) {
		Log.i("taobozi", "father onCreateView");
		headView = inflater.inflate(R.layout.head_view, container, false);
		leftBtn = (ImageButton) headView.findViewById(R.id.leftBtn);
		// Fragments deriving from BaseNoTabFragment show the back button; others keep it
		// INVISIBLE, which still reserves its space.
		if (this instanceof BaseNoTabFragment) {
			leftBtn.setVisibility(View.VISIBLE);
		}
		else {
			leftBtn.setVisibility(View.INVISIBLE);
		}
		leftIconText = (TextView) headView.findViewById(R.id.left_btn_text);
		rightText = (TextView) headView.findViewById(R.id.rightText);
		rightNumText = (TextView) headView.findViewById(R.id.rightNumText);
		rightNumImage = (ImageView) headView.findViewById(R.id.rightNumImage);

		middleText = (TextView) headView.findViewById(R.id.middle_text);
		rightBtn = (ImageButton) headView.findViewById(R.id.rightBtn);
		opinionBtn = (ImageButton) headView.findViewById(R.id.opinionBtn);

		baseHead = (RelativeLayout) headView.findViewById(R.id.root_head_view);

		// opinionBtn gets no listener here; setMiddleBtnOnClick attaches one.
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		leftIconText.setOnClickListener(this);
	}

	/**
	 * 动态设置标题
	 * @param title
	 */
	public void setTitle( String title ) {
		middleText.setText(title);
	}

	public void setTitle( int resId ) {
		middleText.setText(resId);
	}

	public void hideBackBtn() {
		leftBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置按钮的图表
	 */
	public void setRightBtnRes( int resId ) {
		rightBtn.setBackgroundResource(resId);
	}

	/**
	 * 设置按钮的点击。
	 */
	public void setRightBtnOnClick( View.OnClickListener onClickListener ) {
		// Replaces this fragment as the listener, so onClick's rightBtn case and
		// headViewListenner.righButtonClick no longer fire.
		rightBtn.setOnClickListener(onClickListener);
	}

	// 设置按钮的图表
	public void setMiddleBtnRes( int resId ) {
		opinionBtn.setBackgroundResource(resId);
	}

	// 设置按钮的点击。
	public void setMiddleBtnOnClick( View.OnClickListener onClickListener ) {
		opinionBtn.setOnClickListener(onClickListener);
	}

	// 设置按钮的图表
	public void setLeftBtnRes( int resId ) {
		leftBtn.setBackgroundResource(resId);
	}

	// 设置按钮的点击。
	public void setLeftBtnOnClick( View.OnClickListener onClickListener ) {
		// Replacing the listener also drops the back navigation done in onClick.
		leftBtn.setOnClickListener(onClickListener);
	}

	public void setOnHeadViewListenner( HeadViewListenner headViewListenner ) {
		this.headViewListenner = headViewListenner;
	}

	@Override
	public void onClick( View view ) {
		switch (view.getId()) {
		// The icon and the text back buttons act alike: the activity handles back first, then the
		// optional listener is told.
		case R.id.leftBtn:
			getActivity().onBackPressed();
			if (headViewListenner != null)
				headViewListenner.leftButtonClick();
			break;
		case R.id.left_btn_text:
			getActivity().onBackPressed();
			if (headViewListenner != null)
				headViewListenner.leftButtonClick();
			break;
		case R.id.rightBtn:
			if (headViewListenner != null)
				headViewListenner.righButtonClick();
			break;
		case R.id.opinionBtn:
			if (headViewListenner != null)
				headViewListenner.middleButtonClick();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackStackChanged() {
		L.i("back stack changed....." + getFragmentManager().getBackStackEntryCount());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 设置右侧文字按钮是否可用
	 * @param enable
	 */
	public void setRightTextEnable( boolean enable ) {
		// Enabled text is drawn white, disabled text in comm_gray_text.
		if (enable) {
			rightText.setEnabled(enable);
			rightText.setTextColor(getResources().getColor(R.color.white));
		}
		else {
			rightText.setEnabled(enable);
			rightText.setTextColor(getResources().getColor(R.color.comm_gray_text));
		}
	}
}
