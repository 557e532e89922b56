/*
 * Shows one scene's project list in an XListView, loading it page by page from the MAIN_LIST
 * endpoint through VolleyProxy. Every load goes through getData: onCreateView calls it on the
 * first view creation, onRefresh calls it for page 1 with isRefreshing set so the response clears
 * the list first, and onLoadMore calls it for the next page with isLoadMoreEnd cleared. Both
 * response listeners reset these flags, stop the list header and footer, and end the outer
 * SwipeRefreshLayout spinner. EventBus events schedule a delayed refresh through mHandler, which
 * keeps retrying while a refresh is still running. Tapping a row opens a sponsor or supporter
 * detail screen.
 */
package com.jalrelix.android.fragment.home.newhome;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.HomeAdapter;
import com.jalrelix.android.base.BaseActivity;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.bean.pull.MainList;
import com.jalrelix.android.bean.pull.Project;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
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

public class ListFragment extends Fragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener,ScrollableHelper.ScrollableContainer {

    private VolleyProxy volleyProxy;
    private XListView myListView;
    /**
     * Backing list shared with every HomeAdapter built in setView; it is changed in place
     * (cleared, appended, top items inserted, rows removed) and never reassigned, so the adapter
     * always sees the current rows.
     */
    private List<Project> dataList = new ArrayList<Project>();
    private String emptyText;
    private int emptyImgId;
    private SwipeRefreshLayout mPtrFrame;
    /**
     * Set only by onRefresh and read by stopRefresh. Before the first refresh it is 0, so the
     * elapsed time for the initial load is huge and the spinner stops at once.
     */
    private long startTime;
    private int currentPage=1;    //加载更多的当前页
    private int totalPage=1;      //加载更多的最大页
    /**
     * Last successful response, null until one arrives; onLoadMore treats null as a reason to
     * reload page 1, and its id goes with later page requests and supporter launches.
     */
    private MainList data;
    private HomeAdapter adapter;
    /**
     * While true, onRefresh returns early, onLoadMore only stops the footer, and mHandler keeps
     * postponing its refresh.
     */
    private boolean isRefreshing=false;  //是否正在刷新，刷新成功时会先清空List
    private boolean isLoadMoreEnd=true; //上一次加载更多是否已结束
    /**
     * Lets onCreateView request data only on the first view creation; dataList and the page
     * counters live on the fragment and survive later view recreation.
     */
    private boolean isFirst=true;
    /**
     * Sent as sceneId with every request; the value -3 also decides whether start and login events
     * trigger a refresh.
     */
    private int sceneId=1;
    private boolean mPreLoad=false;   //是否加载图片
    public boolean isLoadPic(){return  mPreLoad;}
    /**
     * The flag is stored even before the adapter exists (setView applies it then), and rows are
     * redrawn only when the value actually changes.
     */
    public void setIsLoadPic(boolean isLoadPic){
        if(adapter!=null&&isLoadPic!=mPreLoad){
            adapter.setIsLoadPic(isLoadPic);
            adapter.notifyDataSetChanged();
        }
         mPreLoad=isLoadPic;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime, not just while a view exists; onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_list,container,false);
        findView(view);
        setView();
        // 只在第一次创建视图时请求数据，之后重建视图时沿用已有数据
        if (isFirst) {
            isFirst = false;
            getData(getMap());
            // Load-more stays off until the first response has computed totalPage.
            myListView.setPullLoadEnable(false);
        }else {
            // A recreated XListView takes its load-more state from the kept counters: page 2 of 3
            // enables it, page 3 of 3 disables it.
            if(currentPage>=totalPage){
                myListView.setPullLoadEnable(false);
            } else {
                myListView.setPullLoadEnable(true);
            }
            myListView.updateEmptyHeaderViewWithImage();
        }
        return view;
    }

    private void findView(View view) {
        myListView = (XListView) view.findViewById(R.id.listView);
    }

    private void setView() {
        // Keeps any empty text already set; on the first call it falls back to the no-data message
        // and image.
        if (StringUtils.isEmpty(emptyText)) {
            emptyText = getString(R.string.scene_no_data);
            emptyImgId = R.mipmap.images_nothingness;
        }
        volleyProxy = VolleyProxy.getInstance();
        myListView.setHomeEmpty(true);
        myListView.setXListViewListener(this);
        myListView.setOnItemClickListener(this);
        updateListViewEmptyText();

        // A new adapter over the same dataList is built each time the view is created, so rows
        // loaded earlier show immediately.
        adapter = new HomeAdapter(getActivity(), dataList);
        adapter.setIsLoadPic(mPreLoad);
        myListView.setAdapter(adapter);
    }

    public void setSeceneId(int sceneId){this.sceneId=sceneId;}

    /**
     * Optional outer refresh spinner; while unset, stopRefresh does nothing.
     */
    public void setmPtrFrame(SwipeRefreshLayout swipeRefreshLayout) {
        this.mPtrFrame = swipeRefreshLayout;
    }
    //网络请求数据
    public void getData(Map<String, String> map) {
        // The caller's map is sent as the query; the listeners below decide between clearing and
        // appending from isRefreshing, not from the map.
        volleyProxy = VolleyProxy.getInstance();
        Response.Listener<MainList> listener = new Response.Listener<MainList>() {

            @Override
            public void onResponse(MainList o) {
                //防止Fragment未绑定时执行此方法，否则可能会出现空指针的异常
                if (!isAdded())
                    return;

                int total = o.getTotal();
                int page = o.getLimit();
                // Page count is total divided by limit, rounded up: total 25 with limit 10 gives
                // 25 / 10 + 1 = 3, while total 20 gives exactly 2.
                totalPage = total % page == 0 ? total / page : total / page + 1;
                if (totalPage > 1) {
                    myListView.setPullLoadEnable(true);
                }
                // Overrides the enable above when the current page is already the last, as with a
                // single page or the final load-more page.
                if(currentPage>=totalPage){
                    myListView.setPullLoadEnable(false);
                }
                stopXListView();
                stopRefresh();
                data = o;

                // A refresh clears the old rows only after the new page arrives, so a failed
                // refresh leaves the previous list on screen.
                if (dataList != null && isRefreshing) {
                    dataList.clear();
                    isRefreshing = false;
                }

                isLoadMoreEnd = true;

                // Load-more pages are appended after the rows already shown.
                dataList.addAll(o.getList());

                // Top items in a response are flagged and inserted at index 0 in their response
                // order, ahead of every list row.
                if(o.getTop()!=null&&o.getTop().size()>0){
                    for(Project top:o.getTop()){
                        top.setIstop(true);
                    }
                    dataList.addAll(0,o.getTop());

                }

                adapter.notifyDataSetChanged();
                // A success resets the empty view to the no-data message, replacing the
                // network-error state the error listener may have set.
                emptyText = getString(R.string.scene_no_data);
                emptyImgId = R.mipmap.images_nothingness;
                updateListViewEmptyText();
                myListView.updateEmptyHeaderViewWithImage();
            }
        };



        //网络请求失败
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded())
                    return;
                stopXListView();
                stopRefresh();

                // Undoes the increment from onLoadMore when that page request failed, so the next
                // pull asks for the same page: going from page 2 to 3 fails, and currentPage
                // returns to 2.
                if (!isLoadMoreEnd && !isRefreshing && currentPage > 1) {
                    currentPage--;
                }
                if (dataList != null) {
                    if (isRefreshing) {
                        isRefreshing = false;
                    }
                }
                isLoadMoreEnd = true;
                // Only the empty view switches to its network-error form; dataList is kept as it
                // was.
                myListView.updateOnNetworkEmptyHeaderViewWithImage();
                updateListViewEmptyText();
                adapter.notifyDataSetChanged();
            }
        };

        String url = volleyProxy.formatUrl(RequestUrl.MAIN_LIST, map);
        GsonRequest<MainList> req = new GsonRequest(url, MainList.class, listener, errorListener);
        volleyProxy.add(req);
    }

    private void updateListViewEmptyText() {
        myListView.setEmptyString(emptyText);
        myListView.setEmptyImageId(emptyImgId);
    }

    private void stopXListView() {
        myListView.stopRefresh();
        myListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {

        // Ignored while a refresh is in flight; mHandler clears the flag itself before calling
        // here.
        if (isRefreshing)
            return;

        if (!isAdded()) {
            return;
        }
        startTime = System.currentTimeMillis();
        // Restarts paging; the request built by getMap carries only sceneId, with no page
        // parameter.
        currentPage = 1;
        myListView.setSelection(0);
        myListView.setFootHintTextNormal();
        // Set before the request so the response clears dataList and onLoadMore backs off until it
        // arrives.
        isRefreshing = true;
        getData(getMap());

    }

    private void stopRefresh() {
        if (mPtrFrame != null) {
            final long stopTime = System.currentTimeMillis();
            // 防止刷新时间过短，看起来像没有刷新，自定义600ms的最小显示时长
            long wishTime = 600L;
            long overTime = stopTime - startTime;

            // Example: a response 200 ms after onRefresh posts the stop 400 ms later; one taking
            // 900 ms stops at once.
            if (overTime < wishTime) {
                mPtrFrame.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mPtrFrame.setRefreshing(false);
                    }
                }, wishTime - overTime);
            } else {
                mPtrFrame.setRefreshing(false);
            }
        }
    }

    @Override
    public void onLoadMore() {

        // Nothing loaded yet, so load-more falls back to a first-page request handled like a
        // refresh.
        if (data == null) {
            isRefreshing = true;
            getData(getMap());
            return;
        }
        if (isRefreshing) {
            stopXListView();
            return;
        }
        // Only one load-more at a time: a pull while a page is pending does nothing at all.
        if (isLoadMoreEnd) {
            currentPage++;
            // Past the last page only the footer is stopped.
            if (currentPage <= totalPage) {
                isLoadMoreEnd = false;
                Map<String, String> map = new HashMap<>();
                map.put("sceneId", "" + sceneId);
                map.put("page", "" + currentPage);
                // Page requests carry the last response id along with sceneId and the page number.
                map.put("id", "" + data.getId());
                getData(map);
            } else {
                stopXListView();
            }
        }
    }

    public Map<String, String> getMap() {
        Map<String, String> map = new HashMap<>();
        map.put("sceneId", "" + sceneId);
        return map;
    }

    @Override
    public View getScrollableView() {
        return myListView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /*
    type 0：移除对应项目
    type 3：延时刷新列表
     */
    public void onEventMainThread(UpdateEvent event) {
        if (event.getType() == 0) {
            removeProject(event.getId());
        }
        if(event.getType()==3){
            mHandler.sendEmptyMessageDelayed(1, 1500);
        }
    }
    /*
    项目操作后进行的更新
     */
    public void onEventMainThread(ProjectUpdateEvent event) {
        // A support action refreshes every scene after 1.5 s; a start action refreshes only scene
        // -3.
        if (event.getType() == ProjectUpdateEvent.TYPE_SUPPORT) {
            mHandler.sendEmptyMessageDelayed(1,1500);
        }
        if (event.getType() == ProjectUpdateEvent.TYPE_START&&sceneId==-3) {
            mHandler.sendEmptyMessageDelayed(1, 1500);
        }
    }
    /*
    登陆之后的更新
     */
    public void onEventMainThread(LoginEvent event) {
        // Only scene -3 reloads after login, after a shorter 0.5 s delay.
        if (sceneId == -3) {
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    /**
     * Removes just the first row with a matching id and returns at once, so the loop never
     * continues over the changed list; with no match the list is untouched.
     */
    public void removeProject(int projectId) {
        for (Project project : dataList) {
            if (projectId == project.getProject_id()) {
                dataList.remove(project);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }
    //收到消息后重新刷新数据
    Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if(msg.what==1){
                // While a refresh is running the message is re-sent every 1.5 s until it ends;
                // once the fragment is detached the flag is cleared and onRefresh's own isAdded
                // check stops it.
                if(isRefreshing&&isAdded()){
                    sendEmptyMessageDelayed(1, 1500);
                }else{
                    // Cleared first because onRefresh returns early while isRefreshing is true.
                    isRefreshing=false;
                    onRefresh();
                }
            }
        }
    };
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is never opened; rows are looked up in dataList by the adapter id, not by the
        // list position.
        if(position<= 0){
            return;
        }
        if (id < 0) return;

        if(getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).fragmentId= R.id.home_framgent;
        }
        Bundle b = new Bundle();
        b.putInt("id", (int) dataList.get((int)id).getProject_id());
        b.putInt("preload",1);
        // Projects whose user uid SaveUtil accepts through isMy open the sponsor screen; all
        // others open the supporter screen with the last response id and this scene as source.
        if(SaveUtil.getIntance().isMy(dataList.get((int)id).getUser().getUid())){
            //自己管理提案
            MyActivityManager.getMyActivityManager().startActivity(getActivity(),ProjectDetailSponsorActivity.class,b);
        }else {
            b.putInt("lastid",data.getId());
            b.putInt("source", sceneId);
            MyActivityManager.getMyActivityManager().startActivity(getActivity(),ProjectDetailSupporterActivity.class,b);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
