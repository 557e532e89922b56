/*
 * Shows the user's messages from the server, page by page, in a pull-to-refresh list, and marks
 * them all read once the newest one is seen unread. onCreateView builds the list and loads page 1.
 * onRefresh starts again from page 1 and sets isRefreshing, so the shared response callback in
 * getData clears dataList before it appends. onLoadMore raises currentPage and asks for that page.
 * The callback recomputes totalPage, switches load-more on or off, and then does one of two
 * things: if setMessageTipView has armed isNeedCheckMessage, it drives the red dot; otherwise it
 * calls setRead. A LoginEvent reaches update() only while the user is logged in.
 */
package com.jalrelix.android.fragment.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.MessageAdapter;
import com.jalrelix.android.base.BaseActivity;
import com.jalrelix.android.base.BaseFragment;
import com.jalrelix.android.bean.pull.Message;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.MessageTools;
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

public class MessageFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

    public static final String MESSAGE_ID = "m_id";

    private XListView myListView;

    /**
     * True from onCreateView until onDestroyView; update() touches the list only while this is
     * set.
     */
    private boolean isViewCreate = false;

    //当前页码
    private int currentPage = 1;
    //总页数
    private int totalPage = 1;

    // 是否正在刷新数据
    private boolean isRefreshing = false;

    private MessageAdapter adapter;

    /**
     * The same list object is handed to the adapter in setView and is then only cleared and
     * appended to, so replacing it would detach it from the adapter.
     */
    List<Message> dataList;

    private SharedPreferences preferences;

    /**
     * Holds the last successful response; onLoadMore treats null as "no page loaded yet".
     */
    private Message data;
    /**
     * Set by setMessageTipView and cleared by update() or by the first response that updates the
     * dot, so the dot is decided only once per arming.
     */
    private boolean isNeedCheckMessage = false;

    //新消息的小红点
    private ImageView newMessageTip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getActivity().getSharedPreferences("third", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_message, container, false);
        // onCreateView can run several times while the fragment lives, so it registers only once;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        isViewCreate = true;
        findView(rootView);
        setView();
        rootViewPlug(rootView);
        // Page 1 plus isRefreshing makes the first response replace the list rather than append to
        // it.
        currentPage = 1;
        isRefreshing = true;
        getData(new HashMap<String, String>());
        // setView makes leftBtn visible, so hiding it here, after setView, leaves it gone on this
        // screen.
        leftBtn.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Arms the next response to show the dot when the newest message is unread, instead of marking
     * everything read.
     */
    public void setMessageTipView(ImageView newMessageTip){
        this.newMessageTip = newMessageTip;
        this.isNeedCheckMessage = true;
    }

    public void update() {
        // Clearing the flag first means the reload that follows calls setRead for an unread newest
        // message rather than showing the dot again.
        isNeedCheckMessage = false;
        if (isViewCreate && dataList != null) {
            if (newMessageTip != null) {
                newMessageTip.setVisibility(View.GONE);
                // The newest message is the first entry, so its read flag stands for the whole
                // list.
                if (dataList.size() > 0 && dataList.get(0).getIs_read() == 0) {
                    //设置消息全部已读
                    Map<String, String> data = new HashMap<>();
                    data.put("id", "0");
                    setRead(data);
                }
            }
            if (myListView != null) {
                myListView.dismissEmptyView();
                myListView.startAutoRefresh(true);
                myListView.setSelection(0);
            } else {
                // This path asks for page 1 without resetting currentPage or isRefreshing, so the
                // response appends to the current list.
                getData(new HashMap<String, String>());
            }
        }

    }

    private void findView(View v) {
        myListView = (XListView) v.findViewById(R.id.listView);
    }

    private void setView() {
        // Keeps the list that a view recreation would otherwise lose; the adapter is rebuilt
        // around the same list.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        myListView.setXListViewListener(this);
        myListView.setOnItemClickListener(this);
        // Load-more stays off until a response shows more than one page.
        myListView.setPullLoadEnable(false);
        myListView.setPullRefreshEnable(true);
        adapter = new MessageAdapter(getActivity(), dataList);
        myListView.setAdapter(adapter);
        myListView.setEmptyString(getString(R.string.message_null));
        myListView.setEmptyImageId(R.mipmap.image_nomessage);
        super.setLeftBtnOnClick(this);
        super.setRightBtnOnClick(this);
        leftBtn.setImageResource(R.mipmap.icon_select);
        opinionBtn.setOnClickListener(this);
        leftBtn.setVisibility(View.VISIBLE);
        middleText.setText(getString(R.string.message));
    }

    /**
     * 获取数据
     *
     * @param map
     */
    public void getData(final Map<String, String> map) {
        VolleyProxy proxy = VolleyProxy.getInstance();
        Response.Listener<Message> listener = new Response.Listener<Message>() {
            @Override
            public void onResponse(Message data) {
                // The response can arrive after the fragment is detached, and getString and the
                // views need it attached.
                if (isAdded() && data != null) {
                    int total = data.getTotal();
                    // A missing or zero limit falls back to 10, which also keeps the division
                    // below from dividing by zero.
                    int limit = data.getLimit() > 0 ? data.getLimit() : 10;

                    // Rounds up, e.g. total 25, limit 10: 25 % 10 = 5, so 25 / 10 + 1 = 3 pages;
                    // total 20 gives exactly 2.
                    totalPage = total % limit == 0 ? total / limit : total / limit + 1;
                    if (totalPage > 1) {
                        myListView.setPullLoadEnable(true);
                    }
                    // Checked after the line above, so on the last page load-more ends up off even
                    // when there are several pages.
                    if (currentPage >= totalPage) {
                        //关闭loadmore
                        myListView.setPullLoadEnable(false);
                    }
                    stopXListView();
                    MessageFragment.this.data = data;
                    // Only a refresh clears the list; a load-more response appends to it.
                    if (dataList != null && isRefreshing) {
                        dataList.clear();
                        isRefreshing = false;

                    }
                    dataList.addAll(data.getList());
                    // With the tip armed, the newest message's read flag (1 = read) sets the dot;
                    // otherwise an unread newest message is marked read on the server.
                    if (newMessageTip != null && dataList.size() > 0) {
                        if (isNeedCheckMessage) {
                            isNeedCheckMessage = false;
                            if (1 == dataList.get(0).getIs_read()) {
                                newMessageTip.setVisibility(View.GONE);
                            } else {
                                newMessageTip.setVisibility(View.VISIBLE);
                            }
                        } else if (dataList.get(0).getIs_read() == 0) {
                            //设置消息全部已读
                            Map<String, String> map = new HashMap<>();
                            map.put("id", "0");
                            setRead(map);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    myListView.setEmptyString(getString(R.string.message_null));
                    myListView.updateEmptyHeaderViewWithImage();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stopXListView();
                // Rolls back the page raised by onLoadMore, so the same page is requested again
                // next time; page 1 is never reduced.
                if (currentPage > 1) {
                    currentPage--;
                }
                isRefreshing = false;
                myListView.updateOnNetworkEmptyHeaderViewWithImage();
                L.i("test", volleyError.toString());
            }
        };
        // map carries only the optional "page" entry; page 1 is requested without it.
        String url = proxy.formatUrl(RequestUrl.MESSAGE, map);
        proxy.add(new GsonRequest<>(url, Message.class, listener, errorListener));
    }

    /**
     * 设置消息已读
     *
     * @param map
     */
    public void setRead(final Map<String, String> map) {
        // The result is not used and dataList is not changed here, so read flags shown in the list
        // update only on the next load.
        VolleyProxy proxy = VolleyProxy.getInstance();
        Response.Listener<Message> listener = new Response.Listener<Message>() {
            @Override
            public void onResponse(Message data) {

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };
        String url = proxy.formatUrl(RequestUrl.SET_READ, map);
        proxy.add(new GsonRequest<>(url, Message.class, listener, errorListener));
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 下拉刷新，从第一页重新加载数据
     */
    @Override
    public void onRefresh() {
        // Ignores a pull while a refresh is already in flight, so two responses cannot both clear
        // and fill the list.
        if (isRefreshing) {
            return;
        }
        currentPage = 1;
        isRefreshing = true;
        getData(new HashMap<String, String>());
    }

    @Override
    public void onLoadMore() {
        Map<String, String> map = new HashMap<>();
        // Before any success there is no page count, so this asks for the first page again without
        // moving currentPage.
        if (data == null) {
            getData(map);
            return;
        }
        // A refresh in progress will replace the list, so loading more now is dropped.
        if (isRefreshing) {
            myListView.stopLoadMore();
            return;
        }
        // E.g. on page 3 of 3 this becomes 4, and no request is sent; the list just stops its
        // load-more indicator.
        currentPage++;
        if (currentPage <= totalPage) {
            map.put("page", currentPage + "");
            getData(map);
        } else {
            stopXListView();
        }
    }

    private void stopXListView() {
        myListView.stopRefresh();
        myListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A negative id is what the list reports for header and footer rows, so tapping the footer
        // loads more.
        if (l < 0 || i > dataList.size()) {
            onLoadMore();
            return;
        } else {

            // Uses the row id as the index into dataList, so this relies on the adapter's item id
            // equalling the data position.
            Message data = dataList.get((int) l);
            if (getActivity() instanceof BaseActivity) {
                BaseActivity activity = ((BaseActivity) getActivity());
                // Records the message tab on the hosting activity before MessageTools handles the
                // tapped message.
                activity.fragmentId = R.id.message_fragment;
            }
            MessageTools.dealMessage(getActivity(),data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops update() from touching a list that is no longer on screen.
        isViewCreate = false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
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
     * EventBus calls this on the main thread; a logout event is ignored, so the list only reloads
     * after a login.
     */
    public void onEventMainThread(LoginEvent loginEvent) {
        if (SaveUtil.getIntance().isLogin()) {
            update();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
