/*
 * Shows a pull-to-refresh feed of Dynamic records in an XListView, loaded through VolleyProxy. A
 * refresh or load-more gesture builds a request map and calls getData. The callbacks of getData
 * append results to allList, which the adapter renders, and stop the list's loading indicators.
 * isRefresh and isLoaderEnd track requests in flight so that overlapping gestures are ignored, and
 * isMore decides whether another page is offered. Login events published on EventBus restart the
 * feed from the top; the fragment registers when its view is created and unregisters in onDestroy.
 */
package com.jalrelix.android.fragment.dynamic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.DynamicAdapter;
import com.jalrelix.android.base.BaseFragment;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.bean.pull.Dynamic;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.LoginEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    private XListView myListView;
    private DynamicAdapter adapter;
    /**
     * Kept as an instance field, so the automatic first load in onCreateView runs once per
     * fragment instance even if its view is rebuilt.
     */
    private boolean isFirst = true;
    /**
     * Backing list shared with the adapter; it is changed in place so the adapter sees the new
     * rows after notifyDataSetChanged.
     */
    private List<Dynamic> allList = new ArrayList<>();
    List<Dynamic> dataList;
    /**
     * Set from the size of the last response: false when that page came back empty, which stops
     * further load-more requests.
     */
    private boolean isMore = true;

    final int support_project = 1;
    final int new_project = 2;
    final int modify_project = 3;
    final int update_project = 4;
    final int project_sucess = 5;
    final int project_fail = 6;

    public DynamicFragment() {
    }

    /**
     * True when no load-more request is pending; onLoadMore clears it before sending and both
     * callbacks set it back.
     */
    private boolean isLoaderEnd = true;
    /**
     * True while a refresh is pending; the success callback then clears allList before appending,
     * so refreshed data replaces the old rows.
     */
    private boolean isRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_dynamic, container, false);
        // onCreateView can run again for the same instance, so the registration check avoids
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        findView(rootView);
        setView();
        rootViewPlug(rootView);
        if (isFirst) {
            isFirst = false;
            update();
        }
        return rootView;
    }

    public void update() {
        if (null != myListView) {
            myListView.setSelection(0);
            // Scrolls to the top and asks the list to start its automatic refresh; this runs on
            // the first view creation and after a login.
            myListView.startAutoRefresh(true);
        }
    }

    private void findView(View view) {
        myListView = (XListView) view.findViewById(R.id.listView);
    }

    private void setView() {
        adapter = new DynamicAdapter(getActivity(), allList);
        myListView.setAdapter(adapter);
        super.setLeftBtnOnClick(this);
        super.setRightBtnOnClick(this);
        middleText.setText(getString(R.string.dynamic));
        leftBtn.setVisibility(View.GONE);
        myListView.setXListViewListener(this);
        myListView.setOnItemClickListener(this);
        // Load-more starts disabled and is turned on only once a response returns a non-empty
        // page.
        myListView.setPullLoadEnable(false);
        myListView.setPullRefreshEnable(true);
        myListView.setEmptyString(getString(R.string.dynamic_null));
        myListView.setEmptyImageId(R.mipmap.image_nodynamic);

    }

    //获得我动态
    public void getData(Map<String, String> maps) {
        VolleyProxy volleyProxy = VolleyProxy.getInstance();
        // The listener reads this list, the one handed to GsonRequest, rather than the response
        // object, so the page size is taken from it.
        final List<Dynamic> dataList = new ArrayList<>();
        Response.Listener<Dynamic> listener = new Response.Listener<Dynamic>() {
            @Override
            public void onResponse(Dynamic response) {
                L.e("dataList.size()=" + dataList.size() + " ---isfresh =" + isRefresh);
                try {
                    // An empty page marks the end of the feed, e.g. 0 items turns load-more off,
                    // while any non-empty page turns it back on.
                    if (dataList.size() <= 0) {
                        isMore = false;
                        myListView.setPullLoadEnable(false);
                    } else {
                        isMore = true;
                        myListView.setPullLoadEnable(true);
                    }
                    // Clearing only at this point keeps the old rows visible until the refreshed
                    // page arrives.
                    if (isRefresh && null != allList) {
                        allList.clear();
                    }
                    stopXListView();
                    allList.addAll(dataList);
                    adapter.notifyDataSetChanged();
                    myListView.setEmptyString(getString(R.string.dynamic_null));
                    myListView.updateEmptyHeaderViewWithImage();
                    // Both flags are reset so that the next refresh or load-more can send a
                    // request.
                    isRefresh = false;
                    isLoaderEnd = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure nothing is appended; the indicators stop, the flags are reset and the
                // list shows its network-empty state.
                stopXListView();
                isRefresh = false;
                myListView.updateOnNetworkEmptyHeaderViewWithImage();
                L.i("test", error.toString());
                isLoaderEnd = true;
            }
        };
        String url = volleyProxy.formatUrl(RequestUrl.DYNAMIC, maps);
        GsonRequest request = new GsonRequest(url, dataList, Dynamic.class, listener, errorListener);
        volleyProxy.add(request);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // A refresh is ignored while one is already pending; the request map is empty, so the feed
        // starts from its first page.
        if (isRefresh) return;
        isRefresh = true;
        Map<String, String> maps = new HashMap<>();
        getData(maps);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        Map<String, String> maps = new HashMap<>();
        L.e("allList.size()=" + allList.size() + "  isMore= " + isMore);
        // With no rows yet there is no last id, so a plain first-page request is sent instead.
        if (allList.size() <= 0) {
            getData(maps);
        } else if (isRefresh) {
            // A pending refresh will replace the list anyway, so only the load-more indicator is
            // stopped.
            myListView.stopLoadMore();
        } else if (isMore && isLoaderEnd) {
            isLoaderEnd = false;
            isRefresh = false;
            // Paging is by cursor: the request carries the id of the last row shown, e.g. a last
            // row with id 42 sends id=42.
            maps.put("id", allList.get(allList.size() - 1).getId() + "");
            getData(maps);
        } else {
            // Either no more pages exist or a load is already pending, so only the indicators are
            // stopped.
            stopXListView();
        }
    }

    private void stopXListView() {
        myListView.stopRefresh();
        myListView.stopLoadMore();
    }

    /**
     * 打开项目详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A negative id marks a row that allList does not back, such as the list's footer, and
        // tapping it triggers load-more; otherwise the id is used as the index into allList.
        if (id < 0) {
            onLoadMore();
        } else {
            Dynamic project = allList.get((int) id);
            Bundle bundle = new Bundle();
            // The detail screen receives the project id, not the Dynamic record's own id.
            bundle.putInt("id", project.getProject_id());
            MyActivityManager.getMyActivityManager().startActivity(getActivity(), ProjectDetailSupporterActivity.class, bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 登录后刷新动态
     */
    public void onEventMainThread(LoginEvent event) {
        // Only a successful login restarts the feed.
        if (SaveUtil.getIntance().isLogin()) {
            update();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }


}
