/*
 * Shows the user's certification result after fetching it from the server, and sends the user on
 * to the personal or group certification screens. onCreate starts the request. Its success or
 * error listener sets type (and, on success, mIsGroup) and calls setView, which fills the text,
 * image and buttons and only then attaches the click listeners. onClick branches on type and
 * mIsGroup. A rejected group certification with stored images first goes through downloadPhoto,
 * whose worker thread reports back to handler before the group screen opens. Taps on go_personal
 * run through userOpreation, which uses the static opHandler and the runnable built in onCreate.
 */
package com.jalrelix.android.fragment.my.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.Image.ImageInfoBean;
import com.jalrelix.android.bean.Image.ImageItem;
import com.jalrelix.android.bean.pull.Authentication;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.util.Bimp;
import com.jalrelix.android.util.BitmapCache;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.UploadPicUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.AuthenticationEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

/**
 * 认证结果展示
 */
public class AuthenticationStatusActivity extends MyBaseActivity implements
		OnClickListener {
	/**
	 * Certification status from the last response, or from the SaveUtil cache on error. onClick
	 * and onBackPressed read it, and it stays 0 until a listener sets it.
	 */
	private int type;
	private Button go_home;
	private Button go_personal;
	private ImageView empty_image;
	private TextView empty_text;
	private SaveUtil mSaveUtil;
	private LinearLayout mAuthentication_layout;
	/**
	 * Static, so one handler is shared by every instance. Each instance keeps its own runnable,
	 * created in onCreate, and onDestroy cancels that runnable.
	 */
	private static Handler opHandler = new Handler();
	private Runnable runnable;
	/**
	 * Time of the last go_personal tap counted by userOpreation. It starts at 0, so the first tap
	 * always takes the slow-tap branch.
	 */
	private long firstClickTime;
	/**
	 * Number of quick taps that followed the first tap of a run; userOpreation resets it.
	 */
	private int totalClick;

	private boolean isFinish = false;
	private boolean isWithDraw = false;

	@Override
	protected int setLayoutId() {
		return R.layout.authentication_sucess;
	}

	/**
	 * Read from the intent in setView. Together with the auditing status it hides leftBtn and
	 * makes onBackPressed ignore back.
	 */
	private boolean isHideBack = false;
	private ImageButton mGroupPop;
    private BottomDialog mPopupWindow;
    /**
     * Set only by a successful response. The error path leaves it unchanged, so the
     * group-dependent images and the group pop button follow whatever value it already held.
     */
    private int mIsGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		// Both listeners in updateauthentication dismiss this loading view.
		showDetailLoading();
		updateauthentication();
		// setView runs only after the authentication request answers, so this check reads
		// the isFinish extra from the intent itself.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (getIntent() != null && getIntent().getBooleanExtra("isFinish", false)) {
					MyActivityManager.getMyActivityManager().finishLastActivity(
							AuthenticationActivity.class);
					MyActivityManager.getMyActivityManager().finishLastActivity(
                            AuthenticationGroupActivity.class);
					MyActivityManager.getMyActivityManager().finishLastActivity(
							MobileChangeActivity.class);
				}
			}
		}, 800);

		// Opens personal certification. userOpreation posts it 500 ms after a slow tap and cancels
		// it when a quick tap follows; onDestroy also cancels it.
		runnable = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(AuthenticationStatusActivity.this,
						AuthenticationActivity.class);
				startActivity(AuthenticationStatusActivity.this, intent);
			}
		};
	}

	private void findView() {
		mSaveUtil = SaveUtil.getIntance();
		go_home = (Button) findViewById(R.id.go_home);
		go_personal = (Button) findViewById(R.id.go_personal);
		empty_text = (TextView) findViewById(R.id.empty_text);
		empty_image = (ImageView) findViewById(R.id.empty_image);
		mAuthentication_layout = (LinearLayout) findViewById(R.id.authentication_layout);
		mGroupPop = (ImageButton) findViewById(R.id.moreBtn);
		middleText.setText(getString(R.string.authentication_name));
	}

	private void setView(int type) {
		
		// Absent extras default to false, so without them the auditing case shows the plain text
		// and keeps the back button.
		if (getIntent() != null) {
			isFinish = getIntent().getBooleanExtra("isFinish", false);
			isWithDraw = getIntent().getBooleanExtra("iswithdraw", false);
			isHideBack = getIntent().getBooleanExtra("isHideBack", false);
		}

		leftBtn.setVisibility(View.VISIBLE);
		
		// The button offering group certification appears only for personal accounts whose status
		// is not the uncertified one.
		if (mIsGroup == ConstantString.IS_PERSONAL && type != ConstantString.CERT_STATUS_NOT_AUTHENTICATION) {
		    //未认证不显示
		    mGroupPop.setVisibility(View.VISIBLE);
		}
		
		switch (type) {
		case ConstantString.CERT_STATUS_AUDITING:
			// 审核中
			if (isWithDraw) {
				empty_text.setText(R.string.certificates_withdraw);
			} else {
				empty_text.setText(R.string.certificates_AUDITING);
			}
			// With isHideBack the user can leave only through go_home, which onClick turns into
			// finish() for this status; onBackPressed also ignores back.
			if (isHideBack) {
				go_home.setVisibility(View.VISIBLE);
				go_home.setText(R.string.authentication_commit);
				leftBtn.setVisibility(View.GONE);
			} else {
				go_home.setVisibility(View.GONE);
				leftBtn.setVisibility(View.VISIBLE);
			}
            if (mIsGroup == ConstantString.IS_PERSONAL) {
                empty_image.setImageResource(R.mipmap.img_review);
            }
            if (mIsGroup == ConstantString.IS_GROUP) {
                empty_image.setImageResource(R.mipmap.img_group_review);
            }
			break;
		case ConstantString.CERT_STATUS_NOT_PASS:
			// 认证不通过
			if (SaveUtil.getIntance().getmAuthentiaction() != null) {
				empty_text.setText(getString(R.string.certificates_NOT_PASS)
						+ SaveUtil.getIntance().getmAuthentiaction().getRemark());
			}
			if (mIsGroup == ConstantString.IS_PERSONAL) {
	            empty_image.setImageResource(R.mipmap.img_nopassed);
	        }
	        if (mIsGroup == ConstantString.IS_GROUP) {
	            empty_image.setImageResource(R.mipmap.img_group_nopassed);
	        }
			// Here go_home means applying again; onClick routes it by mIsGroup.
			go_home.setVisibility(View.VISIBLE);
			go_home.setText(R.string.re_authentication);
			break;
		case ConstantString.CERT_STATUS_NOT_AUTHENTICATION:
			// 未认证
			if (isWithDraw) {
				empty_text.setText(R.string.certificates_withdraw);
			} else {
				empty_text.setText(R.string.certificates_NOT_AUTHENTICATION);
			}
			empty_image.setImageResource(R.mipmap.img_unauthorized);
			go_home.setVisibility(View.GONE);
			go_personal.setText(R.string.authentication_personal);
			go_personal.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// Listeners are attached only here, once the status is known, so taps made before either
		// listener runs do nothing.
		mAuthentication_layout.setVisibility(View.VISIBLE);
		go_home.setOnClickListener(this);
		mGroupPop.setOnClickListener(this);
		go_personal.setOnClickListener(this);

	}

	private void updateauthentication() {
		VolleyProxy proxy = VolleyProxy.getInstance();
		Response.Listener<Authentication> listener = new Response.Listener<Authentication>() {
			@Override
			public void onResponse(Authentication response) {
				dismissDetailLoading();
				// Stored before setView because the NOT_PASS case and onClick read the response
				// back from SaveUtil.
				mSaveUtil.setmAuthentiaction(response);
				type = response.getCert_status();
				mIsGroup = response.getIs_group();
				setView(type);
				// Only the success path posts the status to AuthenticationEvent subscribers; the
				// error path posts nothing.
				EventBus.getDefault().post(new AuthenticationEvent(SaveUtil.getIntance().getmAuthentiaction().getCert_status()));
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError it) {
				dismissDetailLoading();
				// Falls back to the cached authentication when an earlier response was
				// already stored in SaveUtil.
				if (SaveUtil.getIntance().getmAuthentiaction() != null) {
					type = SaveUtil.getIntance().getmAuthentiaction().getCert_status();
				}
				
				setView(type);
			}
		};
		GsonRequest<Authentication> request = new GsonRequest<Authentication>(
				RequestUrl.AUTHENTICATION, Authentication.class, listener,
				errorListener);
		proxy.add(request);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
			case R.id.go_home:
				// Only a rejected certification applies again; for the auditing status the button
				// just closes this screen.
				if (type == ConstantString.CERT_STATUS_NOT_PASS) {
					intent = new Intent();
					if (mIsGroup == ConstantString.IS_PERSONAL) {
	                    intent.setClass(AuthenticationStatusActivity.this, AuthenticationActivity.class);
	                } else if (mIsGroup == ConstantString.IS_GROUP) {
	                    // A group record without stored certificate images opens the group form
	                    // directly. With images, they are downloaded first and handler opens the
	                    // form, so the method returns here.
	                    if (SaveUtil.getIntance().getmAuthentiaction().getCert_thumbs() == null ||
	                            SaveUtil.getIntance().getmAuthentiaction().getCert_thumbs().length == 0) {
	                        intent.setClass(AuthenticationStatusActivity.this, AuthenticationGroupActivity.class);
	                    } else {
	                        downloadPhoto(SaveUtil.getIntance().getmAuthentiaction().getCert_thumbs());
	                        return;
	                    }
	                }
					startActivity(this, intent);
				}
				
				if (type == ConstantString.CERT_STATUS_AUDITING) {
					finish();
				}
				break;
			case R.id.go_personal:
				userOpreation();
				break;
			case R.id.moreBtn:
			    showWindow();
			    break;
			// These ids belong to the bottom dialog built in showWindow, whose two buttons route
			// their clicks here.
			case R.id.cancel_text:
			    dismissWindow();
			    break;
			case R.id.ok_text:
			    dismissWindow();
			    startActivity(this, new Intent(this, AuthenticationGroupActivity.class));
                finish();
			default:
				break;
		}
	}

	/**
	 * A tap more than 500 ms after the previous one posts runnable (personal certification) for
	 * 500 ms later and resets the count. A tap within 500 ms cancels that runnable and adds one to
	 * the count. Taps at 0, 200, 400, 600, 800 and 1000 ms give counts 1 to 5 after the first, so
	 * the sixth tap opens group certification. Stopping after two to five quick taps opens
	 * nothing, because the runnable was already cancelled.
	 */
	private void userOpreation() {
		long secondClickTime = System.currentTimeMillis();

		if (secondClickTime - firstClickTime < 500) {
			firstClickTime = secondClickTime;
			opHandler.removeCallbacks(runnable);
			// 500毫秒内连续点击，累计5次进入团体认证
			totalClick++;
			
			if (totalClick == 5) {
				Intent intent = new Intent();
				intent.setClass(AuthenticationStatusActivity.this,
						AuthenticationGroupActivity.class);
				startActivity(this, intent);
				totalClick = 0;
			}

		} else {
			firstClickTime = System.currentTimeMillis();
			opHandler.postDelayed(runnable, 500);
			totalClick = 0;
		}
	}
	
	/**
     * 下载认证图片
     */
    public void downloadPhoto(final String[] strings) {
        // The loading dialog stays up until handler receives the thread's message.
        showLoadingCannotBack(getString(R.string.load_ing));

        final Message msg = Message.obtain();

        new Thread(new Runnable() {
            public void run() {
                Bitmap aHeadBitmap;
                // The static list is emptied first, so it ends up holding only this run's images.
                Bimp.tempSelectBitmapUpdate.clear();
                for (int i = 0; i < strings.length; i++) {
                    aHeadBitmap = UploadPicUtil.getHttpBitmap(strings[i]);
                    L.e("download getBitmap i = " + i);
                    if (aHeadBitmap != null) {
                        ImageItem takePhoto = new ImageItem();
                        ImageInfoBean pic = new ImageInfoBean();
                        takePhoto.setBitmap(aHeadBitmap);
                        // The index i is passed with the bitmap. A null path means the image was
                        // not saved, and it is skipped like a failed download, so the list can be
                        // shorter than strings or empty; the message is sent either way.
                        String mPath = BitmapCache.saveBitmap(aHeadBitmap, i);
                        if (mPath == null) {
                            continue;
                        }
                        takePhoto.setImagePath(mPath);
                        // The id comes from the saved path's hashCode, so equal paths give equal
                        // ids.
                        takePhoto.setImageId("" + mPath.hashCode());
                        Bimp.tempSelectBitmapUpdate.add(takePhoto);
                    }
                    
                }

                L.e("download success");
                msg.what = 1;

                // Copied to a local so the null check and the send use the same reference. After
                // onDestroy sets handler to null, the result is dropped.
                Handler uiHandler = handler;
                if (uiHandler != null) {
                    uiHandler.sendMessage(msg);
                }
            } // run
        }).start();
    }

    /**
     * Receives the download thread's message; what 1 means the loop finished. It then opens the
     * group form and closes this screen.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                dismissLoading();
                 Intent intent = new Intent(AuthenticationStatusActivity.this,
                 AuthenticationGroupActivity.class);
                 startActivity(AuthenticationStatusActivity.this, intent);
                 finish();
            }
        }
    };

	@Override
	public void onBackPressed() {
		// Matches setView, which hides leftBtn in this case, so the user leaves only through
		// go_home.
		if (type == ConstantString.CERT_STATUS_AUDITING && isHideBack) {
			return;
		}
		super.onBackPressed();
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
	protected void onDestroy() {
		super.onDestroy();
		// opHandler is static and outlives this activity, so a pending runnable is removed here to
		// stop it opening a screen after destroy.
		opHandler.removeCallbacks(runnable);
		handler = null;
	}
	
	public void showWindow() {
        // The dialog is built once and reused. Its ok and cancel views send their clicks to
        // onClick.
        if (mPopupWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popwindow = inflater.inflate(R.layout.pop_delproject_dialog, null);
            TextView hintText = (TextView) popwindow.findViewById(R.id.takephoto_Btn);
            hintText.setText(getString(R.string.authentication_group_pop_content));
            TextView btn1 = (TextView) popwindow.findViewById(R.id.ok_text);
            btn1.setText(getString(R.string.authentication_group));
            TextView btn2 = (TextView) popwindow.findViewById(R.id.cancel_text);
            btn2.setOnClickListener(this);
            btn1.setOnClickListener(this);

            mPopupWindow = new BottomDialog(this);
            mPopupWindow.setContentView(popwindow);
        }
        mPopupWindow.show();
    }

    private void dismissWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
