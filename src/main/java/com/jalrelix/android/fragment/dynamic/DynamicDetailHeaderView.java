/*
 * Profile header for a user's detail page: it shows the avatar, company or school, location and
 * three counters, plus a follow button for other users. setProject fills the views from a
 * UserSummary and only then attaches click handlers. The counter rows open follower or project
 * lists. The follow button sends a POST through attention and flips both the button and the
 * summary's follow flag on success; unfollowing first passes through a confirmation dialog.
 * Tapping the avatar opens it screen-wide in a dialog, where a long press offers to save the
 * image.
 */
package com.jalrelix.android.fragment.dynamic;

import android.os.Bundle;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CircleImageView;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.UserSummary;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.fragment.home.activity.AttentionActivity;
import com.jalrelix.android.fragment.home.activity.StartProjectActivity;
import com.jalrelix.android.util.ImageDisplayUtil;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.UpdateEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.HashMap;
import java.util.Map;

public class DynamicDetailHeaderView extends LinearLayout implements View.OnClickListener{
	private TextView address_text,company_text,project_count_text,focus_count_text,support_count_text;
	private CircleImageView user_img;
	private Button focusButton;
	private View countView;
	private UserSummary mUserSummary;
	/**
	 * Unfollow confirmation dialog; its ok and cancel clicks come back to onClick through this
	 * view.
	 */
	private BottomDialog myPopupWindow;
	/**
	 * Full-width avatar viewer opened by showImage and closed by a tap on the image.
	 */
	private BottomDialog mshowPopupWindow;
	/**
	 * Save dialog from showSaveWindow, dismissed by saveListener whichever button is pressed.
	 */
	private BottomDialog mySavePopupWindow;
	private MyBaseActivity mContext;
	private ImageLoaderRequest loder;
	private ViewGroup root;
	private LinearLayout focusLayout,supportLayout,projectLayout;

	public DynamicDetailHeaderView(MyBaseActivity context,AttributeSet attrs) {
		super(context,attrs);
		mContext=context;
		initView(mContext);
	}
	
	public DynamicDetailHeaderView(MyBaseActivity context){
		super(context);
		this.mContext=context;
		initView(mContext);
	}
	
	private void initView(MyBaseActivity context){
		mContext=context;
		loder=ImageLoaderRequest.getImageLoaderRequest();
		// Inflated with attachToRoot true, so root is this view itself and the layout's children
		// become its children.
		root=(ViewGroup)LayoutInflater.from(context).inflate(R.layout.dynamic_detail_header_item, this,true);
		countView=root.findViewById(R.id.raiseLine);
		address_text=(TextView)root.findViewById(R.id.address_text);
		company_text=(TextView)root.findViewById(R.id.company_text);
		// The three counters are looked up inside the raiseLine container rather than in root.
		project_count_text=(TextView)countView.findViewById(R.id.raiseText);
		focus_count_text=(TextView)countView.findViewById(R.id.careText);
		support_count_text=(TextView)countView.findViewById(R.id.supportText);
		user_img=(CircleImageView)root.findViewById(R.id.user_img);
		focusButton=(Button)root.findViewById(R.id.attention_button);
		focusLayout=(LinearLayout)root.findViewById(R.id.careLayout);
		supportLayout=(LinearLayout)root.findViewById(R.id.supportLayout);
		projectLayout=(LinearLayout)root.findViewById(R.id.raiseLayout);
	}
	
	
	public void setProject(UserSummary userSummary){
		mUserSummary=userSummary;
		// A null summary leaves the views and listeners untouched.
		if(mUserSummary!=null){
			loder.get(user_img, userSummary.getUser().getAvatar());
			// The order is company first, then school, then location. With a company or school
			// set, that name goes into company_text with the location below it. With neither, the
			// location moves into company_text and address_text is emptied.
			if(userSummary.getUser().getCompany()!=null&&!"".equals(userSummary.getUser().getCompany())){
				company_text.setText(userSummary.getUser().getCompany());
				address_text.setText(userSummary.getUser().getProvince()+" "+userSummary.getUser().getCity());
			}else if(userSummary.getUser().getSchool()!=null&&!"".equals(userSummary.getUser().getSchool())){
				company_text.setText(userSummary.getUser().getSchool());
				address_text.setText(userSummary.getUser().getProvince()+" "+userSummary.getUser().getCity());
			}else{
				company_text.setText(userSummary.getUser().getProvince()+" "+userSummary.getUser().getCity());
				address_text.setText("");
			}
			project_count_text.setText(""+userSummary.getMyProjectsCount());//发起的项目
			focus_count_text.setText(""+userSummary.getFocus());//关注我的人
			support_count_text.setText(""+userSummary.getSupportProjectsCount());//支持的项目
			// The follow button is configured only for other users; on the viewer's own profile it
			// keeps its layout visibility.
			if(!SaveUtil.getIntance().isMy(userSummary.getUser().getUid())){
				focusButton.setVisibility(View.VISIBLE);
				if(userSummary.isFollow()){
					focusButton.setBackgroundResource(R.drawable.black_button_bg);
					focusButton.setTextColor(getResources().getColor(R.color.text_middle_color));
					focusButton.setText(getResources().getString(R.string.attentioned));
				}
				else{
					focusButton.setText(getResources().getString(R.string.attention));
					focusButton.setBackgroundResource(R.drawable.red_button_bg1);
					focusButton.setTextColor(getResources().getColor(R.color.login_titlecolor));
				}
			}
			// Listeners are attached only after a non-null summary is set, so onClick always finds
			// mUserSummary assigned.
			focusButton.setOnClickListener(this);
			focusLayout.setOnClickListener(this);
			supportLayout.setOnClickListener(this);
			projectLayout.setOnClickListener(this);
			user_img.setOnClickListener(this);
			
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.attention_button:
			// A followed user is never unfollowed directly from this button: the confirm dialog
			// comes first, and its ok_text case below calls attention.
			if(mUserSummary.isFollow()){
				showWindow();
				return;
			}
			// Login is checked only on the follow path; the unfollow confirmation runs without
			// this check.
			if(!SaveUtil.getIntance().isLogin()){
				mContext.toLogin(MainActivity.REQUEST_ATTENTION);
				return;
			}
			
			attention(mUserSummary.isFollow());
			break;
		case R.id.careLayout:
			Bundle mbundle=new Bundle();
			mbundle.putInt("id", mUserSummary.getUser().getUid());
			mContext.startActivity(mContext, AttentionActivity.class, mbundle);
			break;
		// cancel_text and ok_text belong to the pop_attention dialog from showWindow, which
		// registers this view as their listener.
		case R.id.cancel_text:
			myPopupWindow.dismiss();
			break;
		case R.id.ok_text:
			attention(mUserSummary.isFollow());
			myPopupWindow.dismiss();
			break;
		case R.id.raiseLayout:
			Bundle bundle=new Bundle();
			bundle.putInt("id", mUserSummary.getUser().getUid());
			bundle.putBoolean("project", true);
			mContext.startActivity(mContext, StartProjectActivity.class, bundle);
			break;
		case R.id.supportLayout:
			Bundle bundle2=new Bundle();
			bundle2.putInt("id", mUserSummary.getUser().getUid());
			bundle2.putBoolean("project", false);
			mContext.startActivity(mContext, StartProjectActivity.class, bundle2);
			break;
		case R.id.user_img:
			showImage();
			break;
		default:
			break;
		}
	}
	
	public void showWindow(){
		View contentView = ((LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pop_attention, null);
		TextView ok_text=(TextView)contentView.findViewById(R.id.ok_text);
		TextView cancel_text=(TextView)contentView.findViewById(R.id.cancel_text);
		ok_text.setOnClickListener(this);
		cancel_text.setOnClickListener(this);
		// A new dialog is created on each call and stored in myPopupWindow, which the ok and
		// cancel cases dismiss.
		myPopupWindow=new BottomDialog(mContext);
		myPopupWindow.setContentView(contentView);
		myPopupWindow.show();
	}
	
	/**
	 * isfollow is the current state and the request asks for the opposite: true sends follow=0 and
	 * false sends follow=1.
	 */
	public void  attention(boolean isfollow){
		VolleyProxy volley=VolleyProxy.getInstance();
		Response.Listener<Object>  resListener=new Response.Listener<Object>() {

			@Override
			public void onResponse(Object response) {
				// The branch is chosen by the summary's flag when the response arrives, not by
				// isfollow. Unfollowing posts UpdateEvent 3 and following posts UpdateEvent 2;
				// then the flag and the button style are flipped.
				if(mUserSummary.isFollow()){
					EventBus.getDefault().post(new UpdateEvent(3));
					mUserSummary.setIsFollow(false);
					focusButton.setText(getResources().getString(R.string.attention));
					focusButton.setBackgroundResource(R.drawable.red_button_bg1);
					focusButton.setTextColor(getResources().getColor(R.color.login_titlecolor));
					CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.attention_cancel),
							R.mipmap.icon_succeed);
				}
				else{
					EventBus.getDefault().post(new UpdateEvent(2));
					mUserSummary.setIsFollow(true);
					focusButton.setBackgroundResource(R.drawable.black_button_bg);
					focusButton.setTextColor(getResources().getColor(R.color.text_middle_color));
					focusButton.setText(getResources().getString(R.string.attentioned));
					CommonTipsDialog.showDialog(mContext, mContext.getString(R.string.attention_sucess),
							R.mipmap.icon_succeed);
				}
			}
		};
		Response.ErrorListener errorListener=new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		Map<String,String> parmMap=new HashMap<String, String>();
		parmMap.put("uid",""+mUserSummary.getUser().getUid());
		// 1 follows, 0 unfollows
		if(isfollow){
			parmMap.put("follow", "0");
		}
		else{
			parmMap.put("follow", "1");
		}
		GsonRequest<Object> addGsonRequest=new GsonRequest<Object>(com.android.volley.Request.Method.POST, 
		parmMap, RequestUrl.ATTENTION, Object.class, resListener, errorListener);
		volley.add(addGsonRequest);
	}
	
	private void showImage(){
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The image width is the screen width in pixels, and its height fills the parent.
		int width = dm.widthPixels;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
		View mcontent = ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.activity_show_image, null);
		ImageView showimage = (ImageView) mcontent.findViewById(R.id.showimage);
		showimage.setLayoutParams(params);
		ImageDisplayUtil.getInstance().getthumbsImageNoLoading(mUserSummary.getUser().getAvatar(), showimage);
		showimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mshowPopupWindow.dismiss();
			}
		});
		showimage.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				showSaveWindow(v,mUserSummary.getUser().getAvatar());
				// Returning true consumes the long press, so the click listener does not also
				// close the viewer.
				return true;
			}
			
		});
		mshowPopupWindow = new BottomDialog(mContext);
		mshowPopupWindow.setContentView(mcontent);
		mshowPopupWindow.show();
	}
	
	public void showSaveWindow(View view, String url) {
		// Kept in a field because saveListener, shared by both buttons, reads it when ok is
		// pressed.
		saveUrl = url;
		View contentView = ((LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.pop_attention, null);
		// Reuses the pop_attention layout with its photo button and divider hidden and the ok text
		// relabelled for saving.
		contentView.findViewById(R.id.takephoto_Btn).setVisibility(View.GONE);
		contentView.findViewById(R.id.lineview).setVisibility(View.GONE);
		TextView ok_text = (TextView) contentView.findViewById(R.id.ok_text);
		TextView cancel_text = (TextView) contentView.findViewById(R.id.cancel_text);
		ok_text.setText(mContext.getResources().getString(R.string.save_image));
		// Both buttons use saveListener rather than this view's onClick, so ok here saves instead
		// of unfollowing.
		ok_text.setOnClickListener(saveListener);
		cancel_text.setOnClickListener(saveListener);
		mySavePopupWindow = new BottomDialog(mContext);
		mySavePopupWindow.setContentView(contentView);
		mySavePopupWindow.show();
	}
	
	private String saveUrl;
	View.OnClickListener saveListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The dialog closes on either button; only ok_text saves.
			mySavePopupWindow.dismiss();
			if (view.getId() == R.id.ok_text) {
				saveImage(saveUrl);
			}
		}
	};
	
	private void saveImage(String url){
		try {
			// The file name is Jalrelix plus the current time in milliseconds: a value of 12345
			// gives Jalrelix12345.jpg.
			String path="Jalrelix"+System.currentTimeMillis()+".jpg";
			loder.saveImage(url, path, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
