/*
 * Shows a project's detail screen to the user who started it: it loads the project over Volley,
 * fills a comment list under a header view, and sets the bottom bar and the owner's popup menus by
 * project status. onCreate either opens the supporter list at once (the toSupport extra) or
 * fetches the project. Each fetch response stores the status fields, rebuilds the list in
 * initListView and then resets the bottom bar. Pull-to-refresh fetches the whole project again,
 * while load-more pages comments by the last comment's id. The class registers with EventBus in
 * onCreate and unregisters in onDestroy, so it receives category changes.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.adapter.ProjectDetailCommentAdapter;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.bean.pull.Comment;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.detail.ProjectDetailSponsorHeaderView;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.ProjectTypeSelectEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProjectDetailSponsorActivity extends ProjectDetailActivity implements XListView.IXListViewListener, View.OnClickListener{

	ProjectDetailCommentAdapter adapter;
	/**
	 * True while no comment page request is in flight; onLoadMore clears it and both getComment
	 * callbacks set it back, so only one page request runs at a time.
	 */
	private boolean isLoaderEnd = true;
	/**
	 * Set by onRefresh and cleared by both getProjectData callbacks, so further pulls during a
	 * fetch are ignored.
	 */
	private boolean isRefreshing = false;
	/**
	 * Recreated on every project load in initListView; replaced, never reused.
	 */
	ProjectDetailSponsorHeaderView mHeader;
	/**
	 * The popup rows below are looked up again each time initPopDetail inflates the owner menu.
	 */
	private LinearLayout share_layout;
	private LinearLayout layout_update;
	private LinearLayout layout_modify;
	private LinearLayout layout_delete;
	private LinearLayout layout_withdraw;
	private LinearLayout layout_add_repay;
	private LinearLayout layout_copy_link;
	private LinearLayout layout_answer;
	private LinearLayout layout_advance_end;
	private LinearLayout layout_support_myself;
	
	/**
	 * Set when the screen was opened only to show supporters; onBackPressed then finishes the
	 * activity instead of popping fragments.
	 */
	private boolean isJustShowSupportList = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Checked first so that a repeated onCreate on the same instance does not register it
		// twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		// Assumed before any data arrives; the fetch response recomputes it from the project's
		// uid.
		isMy = true;
		TextView t = (TextView) findViewById(R.id.middle_text);
		t.setText(R.string.fragment_project_detail);
		findViewById(R.id.leftBtn).setVisibility(View.GONE);
		
		boolean toSupport = getIntent().getBooleanExtra("toSupport", false);
		if (toSupport) {
			isJustShowSupportList = true;
			// The exception declared by toSupporterList is caught and only printed; no project
			// fetch is made on this path.
			try {
				toSupporterList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// When set, the share popup opens once after the first successful load.
			isShare = getIntent().getBooleanExtra("share", false);

			Map<String, String> paramters = new HashMap<String, String>();
			paramters.put(project_id, "" + projectId);
			showDetailLoading();
			getProjectData(paramters);
		}
	}
	
	@Override
	protected int setLayoutId(){
		return super.setLayoutId();
	}
	
	/**
	 * Prefers the comments embedded in the project; if there are none it keeps the current
	 * dataList, or starts an empty one. The old header is removed before a new one is added, so
	 * repeated refreshes do not stack headers. The adapter starts with setUid(true), and
	 * updateCommentListView then sets it to the real isMy.
	 */
	private void initListView(){
		if (null != myProject.getComments()) {
			dataList = myProject.getComments().getList();
		} else if (null == dataList){
			dataList = new ArrayList<>();
		}
		adapter = new ProjectDetailCommentAdapter(this, dataList, myListView);
		if (null != mHeader) {
			myListView.removeHeaderView(mHeader);
		}
		mHeader = new ProjectDetailSponsorHeaderView(this);
		adapter.setUid(true);
		myListView.setAdapter(adapter);
		myListView.setPullRefreshEnable(true);
		// Load-more starts off; updateCommentListView turns it on when a full page came back.
		myListView.setPullLoadEnable(false);
		myListView.setXListViewListener(this);
		myListView.addHeaderView(mHeader);
		updateCommentListView(myProject.getComments());
	}

	@Override
	public void updateProject() {
		// Same request as in onCreate but without the loading indicator; used by onRefresh.
		Map<String, String> paramters = new HashMap<String, String>();
		paramters.put(project_id, "" + projectId);
		getProjectData(paramters);
	}
	
	
	// 网络请求
    public void getProjectData(final Map<String, String> params){
    	// 成功回调
    	Response.Listener<Project> listener = new Response.Listener<Project>() {
			@Override
			public void onResponse(Project mProject) {
				// 解析数据
				dismissDetailLoading();
				// Ownership is decided by comparing the project's uid with the saved user.
				isMy = SaveUtil.getIntance().isMy(mProject.getUid());
				myProject = mProject;
				
				project_status = mProject.getStatus();
				content_status = mProject.getContent_status();
				totalMoney = mProject.getTotal_money();
				targetMoney = mProject.getTarget_money();
				// Must run before mHeader.setProject, because initListView creates mHeader; on the
				// first load mHeader is still null before this call.
				initListView();
				mHeader.setProject(mProject);
				updateFootViewStatus();
				
				// The bottom bar is shown on the main screen or on the detail fragment and hidden
				// on any other fragment.
				if(isInMainFragment){
					bottom_layout.setVisibility(View.VISIBLE);
					bottom_layout_line.setVisibility(View.VISIBLE);
				}else{
					if(nowFragmentType==TYPE_DETAIL){
						bottom_layout.setVisibility(View.VISIBLE);
						bottom_layout_line.setVisibility(View.VISIBLE);
					}else{
						bottom_layout.setVisibility(View.GONE);
						bottom_layout_line.setVisibility(View.GONE);
					}
				}
				isRefreshing = false;
				if (isShare) {
					initPopDetail_Share();
					// Cleared so later refreshes do not open the share popup again.
					isShare = false;
				}
			}
		};
    	// 错误回调
    	Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDetailLoading();
				isRefreshing = false;
				// Any failure closes the screen, a failed pull-to-refresh included.
				finish();
			}
		};
		
		VolleyProxy vp = VolleyProxy.getInstance();
		// 格式化请求url
		String url = vp.formatUrl(RequestUrl.PROJECT_DETAIL_VIEW, params);
    	GsonRequest<Project> loginGsonRequest = new GsonRequest<Project>(url, Project.class, listener, errorListener);
    	vp.add(loginGsonRequest);
    }
    
	private void stopXListView() {
		if (null != myListView) {
			myListView.stopRefresh();
			myListView.stopLoadMore();
		}
	}
	
	/**
	 * Adds project_id to the caller's map, so the map passed in is changed. A response appends its
	 * page to dataList rather than replacing it.
	 */
	private void getComment(Map<String, String> paramters) {
    	Response.Listener<Comment> listener = new Response.Listener<Comment>() {
			@Override
			public void onResponse(Comment response) {
				isLoaderEnd = true;
				// 解析数据
				dataList.addAll(response.getList());
				// updateCommentListView decides load-more from this page alone, not from the
				// combined list.
				updateCommentListView(response);
			}
		};
    	// 错误回调
    	Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isLoaderEnd = true;
				stopXListView();
			}
		};
		
		paramters.put("project_id", "" + projectId);
		
		VolleyProxy vp = VolleyProxy.getInstance();
		// 格式化请求url
		String url = vp.formatUrl(RequestUrl.PROJECT_DETAIL_COMMENT, paramters);
		L.e("url===" + url);
		GsonRequest<Comment> loginGsonRequest = new GsonRequest<Comment>(url,
				Comment.class, listener, errorListener);
		vp.add(loginGsonRequest);
	}
	
	@Override
	public void onRefresh() {
		if (isRefreshing) {
			return ;
		}
		isRefreshing = true;
		updateProject();
	}

	@Override
	public void onLoadMore() {
		Map<String, String> paramters = new HashMap<String, String>();
		// With no comments yet, the request carries no id and asks for the first page; otherwise
		// the last comment's user_comment_id is the cursor, e.g. a last id of 57 sends id=57.
		if (dataList.size() <= 0) {
			getComment(paramters);
		} else {
			if (isLoaderEnd) {
				isLoaderEnd = false;
				paramters.put("id", "" + dataList.get(dataList.size() - 1).getUser_comment_id());
				getComment(paramters);
			} else {
				// A page request is still running, so only the footer spinner is stopped.
				stopXListView();
			}
		}
	}
	
	@Override
	public void toNextFragment(int FragmentType){
		super.toNextFragment(FragmentType);
		// Leaving the detail view hides the bottom bar; the list slides out to the left in every
		// case.
		if(FragmentType!=TYPE_DETAIL){
			bottom_layout.setVisibility(View.GONE);
			bottom_layout_line.setVisibility(View.GONE);
		}
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		listviewLayout.startAnimation(animation);
	}
	
	/**
	 * 更新列表
	 * 
	 * @param comment
	 */
	private void updateCommentListView(Comment comment) {
		// A null page returns without touching the list or its load-more state.
		if (null == comment) {
			return ;
		}
		// Load-more stays enabled only when the total exceeds one page and the latest page came back
		// full: with total 20 and limit 20 it is turned off, with total 21 it is turned on.
		if (comment.getTotal() <= comment.getLimit()
				|| comment.getList() == null || comment.getList().size() < comment.getLimit()) {
			myListView.setPullLoadEnable(false);
		} else {
			myListView.setPullLoadEnable(true);
		}
		// Stops both the refresh and load-more spinners whichever one started this update.
		stopXListView();
		// Applies the owner flag from the latest project load to the comment rows.
		adapter.setUid(isMy);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 初始化 我的 pop
	 */
	private void initPopDetail() {
		// Inflates the owner action menu and sends every row's click to this activity's onClick,
		// where each row id has its own case.
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View loginPopView = inflater.inflate(R.layout.pop_detail_sponsor, null);
		share_layout = (LinearLayout) loginPopView.findViewById(R.id.share_layout);
		layout_update = (LinearLayout) loginPopView.findViewById(R.id.layout_update);
		layout_modify = (LinearLayout) loginPopView.findViewById(R.id.layout_modify);
		layout_delete = (LinearLayout) loginPopView.findViewById(R.id.layout_delete);
		layout_withdraw = (LinearLayout) loginPopView.findViewById(R.id.layout_withdraw);
		layout_add_repay = (LinearLayout) loginPopView.findViewById(R.id.layout_add_repay);
		layout_copy_link = (LinearLayout) loginPopView.findViewById(R.id.layout_copy_link);
		layout_answer = (LinearLayout) loginPopView.findViewById(R.id.layout_answer);
		layout_advance_end = (LinearLayout) loginPopView.findViewById(R.id.layout_advance_end);
		layout_support_myself = (LinearLayout) loginPopView.findViewById(R.id.layout_support_myself);
		
		popCancel = (TextView) loginPopView.findViewById(R.id.pop_cancel);

		// Sharing has its own popup, so that row is hidden in this menu.
		share_layout.setVisibility(View.GONE);
		
		popCancel.setOnClickListener(this);
		layout_update.setOnClickListener(this);
		layout_modify.setOnClickListener(this);
		layout_delete.setOnClickListener(this);
		layout_withdraw.setOnClickListener(this);
		layout_add_repay.setOnClickListener(this);
		layout_copy_link.setOnClickListener(this);
		layout_answer.setOnClickListener(this);
		layout_advance_end.setOnClickListener(this);
		layout_support_myself.setOnClickListener(this);
		
		showMyPop(loginPopView);
	}
	
	/**
	 * 初始化分享的pop
	 */
	private void initPopDetail_Share() {
		// Share rows are set up by initShareView; only the cancel button is wired here.
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View loginPopView = inflater.inflate(R.layout.pop_detail_sponsor_share, null);
		
		initShareView(loginPopView);
			
		popCancel = (TextView) loginPopView.findViewById(R.id.pop_cancel);
		popCancel.setOnClickListener(this);
		
		showMyPop(loginPopView);
	}
	
	/**
	 * 进入支持列表
	 * @throws Exception 
	 */
	public void toSupporterList() throws Exception {
		// The fragment type is set before the commit so that later back and bottom-bar logic sees
		// the supporter view. The id comes from the intent, defaulting to 0, and supporters are
		// sorted by repay.
		nowFragmentType = TYPE_SUPPORT;
		FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
		Bundle bun = new Bundle();
		bun.putInt("id", getIntent().getIntExtra("id", 0));
		bun.putInt("sort_type", ConstantString.SUPPORT_SORT_REPAY);
		Fragment supportFragment_ = this.supportFragment;
		supportFragment_.setArguments(bun);
		fragmentTransaction.add(R.id.id_content, supportFragment_);
		fragmentTransaction.show(supportFragment_);
		// Added to the back stack so onBackPressed can pop it.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	@Override
	public void onBackPressed(){
		if(isJustShowSupportList){
			finish();
			return;
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		// When the back stack is empty after the pop, the screen returns to the main state and the
		// bottom bar comes back.
		if(!isInMainFragment){
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
			listviewLayout.startAnimation(animation);
			if(this.getSupportFragmentManager().getBackStackEntryCount()==0){
				isInMainFragment = true;
				bottom_layout.setVisibility(View.VISIBLE);
				bottom_layout_line.setVisibility(View.VISIBLE);
			}
		}
		this.getSupportFragmentManager().popBackStack();
	}
	
	
	
	/**
	 * 按项目状态重设底部栏状态
	 */
	@Override
	public void updateFootViewStatus(){
		// Deletion is checked first and overrides status. Otherwise PROJECT_DOING shows "support",
		// PROJECT_SUCCESS shows the payoff entry when payoff_cnt > 0 or "update progress" when it
		// is 0, and any other status is shown as failed.
		if(myProject.getIs_del() == PROJECT_DEL){		//已删除
			middleButton.setText(R.string.deleted);
			middleButton.setBackgroundResource(R.drawable.button_bg_grey);
			rightImg.setImageResource(R.drawable.ico_doubt_grey_select);
		} else {
			if (project_status == PROJECT_DOING) {
				middleButton.setText(R.string.support_my);
			} else if (project_status == PROJECT_SUCCESS) {
				if(myProject.getPayoff_cnt()>0){
					middleButton.setText(R.string.return_payoff);
				}else{
					middleButton.setText(R.string.update_progress);
				}
			} else {		//失败项目
				rightImg.setImageResource(R.drawable.ico_doubt_grey_select);
				middleButton.setText(R.string.status_fail);
				middleButton.setBackgroundResource(R.drawable.button_bg_grey);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_add_repay:
			//跳转回报设置
			Bundle bundleRepaySetting = new Bundle();
			// At most 30 rewards: with payoff_cnt 30 only a toast appears; with 29 the settings
			// screen opens with payoff_num 29 and request code 1.
			if (myProject.getPayoff_cnt() >= 30) {
				Tools.ToastMessage(this, getString(R.string.repay_num_limit),
						R.mipmap.icon_cancel);
			} else {
				bundleRepaySetting.putInt("payoff_num", myProject.getPayoff_cnt());
				bundleRepaySetting.putBoolean("isProjectDetailAddPayOff", true);// 跳转到详情添加回报
				bundleRepaySetting.putString("project_id",String.valueOf(myProject.getProject_id()));
				startActivityForResul(this,RepaySettingActivity.class, bundleRepaySetting,1);
			}
			dismissMyPop();
			break;
		case R.id.layout_answer:
			Bundle bundle = new Bundle();
			bundle.putString("url", RequestUrl.PUBLISHER_HELPER_H5);
			bundle.putString("title", getString(R.string.fundraising_answer));
			MyActivityManager.getMyActivityManager().startActivity(this, WebViewActivity.class, bundle);
			dismissMyPop();
			break;
		case R.id.layout_copy_link:
			// Copies the project's share url and confirms with a tip dialog.
			ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(myProject.getShare_url());
			CommonTipsDialog.showDialog(mContext,mContext.getString(R.string.copy_sucess), R.mipmap.icon_succeed);
			dismissMyPop();
			break;
		case R.id.layout_delete:
			dismissMyPop();
			Bundle bun = new Bundle();
			bun.putInt("id",myProject.getProject_id());
			startActivity(mContext, DelProjectActivity.class, bun);
			break;
		case R.id.layout_modify:
			// arr gets a copy of the thumbnails; a null or empty list gives an empty array, while
			// downloadPhoto receives the list itself.
			if (null != myProject.getThumbs()) {
				if (myProject.getThumbs().size() > 0) {
					int size = myProject.getThumbs().size();
					arr = myProject.getThumbs().toArray(new String[size]);
				} else {
					arr = new String[0];
				}
			} else {
				arr = new String[0];
			}
			downloadPhoto(myProject.getThumbs());
			dismissMyPop();
			break;
		case R.id.layout_support_myself:
			dismissMyPop();
			// Backing one's own project is only allowed while it is running.
			if(myProject.getStatus()==PROJECT_DOING){
				onsupport();
			}else{
				Tools.ToastMessage(mContext, getString(R.string.payoff_crowd_stop), R.mipmap.icon_cancel);
			}
			break;
		case R.id.layout_update:
			Bundle bundle1 = new Bundle();
			bundle1.putInt("projectId", projectId);
			startActivity(this,UpdateCrowdFundActiviy.class, bundle1);
			dismissMyPop();
			break;
		case R.id.layout_withdraw:
			dismissMyPop();
			// Withdrawal is refused while the project is still running.
			if(myProject.getStatus()==PROJECT_DOING){
				Tools.ToastMessage(mContext, getString(R.string.Withdrawals_now), R.mipmap.icon_cancel);
			}else{
				toWithDraw();
			}
			break;
		case R.id.middle_button:
			// Running projects open the share popup; successful ones go to the repay-sorted
			// supporter list if rewards exist, else to the progress update screen; other statuses
			// do nothing.
			if(project_status==PROJECT_DOING){
				initPopDetail_Share();
			}else if (project_status == PROJECT_SUCCESS) {
				if(myProject.getPayoff_cnt()>0){
					//返回报设定
					toNextFragment(TYPE_SUPPORT, ConstantString.SUPPORT_SORT_REPAY);
					bottom_layout.setVisibility(View.GONE);
					bottom_layout_line.setVisibility(View.GONE);
					Animation animation1= AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
					listviewLayout.startAnimation(animation1);
				}else{
					//更新进度
					Bundle bundle11 = new Bundle();
					bundle11.putInt("projectId", projectId);
					startActivity(this,UpdateCrowdFundActiviy.class, bundle11);
				}
			} 
			break;
		case R.id.right_img:
			// A deleted project shows its delete reason and a failed one the fail reason; any
			// other status opens the owner menu.
			if(myProject.getIs_del() == PROJECT_DEL){		//已删除
				del_reason="";
				// del_reason starts empty and takes the server's delete_desc if present; an empty
				// result falls back to the default text.
				if(myProject.getExtra()!=null && myProject.getExtra().getDelete_desc()!=null){
					del_reason += myProject.getExtra().getDelete_desc();
				}
				if (StringUtils.isEmpty(del_reason)) {
					del_reason = getString(R.string.delete_reason_default);
				}
				showTipDialog(del_reason);
			}else if(project_status==PROJECT_FAIL){
				showTipDialog(getString(R.string.project_fail_reason));
			}else{
				initPopDetail();
			}
			break;
		case R.id.layout_advance_end:
			dismissMyPop();
			if (myProject.getStatus() == PROJECT_DOING) {
				String advanceEndTipStr = "";
				// The warning depends on whether the target is reached: total 800 with target 1000
				// gets the not-achieved text, 1000 with 1000 the achieved one.
				if (myProject.getTotal_money() < myProject.getTarget_money()) {
					advanceEndTipStr = getString(R.string.confirm_end_no_achieve_content);
				} else {
					advanceEndTipStr = getString(R.string.confirm_end_achieve_content);
				}
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
				View advanceEndPopView = inflater.inflate(R.layout.pop_delproject_dialog, null);
				TextView confirmBtn = (TextView) advanceEndPopView.findViewById(R.id.ok_text);
				TextView cancelBtn = (TextView) advanceEndPopView.findViewById(R.id.cancel_text);
				confirmBtn.setText(R.string.confirm_end);
				TextView contentText = (TextView) advanceEndPopView.findViewById(R.id.takephoto_Btn);
				contentText.setText(advanceEndTipStr);
				confirmBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Ends the project with the false flag, then closes the confirm popup.
						finishProject(false);
						dismissMyPop();
					}
				});
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dismissMyPop();
					}
				});
				showMyPop(advanceEndPopView);
			} else {
				Tools.ToastMessage(mContext,getString(R.string.payoff_crowd_stop), R.mipmap.icon_cancel);
			}
			break;
		default:
			// Any other id, such as the shared popup buttons, goes to the parent handler.
			super.onClick(v);
			break;
		}
	}
	
	public void onEventMainThread(ProjectTypeSelectEvent event) {
		// Only events for this project update the header and the cached category id.
		if (event.getProjectId() == projectId) {
			mHeader.setTypeSelectInfo(event.getTypeId(), event.getTypeString());
			myProject.setCategory_id(event.getTypeId());
		}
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
	public void onDestroy() {
		super.onDestroy();
		// Matches the register in onCreate, so the destroyed activity receives no more events.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
