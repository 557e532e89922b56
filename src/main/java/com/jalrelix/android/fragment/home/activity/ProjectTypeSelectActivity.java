/*
 * Lists project confirmation categories and opens the detail form for the tapped one. The list is
 * filled first from a locally saved JSON string and then refreshed by a Volley request to the
 * category endpoint; on success the new list is saved back and shown. Tapping a row adds that
 * category's id, name and guide to this screen's own extras and starts ProjectTypeDetailActivity
 * with them, so the project "id" extra is carried on.
 */
package com.jalrelix.android.fragment.home.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.adapter.ProjectTypeSelectAdapter;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.ProjectConfirmTypeBean;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.StringUtils;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认需求项目类型列表点击跳转到编辑确认需求界面
 */
public class ProjectTypeSelectActivity extends MyBaseActivity {
    private ScrollView scrollView;
    private ListView del_list;
    private ProjectTypeSelectAdapter adapter;
    private List<ProjectConfirmTypeBean> dataList;
    /**
     * Holds the most recently tapped category.
     */
    private ProjectConfirmTypeBean mSelectReason;
    private int projectId;
    public static final int OTHER_REASON_ID = 0;
    /**
     * Passed into the category request; the success listener reads its rows from this list rather
     * than from the response argument.
     */
    private List<ProjectConfirmTypeBean> tempConfirmList = new ArrayList<ProjectConfirmTypeBean>();

    @Override
    protected int setLayoutId() {
        return R.layout.activity_project_type_select;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        projectId = getIntent().getIntExtra("id", 0);
        dataList = new ArrayList<>();
        findView();
        initView();
    }

    private void findView() {
        updateHeadInfo();
        del_list = (ListView) findViewById(R.id.card_list);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
    }

    private void initView() {
        adapter = new ProjectTypeSelectAdapter(this, dataList);
        del_list.setAdapter(adapter);
        del_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A negative id marks a row that is not backed by data; otherwise the id is used
                // directly as the index into dataList.
                if (id < 0) {
                    return;
                }
                mSelectReason = dataList.get((int) id);
                //跳转到对应类型填写界面
                Bundle bundle = getIntent().getExtras();
                bundle.putInt("typeid",mSelectReason.getProject_category_id());
                bundle.putString("typename",mSelectReason.getName());
                bundle.putString("typedesc",mSelectReason.getGuide());
                startActivity(ProjectTypeSelectActivity.this,ProjectTypeDetailActivity.class,bundle);
            }
        });
        // The cached list shows at once; the network result, if any, replaces it afterwards.
        setLocalReason();
        getDelReasonList();
    }
    
    public void getDelReasonList() {
        Response.Listener<ProjectConfirmTypeBean> listener = new Response.Listener<ProjectConfirmTypeBean>() {
            @Override
            public void onResponse(ProjectConfirmTypeBean response) {
                // If tempConfirmList is still empty the cached list stays on screen unchanged.
                if (tempConfirmList.size() <= 0) {
                    return;
                }
                // The list is serialized, saved, then parsed back, so what is shown matches what
                // was stored.
                String payStr = new Gson().toJson(tempConfirmList);
                if (!StringUtils.isEmpty(payStr)) {
                    SaveUtil.getIntance().updateProjectConfirm(payStr);
                    dataList.clear();
                    dataList.addAll(SaveUtil.getIntance().parseArray(payStr, ProjectConfirmTypeBean.class));
                    adapter.notifyDataSetChanged();
                    updateDelReasonListHeight();
                }
            }
        };
        // Request errors are ignored, leaving whatever the cache supplied.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        GsonRequest<ProjectConfirmTypeBean> postReq = new GsonRequest<ProjectConfirmTypeBean>(
                RequestUrl.PROJECT_CATEGORY, tempConfirmList, ProjectConfirmTypeBean.class, listener, errorListener);
        VolleyProxy.getInstance().add(postReq);
    }

    private void setLocalReason() {
        try {
            List<ProjectConfirmTypeBean> list = SaveUtil.getIntance().parseArray(SaveUtil.getIntance().getProjectConfirm(), ProjectConfirmTypeBean.class);
            // A missing, empty or unparsable cache leaves the list as it is; any exception is only
            // printed.
            if (list != null && list.size() > 0) {
                dataList.clear();
                dataList.addAll(list);
                adapter.notifyDataSetChanged();
                updateDelReasonListHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateDelReasonListHeight() {
        ViewGroup.LayoutParams params = del_list.getLayoutParams();
        // The list is sized to hold every row inside the ScrollView, taking each row as
        // edit_height tall: 5 rows at 48 px each give 240 px.
        params.height = adapter.getCount() * getResources().getDimensionPixelOffset(R.dimen.edit_height);
        del_list.setLayoutParams(params);
    }
    private void updateHeadInfo() {
        // Header shows the screen title with a visible back button wired to this activity's click
        // handler, and a fixed real_header_height.
        middleText.setText(getString(R.string.project_type_title));
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        leftIconText.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);
        ViewGroup.LayoutParams par = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        par.height = getResources().getDimensionPixelOffset(R.dimen.real_header_height);
        headView.setLayoutParams(par);

    }
}
