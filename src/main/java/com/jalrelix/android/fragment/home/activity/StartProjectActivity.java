/*
 * Shows a paged list of projects for the uid passed in the intent, fetching from MY_PROJECT or
 * MY_SUPPORT depending on the "project" extra. Pull-to-refresh sets isRefreshing so that the next
 * response replaces the list. Load-more increments currentPage and requests that page, and the
 * response is appended to the list. Each response's total and limit give totalPage, which decides
 * whether load-more stays enabled. EventBus events either remove a deleted project from the list
 * locally or schedule a refresh 1.5 seconds later through mHandler.
 */
package com.jalrelix.android.fragment.home.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.StartProjectAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.MainList;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.ProjectUpdateEvent;
import com.jalrelix.android.util.eventbus.event.UpdateEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartProjectActivity extends MyBaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * When true, the screen uses the MY_PROJECT endpoint and the "start" empty texts; when false,
     * it uses MY_SUPPORT. The adapter receives the same flag.
     */
    private boolean isProject;
    private XListView myListView;

    VolleyProxy volleyProxy;
    private final String uid = "uid";

    private final String page = "page";
    private MainList data;
    List<Project> dataList;

    /**
     * Pages are counted from 1. Only load-more requests send the "page" key; refresh and the first
     * load leave it out.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    private StartProjectAdapter adapter;
    private int myUid = 0;
    /**
     * Set by onRefresh and cleared by the next success or error response. While it is true,
     * repeated refreshes are ignored and load-more is refused.
     */
    private boolean isRefreshing = false;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_start_project;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check keeps the activity from registering twice with EventBus.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // uid whose projects are listed; it defaults to 0 when the extra is missing.
        myUid = getIntent().getIntExtra("id", 0);
        isProject = getIntent().getBooleanExtra("project", false);
        findView();
        setView();
        if(SaveUtil.getIntance().isMy(myUid)){
            if(isProject){
                //我的发起
                middleText.setText(getString(R.string.my_start));
                myListView.setEmptyString(getString(R.string.start_null));
                myListView.setEmptyImageId(R.mipmap.images_nothingness);
            }else{
                //我的支持
                middleText.setText(getString(R.string.my_support));
                myListView.setEmptyString(getString(R.string.support_null));
                myListView.setEmptyImageId(R.mipmap.images_unsupported);

            }
        }else{
            if(isProject){
                //他的发起
                middleText.setText(getString(R.string.other_start));
                myListView.setEmptyString(getString(R.string.start_null));
                myListView.setEmptyImageId(R.mipmap.images_nothingness);
            }else{
                //他的支持
                middleText.setText(getString(R.string.other_support));
                myListView.setEmptyString(getString(R.string.support_null));
                myListView.setEmptyImageId(R.mipmap.images_unsupported);
            }
        }
        // Runs after findView, so myListView is normally set and the auto-refresh branch is taken.
        updateData();
    }

    private void updateData(){
        if (null != myListView){
            myListView.startAutoRefresh(true);
        }else {
            Map<String,String> map= new HashMap<>();
            map.put(uid,""+myUid);
            getData(map);
        }
    }

    private void findView() {
        myListView = (XListView) findViewById(R.id.listView);
        volleyProxy = VolleyProxy.getInstance();
    }

    private void setView() {
        if (dataList == null)
            dataList = new ArrayList<>();
        // Load-more stays off until a response shows that more than one page exists.
        myListView.setPullLoadEnable(false);
        myListView.setPullRefreshEnable(true);
        myListView.setXListViewListener(this);
        adapter = new StartProjectAdapter(this, dataList, isProject);
        myListView.setAdapter(adapter);
        leftBtn.setVisibility(View.VISIBLE);
    }

    public void getData(Map<String,String> map) {

        Response.Listener<MainList> listener = new Response.Listener<MainList>() {
            @Override
            public void onResponse(MainList response) {
                StartProjectActivity.this.data = response;
                if (null != StartProjectActivity.this.dataList){
                    // The list is cleared only for a refresh response. This keeps a refresh as a
                    // replacement and a load-more as an append.
                    if (isRefreshing) {
                        StartProjectActivity.this.dataList.clear();
                        isRefreshing = false;
                    }
                }

                StartProjectActivity.this.dataList.addAll(response.getList());

                int total = response.getTotal();
                int limit = response.getLimit();

                // Ceiling division. Total 25 with limit 10 gives 3 pages, and total 20 gives 2.
                // The limit must be non-zero.
                totalPage = (total % limit == 0) ? (total / limit) : (total / limit + 1);

                if (totalPage > 1) {
                    myListView.setPullLoadEnable(true);
                }

                // Runs after the enable step, so the last page turns it off again. For example,
                // totalPage 3 with currentPage 3 leaves load-more disabled.
                if (currentPage >= totalPage) {
                    myListView.setPullLoadEnable(false);
                }          //如果数据只有一页

                adapter.notifyDataSetChanged();

                stopXListView();
                myListView.updateEmptyHeaderViewWithImage();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed refresh empties the list. A failed load-more moves currentPage back, so
                // the next pull asks for the same page again.
                if (null != StartProjectActivity.this.dataList){
                    if (isRefreshing) {
                        StartProjectActivity.this.dataList.clear();
                        adapter.notifyDataSetChanged();
                        isRefreshing = false;
                    } else if (currentPage > 1) {
                        currentPage--;
                    }
                }
                stopXListView();
                myListView.updateOnNetworkEmptyHeaderViewWithImage();
            }
        };

        String url;
        if (isProject) {
            url = volleyProxy.formatUrl(RequestUrl.MY_PROJECT, map);
        } else {
            url = volleyProxy.formatUrl(RequestUrl.MY_SUPPORT, map);
        }

        L.e(url);

        GsonRequest<MainList> request = new GsonRequest(url, MainList.class, listener, errorListener);
        volleyProxy.add(request);
    }

    @Override
    public void onRefresh() {
        if (isRefreshing)
            return;
        isRefreshing = true;
        Map<String, String> map = new HashMap<>();
        map.put(uid,""+myUid);
        getData(map);
        // The reset happens after the request is queued, but before its asynchronous response
        // arrives, so later load-more steps start from page 2.
        currentPage = 1;
    }

    @Override
    public void onLoadMore() {
        // Load-more is refused while a refresh is pending, so a page cannot be appended to a list
        // that is about to be cleared.
        if (isRefreshing) {
            myListView.stopLoadMore();
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put(uid,""+myUid);

        if (dataList == null) {
            getData(map);
        } else {
            currentPage++;

            L.i("currentPage=" + currentPage + "   totalPage=" + totalPage);

            // With currentPage 2 and totalPage 2, the increment makes 3, so only the indicators
            // stop. currentPage stays at 3 until a refresh resets it.
            if (currentPage <= totalPage) {
                map.put(page, "" + currentPage);
                getData(map);
            } else {
                stopXListView();
            }
        }
    }

    private void stopXListView() {
        myListView.stopRefresh();
        myListView.stopLoadMore();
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
        // Drops any pending delayed refresh so onRefresh does not run after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    public void removeProject(int project_id){
        // The loop breaks right after remove, so the list is not iterated again after it changes.
        // Only the first project with a matching id is removed.
        for(Project project : dataList){
            if(project_id != project.getProject_id()){
                continue;
            }else{
                dataList.remove(project);
                if(null != adapter){
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
        if(0 == dataList.size()){
            myListView.updateEmptyHeaderViewWithImage();
        }
    }

    /**
     * Type 0 removes the project locally, but only on the started-projects screen. Type 3 triggers
     * a full refresh 1.5 seconds later on either screen.
     */
    public void onEventMainThread(UpdateEvent event){
        /*  1、编辑 0、删除 3 删除项目成功*/
        if((0 == event.getType()) && isProject){
            //更新发起
            removeProject(event.getId());
        }
        if((3 == event.getType())){
            mHandler.sendEmptyMessageDelayed(1, 1500);
        }
    }

    /**
     * dispatchMessage is overridden, so every message triggers onRefresh after the normal
     * dispatch, whatever its what value.
     */
    Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            onRefresh();
        }
    };

    /**
     * Type 2 refreshes for any uid. Type 3 refreshes only when isMy(myUid) holds.
     */
    public void onEventMainThread(ProjectUpdateEvent event){
        /* 2、身份认证成功  3、发起项目成功*/
        if(2 == event.getType() ){
            mHandler.sendEmptyMessageDelayed(1, 1500);
        }
        if((3 == event.getType()) && SaveUtil.getIntance().isMy(myUid)){
            mHandler.sendEmptyMessageDelayed(1, 1500);
        }
    }

}
