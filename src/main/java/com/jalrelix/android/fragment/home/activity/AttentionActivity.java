/*
 * Shows two paged lists of Attention records for the user id passed as the "id" extra: one filled
 * from MY_ATTENTION and the other from MY_FOLLOW. Tapping a tab header flips isAttection. That
 * flag decides which list the single shared adapter shows, which URL onRefresh and onLoadMore
 * request, and which page counters they use. getData records the tab when the request is made, so
 * each response or error updates the state of the tab that asked for it. Success works out the
 * page count and turns pull-to-load on or off, while failure undoes the page step. A LoginEvent
 * handler replays the adapter's attention action after a login.
 */
package com.jalrelix.android.fragment.home.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.MainActivity;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.AttentionAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.Attention;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.fragment.dynamic.PersonalHomepageActivity;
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

public class AttentionActivity extends MyBaseActivity implements
        View.OnClickListener, XListView.IXListViewListener,
        AdapterView.OnItemClickListener{

    /**
     * Query parameter keys passed with the values to volleyProxy.formatUrl.
     */
    private final String uid = "uid";
    private final String page = "page";

    private XListView myListView;
    private AttentionAdapter adapter;

    private boolean isFirst = true;
    VolleyProxy volleyProxy;

    List<Attention> attentionList;
    List<Attention> followList;
    private int attentionCurrentPage = 1;
    private int attentionTotalPage = 1;
    /**
     * Remembered per tab so that switching back to a tab can restore its pull-to-load state
     * without a new request.
     */
    private boolean attectionMore;
    private int followCurrentPage = 1;
    private int followTotalPage = 1;
    private boolean followMore;
    /**
     * Holds the last successful response, from either tab.
     */
    private Attention data;
    /**
     * Sent as the uid parameter on every list request; it is 0 when the intent has no "id" extra.
     */
    private int myUid = 0;
    private TextView attection_text;
    private TextView follow_text;
    private ImageView anmationImageView;
    /**
     * True while the attention tab is selected, false for the follow tab.
     */
    private boolean isAttection = true;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_attention_project;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must be read before setView, which uses it to choose "my" or "other" tab labels.
        myUid = getIntent().getIntExtra("id", 0);
        findView();
        setView();
        middleText.setText(getString(R.string.attention));
        myListView.setEmptyString(getString(R.string.attention_null));
        myListView.setEmptyImageId(R.mipmap.images_attention_no);
        if (isFirst) {
            isFirst = false;
            Map<String, String> tempMap = new HashMap<String, String>();
            tempMap.put(uid, "" + myUid);
            // The first request has no page parameter; attentionCurrentPage already starts at 1 to
            // match it.
            getData(volleyProxy.formatUrl(RequestUrl.MY_ATTENTION, tempMap));
        } else if(isAttection) {
            adapter.setList(attentionList);
        }else{
            adapter.setList(followList);
        }
    }

    private void findView() {
        myListView = (XListView) findViewById(R.id.listView);
        volleyProxy = VolleyProxy.getInstance();
        attection_text = (TextView) findViewById(R.id.attection_text);
        follow_text = (TextView) findViewById(R.id.follow_text);
        anmationImageView = (ImageView) findViewById(R.id.anmation_image);
    }

    private void setView() {
        // Both lists exist from here on, so the response handlers can addAll without null checks.
        if (attentionList == null) {
            attentionList = new ArrayList<Attention>();
        }
        if (followList == null) {
            followList = new ArrayList<Attention>();
        }
        // isMy picks the tab label wording for the signed-in user's own lists or for another
        // user's.
        if (SaveUtil.getIntance().isMy(myUid)) {
            attection_text.setText(getString(R.string.my_attention));
            follow_text.setText(getString(R.string.my_follow));
        } else {
            attection_text.setText(getString(R.string.other_attention));
            follow_text.setText(getString(R.string.other_follow));
        }
        follow_text.setOnClickListener(this);
        attection_text.setOnClickListener(this);
        // Pull-to-load stays off until a response reports more than one page.
        myListView.setPullLoadEnable(false);
        myListView.setPullRefreshEnable(true);
        myListView.setXListViewListener(this);
        myListView.setOnItemClickListener(this);
        adapter = new AttentionAdapter(this);
        adapter.setList(attentionList);
        myListView.setAdapter(adapter);
        leftBtn.setVisibility(View.VISIBLE);
    }

    public void getData(String url) {
        // Captured when the request is made, so a reply that arrives after a tab switch still goes
        // to the list it was requested for.
        final boolean forAttention = isAttection;
        Response.Listener listener = new Response.Listener<Attention>() {
            @Override
            public void onResponse(Attention response) {
                data = response;
                if (forAttention) {
                    // On refresh the old items are cleared only when the new first page arrives,
                    // so they stay visible while the request runs.
                    if (isAttentionRefreshing) {
                        attentionList.clear();
                        isAttentionRefreshing = false;
                    }
                    attentionList.addAll(response.getList());
                    int total = response.getTotal();
                    int limit = response.getLimit();
                    // Rounds up: total 25 with limit 10 gives 25 / 10 + 1 = 3 pages, while total
                    // 20 gives exactly 2.
                    attentionTotalPage = total % limit == 0 ? total / limit
                            : total / limit + 1;
                    if (attentionTotalPage > 1) {
                        attectionMore = true;
                        myListView.setPullLoadEnable(true);
                    }
                    // Checked after the "more than one page" test so the last page wins: with 3
                    // pages and current page 3, pull-to-load ends disabled.
                    if (attentionCurrentPage >= attentionTotalPage) {
                        attectionMore = false;
                        myListView.setPullLoadEnable(false);
                    }
                } else {
                    if (isFollowRefreshing) {
                        followList.clear();
                        isFollowRefreshing = false;
                    }
                    followList.addAll(response.getList());
                    int total = response.getTotal();
                    int limit = response.getLimit();
                    followTotalPage = total % limit == 0 ? total / limit
                            : total / limit + 1;
                    if (followTotalPage > 1) {
                        followMore = true;
                        myListView.setPullLoadEnable(true);
                    }
                    if (followCurrentPage >= followTotalPage) {
                        myListView.setPullLoadEnable(false);
                        followMore = false;
                    }
                }
                adapter.notifyDataSetChanged();
                // Both indicators are stopped because either a pull-refresh or a load-more may
                // have started this request.
                stopXListView();
                // Shows the empty image and text when the displayed list is still empty.
                myListView.updateEmptyHeaderViewWithImage();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed refresh only drops its flag, so the next success appends. A failed
                // load-more steps the counter back (page 3 fails, so the counter returns to 2),
                // and the next pull asks for page 3 again.
                if (forAttention) {
                    if (attentionList != null) {
                        if (isAttentionRefreshing) {
                            isAttentionRefreshing = false;
                        } else if (attentionCurrentPage > 1) {
                            attentionCurrentPage--;
                        }
                    }
                } else {
                    if (followList != null) {
                        if (isFollowRefreshing) {
                            isFollowRefreshing = false;
                        } else if (followCurrentPage > 1) {
                            followCurrentPage--;
                        }
                    }
                }
                stopXListView();
                // Uses the network-failure form of the empty header.
                myListView.updateOnNetworkEmptyHeaderViewWithImage();
            }
        };
        L.e(url);
        GsonRequest<Attention> request = new GsonRequest<Attention>(url,
                Attention.class, listener, errorListener);
        volleyProxy.add(request);
    }

    /**
     * Set by onRefresh and cleared by the first reply, so exactly one response replaces the list
     * instead of appending.
     */
    private boolean isAttentionRefreshing = false;
    private boolean isFollowRefreshing = false;

    @Override
    public void onRefresh() {
        // A refresh resets the current tab to page 1 and sends no page parameter, matching the
        // first load.
        Map<String, String> tempMap = new HashMap<String, String>();
        tempMap.put(uid, "" + myUid);
        if (isAttection) {
            isAttentionRefreshing = true;
            attentionCurrentPage = 1;
            getData(volleyProxy.formatUrl(RequestUrl.MY_ATTENTION, tempMap));
        } else {
            isFollowRefreshing = true;
            followCurrentPage = 1;
            getData(volleyProxy.formatUrl(RequestUrl.MY_FOLLOW, tempMap));
        }
    }

    @Override
    public void onLoadMore() {
        Map<String, String> tempMap = new HashMap<String, String>();
        tempMap.put(uid, "" + myUid);
        if (isAttection) {
            if (attentionList == null) {
                getData(volleyProxy.formatUrl(RequestUrl.MY_ATTENTION, tempMap));
            } else {
                // The counter is advanced before the check. Past the last page no request is sent
                // and only the indicators are stopped.
                attentionCurrentPage++;
                L.i("currentPage=" + attentionCurrentPage + "   totalPage="
                        + attentionTotalPage);
                if (attentionCurrentPage <= attentionTotalPage) {
                    isAttentionRefreshing = false;
                    tempMap.put(page, "" + attentionCurrentPage);
                    getData(volleyProxy.formatUrl(RequestUrl.MY_ATTENTION, tempMap));
                } else {
                    stopXListView();
                }
            }
        } else {
            if (followList == null) {
                getData(volleyProxy.formatUrl(RequestUrl.MY_FOLLOW, tempMap));
            } else {
                followCurrentPage++;
                L.i("currentPage=" + followCurrentPage + "   totalPage="
                        + followTotalPage);
                if (followCurrentPage <= followTotalPage) {
                    isFollowRefreshing = false;
                    tempMap.put(page, "" + followCurrentPage);
                    getData(volleyProxy.formatUrl(RequestUrl.MY_FOLLOW, tempMap));
                } else {
                    stopXListView();
                }
            }
        }
    }

    private void stopXListView() {
        myListView.stopRefresh();
        myListView.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Ids below zero are ignored. Any other id is used directly as an index into the selected
        // tab's list.
        if (id < 0) {
            return;
        }
        Attention itemData;
        if (isAttection) {
            itemData = attentionList.get((int) id);
        } else {
            itemData = followList.get((int) id);
        }
        Bundle bundle = new Bundle();
        // The profile screen reads the user id and name from these keys.
        bundle.putInt("uid", itemData.getUser().getUid());
        bundle.putString("name", itemData.getUser().getUname());
        startActivity(this, PersonalHomepageActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.attection_text:
                // Acts only on an actual tab change; tapping the selected tab does nothing.
                if (!isAttection) {
                    isAttection = true;
                    adapter.setList(attentionList);
                    adapter.notifyDataSetChanged();
                    myListView.setEmptyString(getString(R.string.attention_null));
                    myListView.setEmptyImageId(R.mipmap.images_attention_no);
                    myListView.updateEmptyHeaderViewWithImage();
                    initTop();
                    // Restores the tab's own pull-to-load state, since the shared list view still
                    // holds the other tab's setting.
                    if (attectionMore) {
                        myListView.setPullLoadEnable(true);
                    } else {
                        myListView.setPullLoadEnable(false);
                    }
                }
                break;
            case R.id.follow_text:
                if (isAttection) {
                    // The empty text differs for the signed-in user's own follower list and for
                    // another user's.
                    if (SaveUtil.getIntance().isMy(myUid)) {
                        myListView.setEmptyString(getString(R.string.by_attention_null));
                    } else {
                        myListView.setEmptyString(getString(R.string.by_to_attention_null));
                    }
                    myListView.setEmptyImageId(R.mipmap.images_attention_no);
                    // Must be cleared before getData below, because getData reads the flag to
                    // decide which list the reply fills.
                    isAttection = false;
                    // A fetch is needed only when the follow list is empty, for example on the
                    // first visit to this tab.
                    boolean needFetch = followList != null
                            && followList.size() > 0 ? false : true;
                    if (needFetch) {
                        Map<String, String> tempMap = new HashMap<String, String>();
                        tempMap.put(uid, "" + myUid);
                        getData(volleyProxy.formatUrl(RequestUrl.MY_FOLLOW, tempMap));
                    }
                    adapter.setList(followList);
                    adapter.notifyDataSetChanged();
                    // When a fetch is running, the empty header is updated by the response handler
                    // instead of here.
                    if (!needFetch) {
                        myListView.updateEmptyHeaderViewWithImage();
                    }
                    initTop();
                    if (followMore) {
                        myListView.setPullLoadEnable(true);
                    } else {
                        myListView.setPullLoadEnable(false);
                    }
                }
                break;
            default:
                break;
        }
    }



    /**
     * Slides the indicator to the selected half and highlights its label. Callers set isAttection
     * first.
     */
    public void initTop() {
        if (isAttection) {
            imageMove(1, 0, anmationImageView, 2);
            attection_text.setTextColor(getResources().getColor(
                    R.color.login_titlecolor));
            follow_text.setTextColor(getResources().getColor(
                    R.color.text_middle_color));
            adapter.setList(attentionList);
        } else {
            imageMove(0, 1, anmationImageView, 2);
            attection_text.setTextColor(getResources().getColor(
                    R.color.text_middle_color));
            follow_text.setTextColor(getResources().getColor(
                    R.color.login_titlecolor));
        }

    }

    /**
     * Offsets are slot index times screenWidth / Count. With a width of 1080 and Count 2, each
     * slot is 540, so moving from 1 to 0 animates x from 540 to 0. setFillAfter keeps the
     * indicator at the end position.
     */
    public void imageMove(int form, int to, ImageView imageView, int Count) {
        int fromX = form * (MainActivity.screenWidth / Count);
        int toX = to * (MainActivity.screenWidth / Count);
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(200);
        imageView.startAnimation(animation);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * After a login with REQUEST_ATTENTION_LIST, repeats the adapter's attention action for its
     * selected item.
     */
    public void onEventMainThread(LoginEvent event) {
        if (SaveUtil.getIntance().isLogin()) {
            if (event.getRequestCode() == MainActivity.REQUEST_ATTENTION_LIST) {
                if (adapter != null) {
                    adapter.attention(adapter.selectItem);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate so the bus stops delivering events to this
        // finished activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
