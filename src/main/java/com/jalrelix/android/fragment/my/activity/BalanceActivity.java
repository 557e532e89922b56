/*
 * Wallet screen: shows the cash balance in a header row above a pull-to-refresh list of fund
 * records, and fills both from one wallet request. The header first shows the balance cached under
 * "umoney" in SaveUtil. getUserData replaces that value, stores the new one back, and swaps the
 * list contents. MoneyEvent messages received through EventBus either subtract an amount locally
 * or trigger a fresh request.
 */
package com.jalrelix.android.fragment.my.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.MyBalanceListAdapter;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Wallet;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.home.activity.WebViewActivity;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.MoneyEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.List;

public class BalanceActivity extends MyBaseActivity implements OnClickListener,
        XListView.IXListViewListener {

    private XListView mybalance_list;
    private MyBalanceListAdapter adapter;
    private List<Wallet> dataList;
    private LinearLayout list_head;
    private RelativeLayout head_layout;
    private TextView head_money;
    private TextView head_tip;

    /**
     * Set only by onRefresh and cleared by both listeners, so a pull refresh is ignored while one
     * is out. The first request from setView does not set it.
     */
    private boolean isRefreshing = false;
    /**
     * Balance from the last response. It is 0 until then, so a local subtraction in
     * onEventMainThread before the first response starts from 0, not from the cached value.
     */
    private int myMoney;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_balance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView();
        setView();

        // Registration is checked first so the activity is not registered twice; onDestroy
        // unregisters with the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void findView() {
        // The header is inflated from the list item layout and added to the list as a header view,
        // so it scrolls with the records.
        list_head = (LinearLayout) LayoutInflater.from(BalanceActivity.this)
                .inflate(R.layout.my_balance_list_item, null);
        head_layout = (RelativeLayout) list_head
                .findViewById(R.id.balance_layout);
        head_money = (TextView) list_head.findViewById(R.id.money_text);
        head_tip = (TextView) list_head.findViewById(R.id.project_title_text);
        head_tip.setText(R.string.cash_tip);
        mybalance_list = (XListView) findViewById(R.id.mybalance_list);
    }

    private void setView() {
        middleText.setText(getString(R.string.wallet));
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.balance_list));
        rightText.setOnClickListener(this);

        if (dataList == null) {
            dataList = new ArrayList<Wallet>();
        }
        head_money.setText(getString(R.string.money_units)
                + SaveUtil.getIntance().getStr("umoney"));

        mybalance_list.addHeaderView(list_head);

        adapter = new MyBalanceListAdapter(BalanceActivity.this, dataList);
        mybalance_list.dismissHeadLine();
        mybalance_list.setAdapter(adapter);
        mybalance_list.setXListViewListener(this);
        mybalance_list.setPullRefreshEnable(true);
        // Load-more is off, so onLoadMore stays empty; only pull refresh and MoneyEvent reload the
        // data.
        mybalance_list.setPullLoadEnable(false);
        mybalance_list.startAutoRefresh(false);
        getUserData();

        head_layout.setOnClickListener(this);
        head_tip.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.project_title_text:
                Bundle bundle = new Bundle();
                bundle.putString("url", RequestUrl.WEB_URL_WITHDRAW_WASH);
                bundle.putString("title",
                        getString(R.string.web_withdraw_tip_cash));

                startActivity(mContext, WebViewActivity.class, bundle);
                break;
            case R.id.balance_layout:
                MyActivityManager.getMyActivityManager().startActivity(
                        BalanceActivity.this, WxServiceActivity.class);

                break;
            case R.id.mybalance_list:
            case R.id.rightText:
                startActivity(mContext, BalanceListActivity.class);
                break;
            default:
                break;
        }
    }

    public void getUserData() {
        VolleyProxy proxy = VolleyProxy.getInstance();
        Response.Listener<Wallet> listener = new Response.Listener<Wallet>() {
            @Override
            public void onResponse(Wallet response) {
                myMoney = response.getCash();
                head_money.setText(getString(R.string.money_units)
                        + String.valueOf(myMoney));
                // The new balance is cached as a string so the next opening of this screen shows
                // it before the request returns.
                SaveUtil.getIntance().setStr("umoney", ""+myMoney);
                if (isRefreshing) {
                    isRefreshing = false;
                }
                // Cleared and refilled rather than appended, so each response replaces all
                // records.
                dataList.clear();
                dataList.addAll(response.getFund());
                adapter.notifyDataSetChanged();
                stopXListView();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError it) {
                isRefreshing = false;
                stopXListView();
            }
        };
        GsonRequest<Wallet> getData = new GsonRequest<Wallet>(
                RequestUrl.USER_WALLET_LIST, Wallet.class, listener,
                errorListener);
        proxy.add(getData);
    }

    private void stopXListView() {
        mybalance_list.stopRefresh();
        mybalance_list.stopLoadMore();

    }

    /**
     * An event id of 0 subtracts the event's money locally. For example, with myMoney 100 and
     * money 30, the header shows 70 and "70" is cached. Any other id fetches everything again from
     * the server.
     */
    public void onEventMainThread(MoneyEvent event) {
        if (event.getId() == 0) {
            myMoney -= event.getMoney();
            head_money.setText(getString(R.string.money_units) + myMoney);
            SaveUtil.getIntance().setStr("umoney", ""+myMoney);
        } else {
            getUserData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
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
    public void onRefresh() {
        // Ignores a pull while a refresh request is still out.
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;

        getUserData();
    }

    @Override
    public void onLoadMore() {
    }
}
