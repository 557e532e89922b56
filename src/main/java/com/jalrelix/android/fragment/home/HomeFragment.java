/*
 * Shows a pull-to-refresh list of projects loaded page by page from the main-list endpoint,
 * filtered by the current scene, plus a drop-down grid of scenes toggled from the header's left
 * button. Pull-to-refresh, load-more and a scene tap each build a parameter map and call getData,
 * whose Volley callbacks update the page counters, clear the list only when a refresh is pending,
 * and notify the adapter. The isRefreshing and isLoadMoreEnd flags are shared by these paths and
 * the callbacks. A Handler runs delayed refreshes, dialog dismissal and re-arming of the overlay
 * tap, and event-bus events from other screens remove projects or schedule refreshes; registration
 * in onCreate is undone in onDestroy.
 */
package com.jalrelix.android.fragment.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.GroupAdapter;
import com.jalrelix.android.adapter.HomeAdapter;
import com.jalrelix.android.base.BaseActivity;
import com.jalrelix.android.base.BaseFragment;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.bean.pull.MainList;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.bean.pull.Scene;
import com.jalrelix.android.commonview.BottomDialog;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.home.activity.LaunchCrowdfundingActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.NetUtil;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.LoginEvent;
import com.jalrelix.android.util.eventbus.event.ProjectUpdateEvent;
import com.jalrelix.android.util.eventbus.event.UpdateEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment  extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private XListView myListView;
	private VolleyProxy volleyProxy;
	public GridView mTypeGrid;
	private TextView anmation_text;
	private BottomDialog mPopupWindow;
	/**
	 * Key names used in every request map built here.
	 */
	private final String sceneId = "sceneId";
	private final String time = "time";
	private List<Scene> sceneList;
	/**
	 * Only the first onCreateView creates sceneList and starts loading; later view recreations
	 * keep the existing scene and project data.
	 */
	private boolean isFirst = true;
	GroupAdapter myadapter ;
	LinearLayout noNetHeaderLayout;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup rootView = (ViewGroup) inflater.inflate(	R.layout.fragment_home,
				container, false);
		findView(rootView);
		setView();
		rootViewPlug(rootView);
	
		if(isFirst){
			isFirst = false;
			sceneList = new ArrayList<Scene>();
			myListView.startAutoRefresh(false);
			getScene();
		}
		return rootView;
	}
	public void getScene()
	{
	}

	/**
	 * Always refreshes the no-network header, but fetches scenes only when sceneList is null or
	 * empty.
	 */
	public void refreshSceneList() {
		
		updateNoNetHeaderView();
		if(sceneList != null && sceneList.size()>0){
			return;
		}
		getScene();
		L.i("HomeFragment", "----refreshSceneList--getScene-");
	}
	
	@SuppressWarnings("deprecation")
	private void findView(View view) {

		myListView = (XListView) view.findViewById(R.id.listView);
		mTypeGrid = (GridView) view.findViewById(R.id.gridView);
		anmation_text = (TextView)view.findViewById(R.id.anmation_text);
	}
	
	private void setView() {
		volleyProxy = VolleyProxy.getInstance();
		// dataList survives view recreation, so the new adapter shows projects that were already
		// loaded.
		if (dataList == null) {
			dataList = new ArrayList<Project>();
		}
		updateNoNetHeaderView();
		myListView.setPullRefreshEnable(true);     	
		// Load-more stays off until a response reports more than one page.
		myListView.setPullLoadEnable(false);
		myListView.setXListViewListener(this);
		myListView.setOnItemClickListener(this);

		adapter = new HomeAdapter(getActivity(), dataList);
		myListView.setAdapter(adapter);
		
		super.setLeftBtnOnClick(this);
		super.setRightBtnOnClick(this);
		leftBtn.setImageResource(R.mipmap.icon_select);
		leftBtn.setPadding((int)getResources().getDimension(R.dimen.header_margin_left), 0, leftBtn.getPaddingRight(), 0);
		
		leftBtn.setVisibility(View.INVISIBLE);
		opinionBtn.setOnClickListener(this);
		opinionBtn.setVisibility(View.VISIBLE);
		rightBtn.setVisibility(View.VISIBLE);
		
		// On finger up the grid is hidden, and isDismis blocks further hides until message 3
		// resets it 500 ms later; returning true consumes every touch event on this view.
		anmation_text.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				
				case MotionEvent.ACTION_UP:
					if(isDismis)
					{
						isDismis = false;
						hideWindow();
						mHandler.sendEmptyMessageDelayed(3, 500);
					}	
					break;
				}
				
				
				return true;
			}
		});
	}
	
	/**
	 * The list is expected to carry exactly one header of its own, so a count of 2 means the
	 * no-network tip is present; the tip is added when offline with one header and removed when
	 * online with two. Any exception is printed and ignored.
	 */
	@SuppressLint("InflateParams") private void updateNoNetHeaderView(){
		try {
			if(NetUtil.isNetAvailable(getActivity())){
				if(myListView.getHeaderViewsCount() == 2){
					myListView.removeHeaderView(noNetHeaderLayout);
				}
			}else{
				if(myListView.getHeaderViewsCount() ==1){
					noNetHeaderLayout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.home_no_net_header_tip, null);
					myListView.addHeaderView(noNetHeaderLayout);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void updateHomeTitle(){
	// Empty until a scene is picked from the grid.
	middleText.setText(currentSceneString);
	}
	////////////////////////////////////////////////////////////////////////////
	private HomeAdapter adapter;
	private MainList data;  
    List<Project> dataList;
    private int currentPage = 1 ;
	private int totalPage = 1;
	private int currentscene = 0 ;
	private String currentSceneString ="";
	/** 刷新中 **/
	private boolean isRefreshing = false;
	/**
	 * True while no load-more request is waiting for a callback; onLoadMore starts a new page only
	 * when it is set.
	 */
	private boolean isLoadMoreEnd = true;
	public void getData( Map<String, String> map ){
		volleyProxy = VolleyProxy.getInstance();
		
		Response.Listener<MainList> success = new Response.Listener<MainList>(){

			@Override
			public void onResponse(MainList response) {
				int count  = response.getTotal();
				int limit = response.getLimit();
				// Ceiling division: total 25 with limit 10 gives 25 % 10 = 5, so 2 + 1 = 3 pages;
				// total 20 gives exactly 2.
				totalPage = count % limit == 0?count/limit:count/limit+1;
				if(totalPage > 1){
					myListView.setPullLoadEnable(true);
				}
				// Checked after the enable step, so on the last page load-more ends up off, e.g.
				// page 3 of 3.
				if(currentPage>=totalPage){
					myListView.setPullLoadEnable(false);
				}
				
				stopXListView();
				data = response;
				
				// A refresh replaces the list, while a load-more response (isRefreshing false) is
				// appended to it.
				if(dataList != null && isRefreshing){
					dataList.clear();
					isRefreshing = false;
				}
				isLoadMoreEnd = true;
				dataList.addAll(response.getList());
				adapter.notifyDataSetChanged();
			}
			
		};
		
		Response.ErrorListener error = new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				
				stopXListView();
				// A failed load-more rolls the page back so the next attempt asks for the same
				// page again, e.g. 2 fails and becomes 1, and the next onLoadMore asks for 2
				// again.
				if(!isRefreshing && currentPage > 1){
					currentPage--;
				}
				if(dataList != null && isRefreshing){
					isRefreshing = false;
				}
				isLoadMoreEnd = true;
				adapter.notifyDataSetChanged();
				Log.i("HomeFragment", error.toString());
			}
		};
		String url = volleyProxy.formatUrl(RequestUrl.MAIN_LIST,map);
		GsonRequest<MainList> request = new GsonRequest<MainList>(url, MainList.class,
				success, error);
		volleyProxy.add(request);
		
		// Runs right after queuing, so the header reflects connectivity when the request was sent,
		// not when it finishes.
		updateNoNetHeaderView();
	}
	
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onDetach() {
		super.onDetach();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.leftBtn:
			if(mTypeGrid != null && anmation_text != null)
			{
				if(mTypeGrid.getVisibility() == View.VISIBLE)
				{
					hideWindow();
				}
				else
				{
					showWindow();
				}
			}
			break;
		case R.id.rightBtn:
			// Without a login the user is sent to log in with REQUEST_RELEASE_CROWD; the
			// LoginEvent handler below opens the launch screen once that login succeeds.
			if (!SaveUtil.getIntance().isLogin()) {
				((MainActivity) getActivity()).toLogin(MainActivity.REQUEST_RELEASE_CROWD);
			} else {
				Intent intent = new Intent(getActivity(), LaunchCrowdfundingActivity.class);
				MyActivityManager.getMyActivityManager().startActivity(getActivity(), intent);
			}
			// Message 2 dismisses the bottom dialog after 300 ms if it is showing.
			mHandler.sendEmptyMessageDelayed(2, 300);
			break;
		}
	}
	
	private boolean isDismis = true;
	/**
	 * Message 1 forces a refresh, 2 dismisses the bottom dialog and 3 re-arms the overlay tap;
	 * other values are ignored.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				
				// Cleared first because onRefresh returns early while the flag is set.
				isRefreshing = false;  
				onRefresh();
				
				break;
				
			case 2:
				
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
				break;
			case 3:
				isDismis = true;
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 显示下拉框
	 * */
	private void showWindow(){
		if(anmation_text == null || mTypeGrid == null)
		{
			return;
		}
		mTypeGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Rebuilt on each show so the grid reflects the current sceneList.
		myadapter = new GroupAdapter(getActivity(), sceneList);
		mTypeGrid.setAdapter(myadapter);
		mTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				myListView.startAutoRefresh(false);
				if(adapter !=null && adapter.getCount() > 0)
				{
					myListView.setSelection(0);
				}
				// Set so the response replaces the list; getData is called directly because
				// onRefresh would return early with the flag already set.
				isRefreshing = true;
				currentscene = sceneList.get(position).getScene_id();
				currentSceneString = sceneList.get(position).getName();
				final Map<String, String> para = new HashMap<String, String>();
				para.put("type", currentSceneString);
				updateHomeTitle();
				hideWindow();
				currentPage = 1;
				getData(getMap());
			}

		});
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.backage_in);
		anmation_text.setVisibility(View.VISIBLE);
		anmation_text.startAnimation(anim);
		Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.popshow_in_top);
		mTypeGrid.setVisibility(View.VISIBLE);
		mTypeGrid.startAnimation(anim2);
		
		leftBtn.setImageResource(R.mipmap.ico_screening_selected);
	}
	/**
	 * 隐藏下拉
	 * */
	public void hideWindow()
	{
		if(anmation_text == null || mTypeGrid == null)
		{
			return;
		}
		// The hide animation is started before the view is set to GONE.
		Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.popshow_out_top);
		mTypeGrid.startAnimation(anim);
		mTypeGrid.setVisibility(View.GONE);
		Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.backage_out);
		anmation_text.setVisibility(View.GONE);
		anmation_text.startAnimation(anim2);
		
		leftBtn.setImageResource(R.mipmap.icon_select);
	}

	/**
	 * Holds only the scene id, with no page or time key.
	 */
	public Map<String, String> getMap(){
		Map<String, String> map = new HashMap<String,String>();
		map.put(sceneId, currentscene+"");
		return map;
	}
	@Override
	public void onRefresh() {
		// Drops refresh requests while one is pending; either callback clears the flag.
		if(isRefreshing){
			return;
		}
		
		currentPage = 1;
		myListView.setFootHintTextNormal();

		isRefreshing = true;
		
		Map<String, String> map = new HashMap<String,String>();
		map.put(sceneId, currentscene+"");
		getData(map);
		
	} 
	
	@Override
	public void onStop() {
		super.onStop();
	}
	

	@Override
	public void onLoadMore() { 
		
		// No successful response yet, so load-more instead does a replacing load without changing
		// currentPage.
		if(data==null){
			isRefreshing = true;
			getData(getMap());
		}
		
		else if(isLoadMoreEnd){
			// Incremented before the check; past totalPage the list is only stopped, and the
			// counter stays incremented until the next refresh resets it.
			currentPage++;
			if(currentPage<=totalPage){
				isLoadMoreEnd = false;
				
				Map<String, String> map = new HashMap<String,String>();
				map.put(sceneId, currentscene+"");
				
				// For scene 0 with loaded items, the last item's update time is sent as a cursor
				// instead of a page number; other scenes, or an empty list, send the page.
				if(currentscene==0&&dataList.size()>0){
					map.put(time, dataList.get(dataList.size()-1).getUpdatetime()+"");
				}else{
					map.put("page", currentPage+"");
				}
				// Cleared so the success callback appends instead of clearing.
				isRefreshing = false;
				getData(map);
			}else{
				stopXListView();
			}
		}
	}
	private void stopXListView() {
		myListView.stopRefresh();
		myListView.stopLoadMore();
	} 
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
		
		// Position 0 is skipped, and id is used as the index into dataList, so rows with a
		// negative id are ignored.
		if(position>0&&id>=0){
			if(getActivity() instanceof BaseActivity){
				((BaseActivity)getActivity()).fragmentId = R.id.home_framgent;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("id", dataList.get((int)id).getProject_id());
			bundle.putInt("preload", 1);
			// The owner of the project gets the sponsor screen; anyone else gets the supporter
			// screen, which also receives the current scene as source.
			if(SaveUtil.getIntance().isMy(dataList.get((int)id).getUser().getUid())){
				MyActivityManager.getMyActivityManager().startActivity(getActivity(), ProjectDetailSponsorActivity.class, bundle);
			}else{
				bundle.putInt("source", currentscene);
				MyActivityManager.getMyActivityManager().startActivity(getActivity(), ProjectDetailSupporterActivity.class, bundle);
			}
			// Closes any open bottom dialog 300 ms after the detail screen starts.
			mHandler.sendEmptyMessageDelayed(2, 300);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	} 
	
	/**
	 * Type 0 removes the project locally; type 3 schedules a refresh 1.5 s later through message
	 * 1.
	 */
	public void onEventMainThread(UpdateEvent event){
		if(event.getType() == 0){
			removeProject(event.getId());
		}
		if(event.getType() == 3){
			mHandler.sendEmptyMessageDelayed(1, 1500);
		}
	}
	public void onEventMainThread(ProjectUpdateEvent event){
		if(event.getType() == ProjectUpdateEvent.TYPE_SUPPORT){
			mHandler.sendEmptyMessageDelayed(1, 1500);
		}
		// A started project only triggers a refresh on scene 0.
		if(event.getType() == ProjectUpdateEvent.TYPE_START){
			if(currentscene == 0){
				mHandler.sendEmptyMessageDelayed(1, 1500);
			}
		}
	}
	public void onEventMainThread(LoginEvent event ){ 
		// Reacts only to logins started by the right-button path, which used
		// REQUEST_RELEASE_CROWD.
		if(SaveUtil.getIntance().isLogin()&& event.getRequestCode() ==MainActivity.REQUEST_RELEASE_CROWD){
			if(getActivity() instanceof BaseActivity){
				((BaseActivity)getActivity()).fragmentId = R.id.home_framgent;
			}
			 MyActivityManager.getMyActivityManager().startActivity(getActivity(), LaunchCrowdfundingActivity.class);  
		}
	} 
	
	@Override
	public boolean onBackPressed() {
		// Returning false leaves back handling to the caller.
		return false;
	}
	

	 
	/**
	 * Removes only the first project with a matching id; the break is needed because changing
	 * dataList inside a for-each would throw ConcurrentModificationException on the next step.
	 */
	public void removeProject(int projectId){
		for(Project p : dataList){
			if(projectId == p.getProject_id()){
				dataList.remove(p);
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate so the bus no longer calls this fragment after it
		// is destroyed.
		if(EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().unregister(this);
		}
	}
 
}
