/*
 * Shows one project's detail page: a ProjectDetailFragmentHeaderView as the ListView header,
 * followed by the project's payoff rows. The arguments supply the Project, the payoff list and a
 * uid, and the adapter type depends on whether the signed-in user owns the project. refresh asks
 * the server for the payoffs. When some come back, it replaces the rows in place and shows the
 * header's payoff divider. The host must be a ProjectDetailActivity, which receives payoff clicks
 * and is passed to the header.
 */
package com.jalrelix.android.fragment.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.PayOffAdapter;
import com.jalrelix.android.adapter.PayOffBaseAdapter;
import com.jalrelix.android.adapter.PayOffSponsorAdapter;
import com.jalrelix.android.bean.pull.PayOff;
import com.jalrelix.android.bean.pull.PayoffList;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.fragment.home.activity.ProjectDetailActivity;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目详情首页
 *
 */
public class ProjectDetailFragment extends Fragment implements AdapterView.OnItemClickListener {
	
	/**
     * 回报列表
     */
	List<PayOff> dataList;
	
    private boolean isMy = false;
    private int nextId = 0;
    Project project;
    /**
     * 回报列表适配器
     */
    PayOffBaseAdapter adapter;
    /**
     * 头部视图
     */
   ProjectDetailFragmentHeaderView mHeader;
    
    private ListView myListView;

    public int getNextId() {
        return nextId;
    }

    public void setNextId(int nextId) {
        this.nextId = nextId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        findView(view);
        return view;
    }
    
    private void findView(View view) {
        // The arguments must hold a project, since setProject, the adapter choice and refresh all
        // dereference it.
        project = (Project) getArguments().getSerializable("project");
        isMy = SaveUtil.getIntance().isMy(getArguments().getInt("uid"));
        myListView = (ListView) view.findViewById(R.id.listView);
        // A missing payoff argument yields an empty list, so the adapter always gets a non-null
        // list to share with this fragment.
        if(getArguments().<PayOff>getParcelableArrayList("payoff") !=null)
        	dataList = getArguments().getParcelableArrayList("payoff");
        else 
        	dataList = new ArrayList<PayOff>();
        
        view.findViewById(R.id.leftBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        ((TextView) view.findViewById(R.id.middle_text)).setText(R.string.fragment_project_detail);
        
        // Owners get PayOffSponsorAdapter and no item click listener; everyone else gets
        // PayOffAdapter, and their row taps reach onItemClick.
        if(SaveUtil.getIntance().isMy(project.getUid()))
        	adapter = new PayOffSponsorAdapter(getActivity(),dataList);
        else 
        {
        	adapter = new PayOffAdapter(getActivity(), dataList);
        	myListView.setOnItemClickListener(this);
        }
        adapter.setFromDetail(true);
        adapter.setIsClickable(true);
        adapter.setIsInRepayFragment(false);
		mHeader = new ProjectDetailFragmentHeaderView((ProjectDetailActivity)getActivity());
		// The header is added before setAdapter, which older Android releases require for header
		// views.
		myListView.addHeaderView(mHeader);
		myListView.setAdapter(adapter);
		mHeader.setProject(project);
		
    }

    /**
     * 刷新视图，获取回报列表
     */
    public void refresh() {
        // Must only be called after onCreateView, because project is read there.
        Map<String, String> map = new HashMap<String, String>();
        map.put("project_id", "" + project.getProject_id());
        getShow(map);
    }

    private void getShow(Map<String, String> map) {
        Response.Listener<PayoffList> sucessListener = new Response.Listener<PayoffList>() {
            @Override
            public void onResponse(PayoffList response) {
                if (response.getList() != null && response.getList().size() > 0 && isAdded()) {
                	// dataList is the same list the adapter holds, so it is cleared and refilled
                	// in place rather than reassigned. A null or empty list from the server leaves
                	// the old rows shown, and isAdded skips the update once the fragment is
                	// detached.
                	dataList.clear();
                	dataList.addAll(response.getList());
                    adapter.notifyDataSetChanged();
                    mHeader.setPayOffLineVisible(true);
                }
            }
        };
        // Failures are ignored and the current rows stay as they are.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        VolleyProxy proxy = VolleyProxy.getInstance();
        String url = proxy.formatUrl(RequestUrl.PROJECT_DETAIL_PAYOFFS, map);
        GsonRequest<PayoffList> sc = new GsonRequest<PayoffList>(url, PayoffList.class, sucessListener, errorListener);
        proxy.add(sc);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops header audio when the page is left; mHeader is null if the view was never created.
        if(null != mHeader)
            mHeader.stopAudio();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView's header wrapper reports id -1 for the header row, so taps on the header are
		// ignored.
		if(id < 0)
			return;
		// The id is used as an index into dataList, which relies on the adapter's item ids
		// matching row positions.
		PayOff payOff = dataList.get((int) id);
		((ProjectDetailActivity)getActivity()).onPayOffClicked(payOff);
	}
	
	public void updateViewPager(int item){
		// Passes the real image index; the header adds one for its leading copy page.
		mHeader.selectViewPager(item);
	}
}
