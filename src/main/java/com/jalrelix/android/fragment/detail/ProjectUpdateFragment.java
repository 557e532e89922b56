/*
 * Shows a project's update entries in a pull-to-refresh list inside the project detail screen,
 * fetching them page by page from the server. onCreateView wires up the list and adapter, then
 * reads the project from the arguments. The handler starts the first refresh 300 ms later. refresh
 * and onLoadMore build parameter maps for getData, whose response either replaces dataList or
 * appends to it; the adapter renders that same list object. isRefreshing and isLoaderEnd are
 * shared across these callbacks: one decides replacement, the other keeps load-more requests from
 * overlapping. refresh may also send a notify request through setNotify.
 */
package com.jalrelix.android.fragment.detail;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.ProjectDetailUpdateAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Comment;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.home.activity.ProjectDetailActivity;
import com.jalrelix.android.fragment.home.activity.UpdateCrowdFundActiviy;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for pull-refresh, load-more and clicks on the back button and the
 * release-update text.
 */
public class ProjectUpdateFragment extends Fragment  implements XListView.IXListViewListener,View.OnClickListener {
	private XListView mUpdateListView;
	private View headerView,bottom_layout;
	List<Comment>  dataList;
	private VolleyProxy volleyProxy;
	private boolean isViewCreated=false;
	/**
	 * True while no load-more request is pending; onLoadMore clears it before sending, and both
	 * response paths set it back.
	 */
	private boolean isLoaderEnd=true;
	private ProjectDetailUpdateAdapter adapter;
	/**
	 * Read from the "id" argument and sent as project_id in every request; stays 0 if the argument
	 * is missing.
	 */
	private int projectId=0;
	/**
	 * A request sent while isRefreshing is set has its successful response replace dataList instead of appending to
	 * it. isNeedNotify makes refresh also send the notify request, and it is cleared once that
	 * request ends, whether it succeeds or fails.
	 */
	private boolean isRefreshing=false,isNeedNotify=false;
	private Project mProject;
	private TextView rightText;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_project_detail_update,container, false);
		findView(view);
		initData();
		return view;
	}
		
	public void  findView(View view){
		mUpdateListView = (XListView)view.findViewById(R.id.listView);
		bottom_layout=view.findViewById(R.id.bottom_layout);
		rightText=(TextView)view.findViewById(R.id.rightText);
		// Fields outlive the view, so a recreated view reuses the same list and adapter; the
		// adapter holds this exact list object, which is why getData changes it in place rather
		// than assigning a new one.
		if (dataList == null) {
			dataList = new ArrayList<Comment>();
		}
		if(adapter==null){
			// The cast requires the host activity to be a ProjectDetailActivity.
			adapter=new ProjectDetailUpdateAdapter((ProjectDetailActivity)getActivity(),dataList, mUpdateListView);
		}
		mUpdateListView.setEmptyString(getString(R.string.no_fundraising));//无动态信息
		mUpdateListView.setPullRefreshEnable(true);
		// Load-more stays off until a response reports a total larger than the number of entries
		// held.
		mUpdateListView.setPullLoadEnable(false);
		mUpdateListView.setXListViewListener(this);
		mUpdateListView.setAdapter(adapter);
		mUpdateListView.startAutoRefresh(false);
		view.findViewById(R.id.leftBtn).setOnClickListener(this);
		TextView middle_text=(TextView)view.findViewById(R.id.middle_text);
		middle_text.setText(R.string.detail_update_item_str);
	}
	
	
	
	private void initData(){
		// getArguments() must be non-null and hold a Project under "project", since its uid is
		// read right away.
		projectId=getArguments().getInt("id",0);
		mProject=(Project)getArguments().getSerializable("project");
		// For the project's owner the bottom bar is hidden, and a release-update action is offered
		// unless the project is marked deleted.
		if(SaveUtil.getIntance().isMy(mProject.getUid())) {
			bottom_layout.setVisibility(View.GONE);
			if(mProject.getIs_del()!=ProjectDetailActivity.PROJECT_DEL) {
				rightText.setText(R.string.release_update);
				rightText.setVisibility(View.VISIBLE);
				rightText.setOnClickListener(this);
			}
		}
		else {
			bottom_layout.setVisibility(View.VISIBLE);
		}
		isNeedNotify=getArguments().getBoolean("setNotify");
		volleyProxy=VolleyProxy.getInstance();
		// Must be set before the delayed refresh, because onResponse drops results while it is
		// false.
		isViewCreated = true;
		// The first load goes through the handler after 300 ms instead of calling refresh
		// directly.
		handler.sendEmptyMessageDelayed(1, 300);
	}

	
	
	/**
	 * Only empties the shared list; the adapter is not notified here.
	 */
	public void clearData(){
		if(dataList!=null){
			dataList.clear();
		}
	}
	
	private void getData(Map<String,String> parmMap){
		// Captured when the request is sent, so the response is treated as a refresh or a page by
		// the state at send time, not by whatever isRefreshing holds when it arrives.
		final boolean replaceList=isRefreshing;
		Response.Listener<Comment> mlistener=new Response.Listener<Comment>() {

			@Override
			public void onResponse(Comment mlist) {
				// Drops responses that arrive after the fragment has left its activity, before any
				// view or the adapter is touched.
				if (!isViewCreated || !isAdded())
					return;
				if(dataList!=null&&replaceList){
					dataList.clear();
					isRefreshing=false;
				}
				dataList.addAll(mlist.getList());
				adapter.notifyDataSetChanged();
				// Once the list holds total entries, nothing is left to load. For example, total 8
				// with 8 entries shown disables load-more, and total 25 with 10 shown enables it.
				if (dataList.size() >= mlist.getTotal()) {
					mUpdateListView.setPullLoadEnable(false);
				} else {
					mUpdateListView.setPullLoadEnable(true);
				}
				mUpdateListView.updateEmptyHeaderViewWithImage();
				stopXListView();
				isLoaderEnd=true;
				
			}
		};
		Response.ErrorListener errorListener=new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure dataList keeps its entries; both flags are reset so later refreshes
				// and load-mores can run.
				stopXListView();
				mUpdateListView.updateOnNetworkEmptyHeaderViewWithImage();
				isRefreshing=false;
				isLoaderEnd=true;
			}
		};
		String url=volleyProxy.formatUrl(RequestUrl.PROJECT_DETAIL_UPDATE, parmMap);
		GsonRequest<Comment> mygsonRequest=new GsonRequest<Comment>(url, Comment.class, mlistener, errorListener);
		volleyProxy.add(mygsonRequest);
	}
	
	private void stopXListView(){
		if(mUpdateListView != null){
			// Both animations are stopped because the same callbacks end both refreshes and
			// load-mores.
			mUpdateListView.stopRefresh();		
			mUpdateListView.stopLoadMore();
		}
	}
	
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            // Every message triggers refresh; its what value is not inspected.
            refresh();
		}	
	};
	
	@Override
	public void onRefresh() {
		// Ignores a pull while an earlier refresh is still marked pending; refresh itself does no
		// such check, so the handler-driven first load always goes out.
		if(isRefreshing){return;}
		isRefreshing=true;
		refresh();
	}
	
	public void refresh(){
		isRefreshing=true;
		Map<String,String> parmMap=new HashMap<String, String>();
		parmMap.put("project_id",""+projectId);
		// id 0 asks for the first page; onLoadMore sends the last held update id instead.
		parmMap.put("id","0");
		getData(parmMap);
		// isNeedNotify is cleared only when the notify request ends, so a refresh made before then
		// sends the notify request again.
		if(isNeedNotify) {
			Map<String,String> param = new HashMap<String, String>();
			param.put("type", "2");
			param.put("project_id", ""+projectId);
			setNotify(param);
		}
	}

	@Override
	public void onLoadMore() {
		Map<String,String> parmMap=new HashMap<String, String>();
		parmMap.put("project_id", ""+projectId);
		// Paging is keyed by the last entry: if it has project_update_id 57, the next page is
		// requested with id=57.
		if(dataList!=null&&dataList.size()>0){
			if(isLoaderEnd){
				isRefreshing=false;
				isLoaderEnd=false;
				parmMap.put("id",""+dataList.get(dataList.size()-1).getProject_update_id());
				getData(parmMap);
			}
			else{
				// A page is already pending, so this pull only stops the footer animation.
				stopXListView();
			}		
		}
		else{
			// With nothing loaded, load-more acts as a refresh but sends no id parameter.
			isRefreshing=true;
			getData(parmMap);
		}
	}
	
	public void setNotify(Map<String, String> param) {
		VolleyProxy  volleyProxy = VolleyProxy.getInstance();
		Response.Listener<com.jalrelix.android.bean.pull.Message> lis = new Response.Listener<com.jalrelix.android.bean.pull.Message>() {
			@Override
			public void onResponse(com.jalrelix.android.bean.pull.Message message) {
				isNeedNotify = false;
			}
		};
		
		Response.ErrorListener err = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				isNeedNotify = false;
			}
			
		};
		
		String formatUrl = volleyProxy.formatUrl(RequestUrl.PROJECT_DETAIL_NOTIFY, param);
		GsonRequest<com.jalrelix.android.bean.pull.Message> mygson = new GsonRequest<com.jalrelix.android.bean.pull.Message>(formatUrl, com.jalrelix.android.bean.pull.Message.class, lis, err);
		volleyProxy.add(mygson);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftBtn:
			getActivity().onBackPressed();
			break;
		case R.id.rightText:
			// Opens the update editor for this project, passing the id under the key "projectId".
			Bundle bundle = new Bundle();
			bundle.putInt("projectId", projectId);
			((MyBaseActivity)getActivity()).startActivity(getActivity(), UpdateCrowdFundActiviy.class, bundle);
			break;
		default:
			break;
		}
	}
}
