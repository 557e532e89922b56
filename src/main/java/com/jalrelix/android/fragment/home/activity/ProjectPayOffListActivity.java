/*
 * Lists the payoffs of the project named by the "project_id" extra, loading them from
 * PROJECT_PAYOFF into dataList, which the adapter displays. A pull-to-refresh resets currentPage
 * to 1 and replaces the list when the answer arrives. Load-more requests the next page until
 * totalPage, which assumes 10 rows per page. The isRefreshing flag keeps refresh and load-more
 * from overlapping. Tapping a row opens the detail screen for a result, and result code 100
 * reloads the list.
 */
package com.jalrelix.android.fragment.home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.ProjectPayOffAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.ProjectPayOff;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectPayOffListActivity extends MyBaseActivity implements View.OnClickListener,XListView.IXListViewListener {

	/**
	 * The same list object is handed to the adapter, so it is changed only in place, with a
	 * notifyDataSetChanged after each change.
	 */
	List<ProjectPayOff> dataList = new ArrayList<ProjectPayOff>();

	private XListView mPayOffListView;
	private ProjectPayOffAdapter mPayOffAdapter;
	private ProjectPayOff mPayOff;
	/**
	 * currentPage is the last page requested; totalPage is recalculated from each response's
	 * total.
	 */
	private int currentPage = 1, totalPage = 1;

	/**
	 * Set when a refresh starts and cleared when its answer arrives, which is also when the old
	 * rows are removed, so the previous rows stay visible until then.
	 */
	private boolean isRefreshing = false; // 正在刷新状态
    
	private VolleyProxy volleyProxy;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initView();
		updateData();
	}
	
	private void updateData() {
	    // initView has already run, so the list view is set and the first load goes through
	    // startAutoRefresh; the direct getData branch is reached only if it is missing.
	    if (mPayOffListView != null) {
            mPayOffListView.startAutoRefresh(true);
        } else {
            Map<String, String> params = new HashMap<String, String>();
		    getData(params);
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void initView() {
		middleText.setText(R.string.return_payoff);
		
		mPayOffListView = (XListView) findViewById(R.id.listView);
		mPayOffListView.setXListViewListener(this);
		mPayOffListView.setPullRefreshEnable(true);
		mPayOffListView.setPullLoadEnable(false);
		
		mPayOffAdapter = new ProjectPayOffAdapter(ProjectPayOffListActivity.this,dataList);
		mPayOffListView.setAdapter(mPayOffAdapter);
		
		mPayOffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The row id is used as the index into dataList, so the adapter's ids must match
				// list positions.
				bundle.putSerializable("projectpayoff",dataList.get((int) id));
				startActivityForResul(ProjectPayOffListActivity.this,
						ProjectPayOffDetailActivity.class, bundle,1);
			}
			
		});
	}

	private void getData(final Map<String, String> params){
		 volleyProxy = VolleyProxy.getInstance();
		 Response.Listener<ProjectPayOff> successListener = new Response.Listener<ProjectPayOff>() {
	            @Override
	            public void onResponse(ProjectPayOff response) {
	                if (response == null) {
	                	return;
	                }
	                
	                // Ceiling of total/10: a total of 25 gives 2 remainder 5, so 3 pages; a total
	                // of 20 gives exactly 2.
	                totalPage = response.getTotal()%10 == 0 ? response.getTotal()/10: response.getTotal()/10+1;
	                
	                mPayOff = response;
	                // The old rows are cleared only when this response belongs to a refresh;
	                // load-more responses are appended.
	                if(dataList!= null && isRefreshing){
	                	dataList.clear();
	                	isRefreshing = false;
	                }
	               
	                dataList.addAll(response.getList());
	                
	                // Load-more stays enabled while rows remain; for example, a total of 25 with
	                // 10 rows loaded keeps it on, and 25 of 25 turns it off.
	                if ((mPayOff.getTotal()) > dataList.size()) {
                        mPayOffListView.setPullLoadEnable(true);
                    } else {
                        mPayOffListView.setPullLoadEnable(false);
                    }
	                stopXListView();
	                mPayOffAdapter.notifyDataSetChanged();
	            }
	        };
	        Response.ErrorListener errorListener = new Response.ErrorListener() {
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                stopXListView();
	                String page = params.get("page");
	                // A failed page request rolls currentPage back, so the next load-more asks for
	                // the same page again; for example, a failed page "3" sets it back to 2.
	                if (page != null && page.equals(currentPage + "")) {
	                    currentPage--;
	                }
	                // A failed refresh empties the list instead of keeping the stale rows.
	                if(dataList!= null && isRefreshing){
	                	dataList.clear();
	                	isRefreshing = false;
	                	mPayOffAdapter.notifyDataSetChanged();
	                }
	            }
	        };
	        
	        // The project id is added to every request; the first page carries no "page"
	        // parameter.
	        params.put("project_id", getIntent().getStringExtra("project_id"));
	        
	        GsonRequest<ProjectPayOff> request = new GsonRequest<ProjectPayOff>(
	                Request.Method.POST, params, RequestUrl.PROJECT_PAYOFF, null, ProjectPayOff.class,
	                successListener, errorListener);
	        volleyProxy.add(request);
	}
	
	 public void onRefresh() {
	        // A refresh already in flight makes new pull requests no-ops.
	        if (isRefreshing) {
	            return;
	        }
	        currentPage = 1;
	        isRefreshing = true;

	        Map<String, String> params = new HashMap<String, String>();
	        getData(params);
	    }

	    public void onLoadMore() {
	        if (isRefreshing) {
	            mPayOffListView.stopLoadMore();
	            return;
	        }
	        Map<String, String> params = new HashMap<String, String>();
	        // With no response yet, the first page is requested again instead of advancing the
	        // page count.
	        if (mPayOff == null) {
	            getData(params);
	        } else {
	            currentPage++;
	            if (currentPage <= totalPage) {
	            	isRefreshing = false;
	                params.put("page", currentPage + "");
	                getData(params);
	            } else {
	                // Past the last page, nothing is requested and the footer spinner is simply
	                // stopped.
	                stopXListView();
	            }
	        }
	    }
	    
	    /**
	     * 关闭加载更多组件状态
	     */
	    private void stopXListView() {
	    	// Both indicators are stopped, so one call ends either kind of load.
	    	mPayOffListView.stopRefresh();
	    	mPayOffListView.stopLoadMore();
	    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 from the detail screen repeats onRefresh's steps, clearing the rows when
		// the reload answers.
		if(requestCode == 1 && resultCode == 100) {
			if (isRefreshing) {
	            return;
	        }
	        currentPage = 1;
	        isRefreshing = true;

	        Map<String, String> params = new HashMap<String, String>();
	        getData(params);
		}
	}

	@Override
	protected int setLayoutId() {
		return R.layout.activity_payoff_list;
	}
	
	@Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

}
