/*
 * Shows the user's pay-off records as a paged pull-to-refresh list and opens a web page for a
 * tapped record. Pages are fetched by POST through getData. A refresh restarts at page 1 and
 * replaces the list; it comes from a pull, or from a return from the web page with RESULT_OK.
 * Load-more appends the next page. The shared fields isRefreshing, currentPage and listGeneration
 * order these requests: a refresh bumps listGeneration so replies to earlier requests are ignored,
 * and load-more is refused while a refresh is pending.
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
import com.jalrelix.android.adapter.MyPayOffAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.ProjectPayOff;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayOffListActivity extends MyBaseActivity implements View.OnClickListener , XListView.IXListViewListener {

    private XListView mPayOffListView;
    private MyPayOffAdapter mPayOffAdapter;
    List<ProjectPayOff> dataList = new ArrayList<>();

    /**
     * Advanced before each load-more request and rolled back if that request fails.
     */
    private int currentPage = 1;
    private int totalPage = 1;  //总页数
    private boolean isRefreshing = false;  // 在上拉刷新
    private int listGeneration = 0;  // advanced by each refresh; older responses are dropped

    private ProjectPayOff mPayOff;
    private VolleyProxy volleyProxy;
    int positionHeader = 0;
    /**
     * Matched in onActivityResult to recognise the return from the record's web page.
     */
    private final int REQUEST_CODE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(); //初始化控件
        updateData(); //初始化数据
    }

    private void updateData() {
        // When the list view exists, its own auto refresh is started; the direct request with
        // empty params is only a fallback.
        if(null != mPayOffListView) {
            mPayOffListView.startAutoRefresh(true);
        } else {
            Map<String,String> params = new HashMap<>();
            getData(params);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void  initView(){
        middleText.setText(R.string.my_payoff);

        mPayOffListView = (XListView) findViewById(R.id.listView);
        mPayOffListView.setEmptyString(getString(R.string.mypayoff_none));
        mPayOffListView.setEmptyImageId(R.mipmap.images_unsupported);
        mPayOffListView.setXListViewListener(this);
        mPayOffListView.setPullRefreshEnable(true);
        mPayOffListView.setPullLoadEnable(false);

        mPayOffAdapter = new MyPayOffAdapter(this,dataList);
        mPayOffListView.setAdapter(mPayOffAdapter);
        mPayOffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Negative ids come from rows that are not adapter data, such as list headers;
                // other ids are used directly as the index into dataList.
                if(id < 0){
                    return;
                }
                positionHeader = position;
                Bundle bundle = new Bundle();
                // The record's trade number is passed as the id query parameter of the page URL.
                String url = RequestUrl.MY_PAYOFF_H5+"?id="+dataList.get((int)id).getTrade_no();
                bundle.putString("url",url);
                bundle.putString("title",getString(R.string.repay_status));
                startActivityForResul(PayOffListActivity.this,WebViewActivity.class,bundle,REQUEST_CODE);
            }
        });

    }

    private void getData(Map<String , String> params){
        volleyProxy = VolleyProxy.getInstance();
        // Only a request issued while isRefreshing is set starts a new generation; load-more
        // requests share the current one, so a later refresh discards their replies. It is
        // captured as final so each callback compares against the generation of its own request.
        final int generation = isRefreshing ? ++listGeneration : listGeneration;
        // Tells the error handler whether this request had advanced currentPage.
        final boolean pageRequested = params.containsKey("page");
        Response.Listener<ProjectPayOff> listener = new Response.Listener<ProjectPayOff>() {
            @Override
            public void onResponse(ProjectPayOff payOff) {
                if(null == payOff) return;
                // Reply to a request superseded by a later refresh.
                if (generation != listGeneration) return;
                // Ten records per page, rounded up: a total of 25 gives 25/10 + 1 = 3 pages, and a
                // total of 30 gives exactly 3.
                totalPage = payOff.getTotal() %10 == 0 ? (payOff.getTotal()/10):(payOff.getTotal()/10 + 1); // 总页数
                mPayOff = payOff;
                // A refresh reply replaces the list instead of appending to it, and clearing
                // isRefreshing here lets load-more run again.
                if (null != dataList && isRefreshing) {
                    dataList.clear();
                    isRefreshing = false;
                }
                dataList.addAll(payOff.getList());

                // Load-more stays enabled only while the server reports more records than are
                // held, e.g. total 25 with 20 loaded.
                if(mPayOff.getTotal() > dataList.size()){
                    mPayOffListView.setPullLoadEnable(true);
                } else {
                    mPayOffListView.setPullLoadEnable(false);
                }
                stopXListView();
                mPayOffAdapter.notifyDataSetChanged();
                mPayOffListView.updateEmptyHeaderViewWithImage();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                if (generation != listGeneration) return;
                stopXListView();
                // Undoes the increment made in onLoadMore, so the next attempt asks for the same
                // page again.
                if (pageRequested && !isRefreshing) {
                    currentPage--;
                }
                // A failed refresh also empties the list, so the network-empty view takes the
                // place of old rows.
                if (null != dataList && isRefreshing) {
                    dataList.clear();
                    isRefreshing = false;
                }
                mPayOffListView.updateOnNetworkEmptyHeaderViewWithImage();
            }
        };
        GsonRequest<ProjectPayOff> request = new GsonRequest<>(Request.Method.POST,params, RequestUrl.MY_PAYOFF,null, ProjectPayOff.class, listener,errorListener);
        volleyProxy.add(request);
    }


    @Override
    public void onRefresh() {
        // Ignores a second refresh while one is in flight; the flag is set before getData so that
        // getData starts a new generation.
        if (isRefreshing) {
            return;
        }
        currentPage = 1;
        isRefreshing = true;
        Map<String,String> params = new HashMap<>();
        getData(params);
    }

    @Override
    public void onLoadMore() {
        Map<String,String> params = new HashMap<>();
        L.e("---------------currentPage="+currentPage +"  totalPage="+totalPage);
        // A page is not loaded while a refresh is still waiting for its response.
        if (isRefreshing) {
            // Stops the load-more indicator the list started, since no request will end it.
            mPayOffListView.stopLoadMore();
            return;
        }
        // Before any reply has arrived, totalPage is unknown, so the first page is requested
        // without a page parameter.
        if (null == mPayOff) {
            getData(params);
        } else {
            currentPage++;
            // Example: with totalPage 3, a load-more at currentPage 3 advances to 4, sends nothing
            // and stops the indicators.
            if (currentPage <= totalPage) {
                isRefreshing = false;
                params.put("page",currentPage+"");
                getData(params);
            } else {
                stopXListView();
            }
        }
    }

    /**
     * 停止下拉刷新控件
     */
    private void stopXListView() {
        mPayOffListView.stopRefresh();
        mPayOffListView.stopLoadMore();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the web page with RESULT_OK reloads from page 1, with the same guard and
        // generation step as onRefresh.
        if(requestCode ==REQUEST_CODE && resultCode==RESULT_OK){
            if (isRefreshing) {
                return;
            }
            currentPage = 1;
            isRefreshing = true;
            Map<String,String> params = new HashMap<>();
            getData(params);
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
    protected int setLayoutId() {
        return R.layout.activity_payoff_list;
    }

}
