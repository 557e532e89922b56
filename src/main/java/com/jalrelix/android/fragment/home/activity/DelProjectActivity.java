/*
 * Lets the user pick a reason for deleting a project and then sends the delete request. The reason
 * list is first filled from a locally saved copy. It is then replaced by the server's list if that
 * request returns one, and each fill appends a local "other" entry with id OTHER_REASON_ID.
 * Tapping a row stores it in mSelectReason, shows the free-text box only for that entry, and
 * scrolls to the bottom. The delete button posts the project id, the reason id and, for the other
 * entry, the typed text. On success it posts an UpdateEvent, closes the last project-detail screen
 * and finishes.
 */
package com.jalrelix.android.fragment.home.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.JalrelixInputFilter;
import com.jalrelix.android.adapter.DelReasonSelectAdapter;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.DelReason;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.UpdateEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 删除项目
 */
public class DelProjectActivity extends MyBaseActivity {

    /**
     * Shared with the adapter: it is cleared and refilled in place rather than replaced, so the
     * adapter always sees the current rows.
     */
    private List<DelReason> dataList;
    private DelReasonSelectAdapter adapter;
    private ListView del_list;
    private ScrollView scrollView;
    private LinearLayout reason_input_layout;
    private EditText reason_edit;
    private Button btn_delete;
    /**
     * Read from the "id" extra; 0 when the extra is missing.
     */
    private int projectId;
    /**
     * Stays null until a row is tapped, and delProjectDetail refuses to send while it is null.
     */
    private DelReason mSelectReason;

    /**
     * Any entry with this id, including the locally added one, shows the free-text box and sends
     * the "extra" field.
     */
    public static final int OTHER_REASON_ID = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which attaches the adapter and listener to the views looked up
        // here.
        findView();

        projectId  = getIntent().getIntExtra("id",0);

        // Created before initView because the adapter is built around this list.
        dataList = new ArrayList<>();
        initView();
    }


    private void findView(){
        updateHeadInfo();
        del_list = (ListView) findViewById(R.id.card_list);
        reason_input_layout = (LinearLayout) findViewById(R.id.reason_input_layout);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        reason_edit = (EditText) findViewById(R.id.reason_input);
        reason_edit.setFilters(new JalrelixInputFilter[]{new JalrelixInputFilter(ConstantString.INPUT_LIMIT_DEL_OTHER)});
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        btn_delete.setOnClickListener(this);
    }

    private void initView() {
        adapter = new DelReasonSelectAdapter(this,dataList);
        del_list.setAdapter(adapter);
        del_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int arg2,
                                    long id) {
                // Negative row ids are ignored; any other id is used directly as an index into
                // dataList.
                if(id < 0){
                    return;
                }

                mSelectReason = dataList.get((int)id);

                if(mSelectReason.getReason_id() == OTHER_REASON_ID){
                    reason_input_layout.setVisibility(View.VISIBLE);
                }else{
                    reason_input_layout.setVisibility(View.GONE);
                }

                adapter.setSelectId(mSelectReason.getReason_id());
                adapter.notifyDataSetChanged();

                // The scroll is posted as a later main-thread message rather than run now, so it
                // happens after this tap's visibility and list changes. isDetory skips it if the
                // screen was destroyed in between.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (scrollView != null && (!isDetory)) {

                            scrollView.fullScroll(View.FOCUS_DOWN);

                        }

                    }
                });

            }

        });
        // The saved list is shown first so reasons appear before the network reply, which then
        // overwrites them.
        setLocalReason();
        getDelReasonList();
    }

    /**
     * 获得删除项目的原因
     */
    public void getDelReasonList(){

        Response.Listener<DelReason> listener = new Response.Listener<DelReason>() {
            @Override
            public void onResponse(DelReason response) {
                // A reply without a list leaves the locally loaded reasons in place; a good one is
                // saved for the next visit.
                if (response.getList() != null) {
                    SaveUtil.getIntance().updateDelReasonList(response);
                    dataList.clear();
                    dataList.addAll(response.getList());
                    // Clearing first, then adding the server rows, keeps exactly one "other" entry
                    // at the end.
                    addOtherDelReason();
                }
            }

        };

        // 错误监听
        Response.ErrorListener  errorListener = new Response.ErrorListener(){

            // Errors are ignored, so whatever setLocalReason loaded stays on screen.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        GsonRequest<DelReason> addApplyRequest = new GsonRequest<DelReason>(RequestUrl.DEL_REASON_LIST, DelReason.class, listener, errorListener);
        VolleyProxy.getInstance().add(addApplyRequest);
    }


    /**
     * 获取本地保存的列表
    */
    private void  setLocalReason(){
        // Any failure reading the saved copy is only logged, leaving the list empty until the
        // server responds.
        try {
            DelReason delReason = SaveUtil.getIntance().getDelReasonList();

            if(delReason != null && delReason.getList() != null) {
                dataList.clear();


                dataList.addAll(delReason.getList());

                addOtherDelReason();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Callers must clear and refill dataList first; calling this twice on the same data would add
     * a second "other" row.
     */
    private void addOtherDelReason(){
        DelReason otherReason = new DelReason();
        otherReason.setReason(getString(R.string.other_reason));
        otherReason.setReason_id(OTHER_REASON_ID);

        dataList.add(otherReason);

        adapter.notifyDataSetChanged();
        updateDelReasonListHeight();

    }

    /**
     * Sizes the list to show every row at once. For example, 4 server reasons plus "other" at an
     * edit_height of 48px gives 5 × 48 = 240px.
     */
    private void updateDelReasonListHeight(){
        ViewGroup.LayoutParams layoutParams = del_list.getLayoutParams();
        layoutParams.height = adapter.getCount()*getResources().
                getDimensionPixelOffset(R.dimen.edit_height);
        del_list.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_delete:
                delProjectDetail();
                break;
            default:
                super.onClick(view);
                break;
        }
    }


    public void delProjectDetail(){
        Map<String, String> params = new HashMap<>();
        // The project id is put in before the null check, but nothing is sent when no reason is
        // chosen.
        params.put("project_id", projectId + "");
        if(mSelectReason == null){
            Tools.ToastMessage(mContext,getString(R.string.user_delete_reason));
            return;
        }
        params.put("reason_id", mSelectReason.getReason_id() + "");

        // The typed text is sent only for the "other" reason and may be empty.
        if(mSelectReason.getReason_id() == OTHER_REASON_ID){
            params.put("extra",reason_edit.getText().toString());
        }

        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                dismissLoading();
                // Lets event subscribers react to the change to this project.
                EventBus.getDefault().post(new UpdateEvent(0, projectId));
                Tools.ToastMessage(mContext,getString(R.string.delete_sucess),R.mipmap.icon_succeed);
                // Closes the sponsor detail screen of the deleted project before this screen
                // finishes.
                MyActivityManager.getMyActivityManager()
                        .finishLastActivity(ProjectDetailSponsorActivity.class);
                finish();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the screen stays open with the same selection so the user can retry.
                dismissLoading();
            }
        };


        GsonRequest<Object> addApplyRequest = new GsonRequest<Object>(Request.Method.POST, params,
                RequestUrl.DEL_USER_PROJECT, Object.class, listener, errorListener);
        VolleyProxy.getInstance().add(addApplyRequest, this,
                getString(R.string.del_ing));
    }


    /**
     * 设置头部View信息
     */
    private void updateHeadInfo() {
        // Called from findView, so the base class header fields must already exist by then.
        middleText.setText(getString(R.string.delete_reason));
        leftIconText.setVisibility(View.VISIBLE);
        leftIconText.setOnClickListener(this);
        leftBtn.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutparams.height = getResources().getDimensionPixelOffset(R.dimen.real_header_height);
        headView.setLayoutParams(layoutparams);
    }


    @Override
    protected int setLayoutId() {
        return R.layout.activity_del_layout;
    }
}
