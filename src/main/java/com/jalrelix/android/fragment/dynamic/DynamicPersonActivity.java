/*
 * Shows one user's profile header and that user's Dynamic records, with the user identified by the
 * uid intent extra and the header added above the rows of an XListView. onCreate sends two
 * requests with the same uid map: one fetches the UserSummary that fills the header, and the other
 * fetches the first page of records appended to allList. Paging combines a page counter with a
 * cursor. onLoadMore advances currentPage and stops once it passes totalPage, which is computed
 * from the response's total and limit; otherwise it sends the last row's id. EventBus updates
 * adjust the cached summary and rows when the viewed user is the signed-in one, and isViewCreated
 * keeps callbacks from touching views after onDestroy.
 */
package com.jalrelix.android.fragment.dynamic;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.DynamicAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Dynamic;
import com.jalrelix.android.bean.pull.UserSummary;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSponsorActivity;
import com.jalrelix.android.fragment.home.activity.ProjectDetailSupporterActivity;
import com.jalrelix.android.util.ImageLoaderRequest;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.LoginEvent;
import com.jalrelix.android.util.eventbus.event.UpdateEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DynamicPersonActivity extends MyBaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {


    @Override
    protected int setLayoutId() {
        return R.layout.fragment_person_dynamic;
    }

    private DynamicDetailHeaderView mHeaderView;
    private XListView myListView;
    private DynamicAdapter adapter;
    private List<Dynamic> allList = new ArrayList<Dynamic>();
    private boolean isMore = true;
    /**
     * currentPage is advanced before each load-more request and stepped back when that request
     * fails; totalPage is recomputed from every successful response.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    /**
     * Cleared in onDestroy; late responses check it before updating views, though they still store
     * their data first.
     */
    private boolean isViewCreated = true;
    private int uid;
    private UserSummary userSummary;
    VolleyProxy volleyProxy;

    final int support_project = 1;
    final int new_project = 2;
    final int modify_project = 3;
    final int update_project = 4;
    final int project_sucess = 5;
    final int project_fail = 6;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // A missing extra gives uid 0, which is still sent in every request.
        uid = getIntent().getIntExtra("uid", 0);
        findView();
        setView();
        // The same map serves both requests; it has no id key, so getDynamicData treats the call
        // as a first page.
        Map<String, String> maps = new HashMap<>();
        maps.put("uid", uid + "");
        getDynamicData(maps);
        getUserData(maps);
        isViewCreated = true;
    }

    private void findView() {
        volleyProxy = VolleyProxy.getInstance();
        myListView = (XListView) findViewById(R.id.listView);

        mHeaderView = new DynamicDetailHeaderView(this);
    }

    private void setView() {
        // isMore still holds its initial true here, so load-more starts enabled, while
        // pull-to-refresh is turned off.
        myListView.setPullLoadEnable(isMore);
        myListView.setPullRefreshEnable(false);
        myListView.setXListViewListener(this);
        myListView.setOnItemClickListener(this);
        myListView.setEmptyString(getString(R.string.dynamic_null));
        myListView.setEmptyImageId(R.mipmap.image_nodynamic);
        adapter = new DynamicAdapter(this, allList);
        myListView.setAdapter(adapter);
        // The header takes the first list position, ahead of allList's rows.
        myListView.addHeaderView(mHeaderView);
        String name = getIntent().getStringExtra("name");
        middleText.setText(name);

    }

    private boolean isLoaderEnd = true;


    /**
     * 获取用户信息
     */
    public void getUserData(Map<String, String> maps) {
        Response.Listener<UserSummary> listener = new Response.Listener<UserSummary>() {
            @Override
            public void onResponse(UserSummary response) {
                // The summary is cached even after the activity is gone, because UpdateEvent
                // handling edits this object and redraws the header from it.
                userSummary = response;
                if (!isViewCreated) {
                    return;
                }
                mHeaderView.setProject(response);
            }
        };

        // Failures are ignored, so userSummary stays null and UpdateEvent handling returns early.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        String url = volleyProxy.formatUrl(RequestUrl.DYNAMIC_USER, maps);
        L.e("url=" + url);
        GsonRequest request = new GsonRequest(url, UserSummary.class, listener, errorListener);
        volleyProxy.add(request);
    }


    /**
     * 获取用户动态
     *
     * @param maps 请求参数
     */
    public void getDynamicData(Map<String, String> maps) {
        // A request counts as load-more exactly when it carries a cursor id; the error callback
        // uses this to undo the page increment.
        final boolean isLoadMore = maps.containsKey("id");

        Response.Listener<Dynamic> listener = new Response.Listener<Dynamic>() {
            @Override
            public void onResponse(Dynamic dataList) {
                // Rows are appended without clearing; onRefresh clears allList itself before it
                // sends a request.
                allList.addAll(dataList.getList());
                if (!isViewCreated) {
                    return;
                }
                int totalCount = dataList.getTotal();
                int pageSize = dataList.getLimit();
                // A limit of 0 or less would divide by zero, so the page counts are left unchanged
                // then.
                if (pageSize > 0) {
                    // Ceiling division: a total of 25 with limit 10 gives 25 % 10 = 5, so
                    // totalPage = 2 + 1 = 3, while a total of 20 gives exactly 2.
                    totalPage = totalCount % pageSize == 0 ? totalCount / pageSize : totalCount / pageSize + 1;
                    if (totalPage > 1) {
                        myListView.setPullLoadEnable(true);
                        isMore = true;
                    }
                    // Reaching or passing the last page disables load-more, even when the check
                    // above has just enabled it, e.g. currentPage 3 of 3.
                    if (currentPage >= totalPage) {
                        isMore = false;
                        myListView.setPullLoadEnable(false);
                    }
                    L.i(totalPage + "=totalPage");
                }
                stopXListView();
                adapter.notifyDataSetChanged();
                // Moves the selection back by one page, e.g. 30 rows with limit 10 selects
                // position 20, near the start of the rows just added.
                myListView.setSelection(allList.size() - dataList.getLimit());
                myListView.updateEmptyHeaderViewWithImage();
                isLoaderEnd = true;

            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only load-more requests advanced currentPage, so only they step it back, which
                // lets the same page be retried.
                if (isLoadMore) {
                    currentPage--;
                }
                stopXListView();
                myListView.updateOnNetworkEmptyHeaderViewWithImage();
                isLoaderEnd = true;

            }

        };
        String url = volleyProxy.formatUrl(RequestUrl.DYNAMIC_PERSON, maps);
        L.e(url);
        GsonRequest request = new GsonRequest(url, Dynamic.class, listener, errorListener);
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
        // Resets paging and empties the list before the request, so the rows disappear until the
        // new first page arrives.
        currentPage = 1;
        myListView.setFootHintTextNormal();
        if (null != allList) {
            allList.clear();
        }
        Map<String, String> maps = new HashMap<>();
        maps.put("uid", uid + "");
        getDynamicData(maps);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        Map<String, String> maps = new HashMap<>();
        maps.put("uid", uid + "");
        // With no rows there is no cursor, so a first-page request is sent without touching
        // currentPage.
        if (allList.size() <= 0) {
            getDynamicData(maps);
        } else if (isLoaderEnd) {
            // The page is advanced before the bound check, e.g. with totalPage 3 and currentPage 3
            // it becomes 4 and only the indicators stop.
            currentPage++;
            //判断是否为最后一页
            if (currentPage <= totalPage) {
                // Stays cleared until the response or error callback sets it again, so repeated
                // gestures don't send overlapping requests.
                isLoaderEnd = false;
                maps.put("id", allList.get(allList.size() - 1).getId() + "");
                getDynamicData(maps);
            } else {
                stopXListView();
            }
        } else {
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
        // Negative ids mark rows that allList does not back, such as the header, and these taps
        // are ignored.
        if (id < 0) {
            return;
        } else {
            Dynamic project = allList.get((int) id);
            Bundle bundle = new Bundle();
            bundle.putInt("id", project.getProject_id());
            // Projects that SaveUtil.isMy reports as the signed-in user's open the sponsor detail
            // screen; all others open the supporter screen.
            if (SaveUtil.getIntance().isMy(project.getUid())) {
                startActivity(this, ProjectDetailSponsorActivity.class, bundle);
            } else {
                startActivity(this, ProjectDetailSupporterActivity.class, bundle);
            }

        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clears the image loader's state each time the activity stops.
        ImageLoaderRequest.getImageLoaderRequest().clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        isViewCreated = false;
    }

    public void onEventMainThread(UpdateEvent event) {
        // Counters are adjusted only when the summary has loaded and the viewed uid belongs to the
        // signed-in user.
        if (null == userSummary || !SaveUtil.getIntance().isMy(uid)) {
            return;
        }

        switch (event.getType()) {
            case 0://删除
                // A deleted project lowers the project count and removes every record of that
                // project; removing through the iterator avoids a ConcurrentModificationException
                // during the loop.
                userSummary.setMyProjectsCount(userSummary.getMyProjectsCount() - 1);
                if (null != allList && allList.size() > 0) {
                    Iterator<Dynamic> iterator = allList.iterator();
                    while (iterator.hasNext()) {
                        if (event.getId() == iterator.next().getProject_id()) {
                            iterator.remove();
                        }
                    }
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1://支持项目
                userSummary.setSupportProjectsCount(userSummary.getSupportProjectsCount() + 1);
                break;
            case 2:
                // Type 2 raises the focus count by one and type 3 lowers it; other types change
                // nothing but still redraw the header below.
                userSummary.setFocus(userSummary.getFocus() + 1);
                break;
            case 3://取消关注
                userSummary.setFocus(userSummary.getFocus() - 1);
                break;
            default:
                break;
        }
        if (null != mHeaderView) {
            mHeaderView.setProject(userSummary);
        }

    }

    /**
     * 登录成功后执行关注
     */
    public void onEventMainThread(LoginEvent event) {
        if (SaveUtil.getIntance().isLogin()) {
            // Only a login started for the follow action, marked by REQUEST_ATTENTION, resumes
            // that action on the header.
            if (event.getRequestCode() == MainActivity.REQUEST_ATTENTION) {
                mHeaderView.attention(false);
            }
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


}
