/*
 * Searches schools or companies by name on the server, shows the result pages in a list and lets
 * the user pick one or add a new entry. search resets paging and requests the first page;
 * getData's callbacks compute the page count, toggle load-more and decide when the adapter's add
 * row is shown; onLoadMore requests the following pages. currentPage, totalPage, data and dataList
 * are shared by these calls and their callbacks. Picking a row opens a confirm dialog whose OK
 * runs commit, which updates the profile, saves the name and id locally, posts a SettingEvent and
 * closes screens. Tapping past the results opens SchoolAddActivity.
 */
package com.jalrelix.android.fragment.my.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;
import com.jalrelix.android.adapter.SchoolAdapter;
import com.jalrelix.android.base.MyActivityManager;
import com.jalrelix.android.base.MyBaseActivity;
import com.jalrelix.android.bean.pull.School;
import com.jalrelix.android.commonview.mylistview.XListView;
import com.jalrelix.android.util.ConstantString;
import com.jalrelix.android.util.L;
import com.jalrelix.android.util.SaveUtil;
import com.jalrelix.android.util.Tools;
import com.jalrelix.android.util.eventbus.EventBus;
import com.jalrelix.android.util.eventbus.event.SettingEvent;
import com.jalrelix.android.util.volley.GsonRequest;
import com.jalrelix.android.util.volley.RequestUrl;
import com.jalrelix.android.util.volley.VolleyProxy;
import com.jalrelix.android.view.JalrelixCommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 输入页面
 *
 */
public class SchoolSearchActivity extends MyBaseActivity implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener{
    private XListView myListView;
    boolean school;
    /**
     * Last successful response; it stays null until the first search succeeds, and onLoadMore uses
     * it to tell whether any search has been made.
     */
    private School data;
    private SchoolAdapter adapter;
    List<School> dataList;
    /**
     * One-based page index; onLoadMore raises it before its request and the error callback lowers
     * it again.
     */
    private int currentPage = 1;
    /**
     * Page count computed from the response total, in pages of 10.
     */
    private int totalPage = 1;
    private Button searchImg;
    private EditText editText;
    private RelativeLayout addText;
    @Override
    protected int setLayoutId() {
        return R.layout.fragment_school_search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        school = getIntent().getBooleanExtra("scholl", false);
        findView();
        setView();
    }

    private void findView() {
        myListView = (XListView) findViewById(R.id.listView);
        searchImg = (Button) findViewById(R.id.search_button);
        editText = (EditText) findViewById(R.id.name_edit);
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers a search, so one press searches once;
                // returning false lets the event continue to the editor.
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                    search();
                    Tools.hideInput(mContext, editText);
                }
                return false;
            }
        });
    }

    private void setView() {
        dataList = new ArrayList<School>();
        adapter = new SchoolAdapter(this,dataList,school);
        searchImg.setOnClickListener(this);
        // Pull-to-refresh stays off (onRefresh is empty), and load-more stays off until a response
        // reports more than one page.
        myListView.setPullRefreshEnable(false);
        myListView.setAdapter(adapter);
        myListView.setXListViewListener(this);
        myListView.setPullLoadEnable(false);
        myListView.setOnItemClickListener(this);
        if(school){
            middleText.setText(getString(R.string.school_text));
            editText.setHint(getString(R.string.search_school));
        }else {
            middleText.setText(getString(R.string.company_text));
            editText.setHint(getString(R.string.search_company));
        }
        editText.requestFocus();
        Tools.openInput(this, editText);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_button:
                search();
                Tools.hideInput(mContext, editText);
                break;
        }

    }
    public void search() {
        // Checks the raw text, so a query of only spaces is still sent.
        if(editText.getText().toString().equals("")){
            CommonTipsDialog.showDialog(SchoolSearchActivity.this, getString(R.string.edittext_cant_null), R.mipmap.icon_cancel);

        }else {
            Map<String, String> map = new HashMap<String, String>();
            // This first request carries no "page" parameter; onLoadMore sends one from page 2
            // onward.
            map.put("q",editText.getText().toString());
            if(school){
                map.put("type", "1");
            }else {
                map.put("type", "2");
            }
            // Old results are dropped and paging is reset before the request, so a new query
            // starts from page 1; the add row stays hidden until the response or an error shows
            // it.
            dataList.clear();
            currentPage = 1;
            adapter.showAdd = false;
            getData(map);
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // Toggles the soft keyboard with HIDE_NOT_ALWAYS after the request, in addition to the
            // Tools.hideInput done by the callers.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void getData(Map<String, String> map) {
        VolleyProxy volleyProxy = VolleyProxy.getInstance();
        com.android.volley.Response.Listener<School> successListener = new com.android.volley.Response.Listener<School>() {
            @Override
            public void onResponse(School response) {
                dismissLoading();
                if (isDetory) {
                    return;
                }
                int total = response.getTotal();
                // Rounds up to whole pages of 10: a total of 25 gives 25 / 10 + 1 = 3 pages, a
                // total of 20 gives 2, and a total of 0 gives 0.
                totalPage = total % 10 != 0 ? (total / 10) + 1 : total / 10;
                if (totalPage > 1) {
                    myListView.setPullLoadEnable(true);
                }
                // On the last page or an empty page, load-more is turned off again and the add row
                // is shown; with total 25 and currentPage 3, 3 >= 3 ends paging.
                if (currentPage >= totalPage || response.getList().size() <= 0) {
                    myListView.setPullLoadEnable(false);
                    adapter.showAdd = true;
                }
                stopXListView();
                data = response;
                // Results are appended, so pages build up in one list until search clears it for a
                // new query.
                dataList.addAll(response.getList());
                adapter.notifyDataSetChanged();
            }
        };
        com.android.volley.Response.ErrorListener errorListener = new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                stopXListView();
                // Undoes the increment made in onLoadMore, so the same page is requested again
                // next time; page 1 is never lowered.
                if (currentPage > 1) {
                    currentPage--;
                }
                // Shows the add row after any failure, so the user can still add the name by hand.
                adapter.showAdd = true;
                adapter.notifyDataSetChanged();

            }
        };
        GsonRequest<School> request = new GsonRequest<School>(Request.Method.POST, map, RequestUrl.PROFILE_LIST, School.class, successListener, errorListener);
        volleyProxy.add(request, this,getString(R.string.search_now));
    }

    private void stopXListView(){
        myListView.stopRefresh();
        myListView.stopLoadMore();
    }
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        Map<String, String> map = new HashMap<String, String>();
        // With no prior response, a request goes out with an empty parameter map.
        if (data == null) {
            getData(map);
        } else {
            // Incremented first; if it passes totalPage, for example 4 when totalPage is 3, no
            // request is made and only the list's loading state is stopped.
            currentPage++;
            if (currentPage <= totalPage) {
                map.put("page", currentPage + "");
                map.put("q",editText.getText().toString());
                if(school){
                    map.put("type", "1");
                }else {
                    map.put("type", "2");
                }
                getData(map);
            } else {
                stopXListView();
            }
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Tools.hideInput(this, editText);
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        L.e("position" + position);
        // Position 0 is skipped and each row maps to dataList index position - 1, so the results
        // sit at positions offset by one.
        if(position<=0){
           return;
        }
        // Example: with 3 results, positions 1 to 3 open the confirm dialog for items 0 to 2, and
        // position 4 falls to the add branch.
        if(position<=dataList.size()){
            if(school){
                showMydialog(dataList.get(position-1),getString(R.string.school_text));

            }else {
                showMydialog(dataList.get(position-1),getString(R.string.company_text));

            }
        }else {
            // Passes the current query as "key" and the mode under the "school" key that
            // SchoolAddActivity reads.
            Bundle bundle = new Bundle();
            bundle.putString("key",editText.getText().toString());
            bundle.putBoolean("school",school);
            startActivity(mContext, SchoolAddActivity.class,bundle);
        }

    }

    private void showMydialog(final School s,String type) {
        View dialogView = getLayoutInflater().inflate(R.layout.school_dialog_view, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title_text);
        // Fills the select_title format with the entry's school or company name, chosen by mode,
        // and the type label.
        title.setText(school?String.format(getString(R.string.select_title), s.getSchool(),type):String.format(getString(R.string.select_title), s.getCompany(),type));
        TextView ok_text = (TextView) dialogView.findViewById(R.id.ok_text);
        final JalrelixCommonDialog dialog = new JalrelixCommonDialog(this, R.style.customDialogStyle);
        // Not cancelable, so it closes only through OK or cancel.
        dialog.setCancelable(false);

        ok_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // commit queues the request before the dialog is dismissed; the request then shows
                // its own loading message.
                commit(s);
                dialog.dismiss();
            }
        });
        TextView cancel_text = (TextView) dialogView.findViewById(R.id.cancel_text);
        cancel_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        dialog.show();
    }

    private void commit(final School data){
        Map<String,String> map = new HashMap<>();
        if(school){
            map.put("type","1");
            // pid is the picked entry's sid for schools or cid for companies, sent with type 1 or
            // 2 as in search.
            map.put("pid",data.getSid()+"");
        }else {
            map.put("type","2");
            map.put("pid",data.getCid()+"");
        }

        Response.Listener<Object> successListener = new Response.Listener<Object>() {

            @Override
            public void onResponse(Object response) {
                dismissLoading();
                if (isDetory) {
                    return;
                }
                boolean hadValue;
                if(school){
                    EventBus.getDefault().post(new SettingEvent(data.getSchool(), ConstantString.PROFILE_TYPE_SCHOOL));
                    // Checks whether a value was saved before setStr overwrites it; SchoolActivity
                    // is closed along with this screen only when one was.
                    if(SaveUtil.getIntance().getSaveUser("uschool").equals("")){
                        hadValue = false;
                    }else {
                        hadValue = true;
                    }
                    // Stores both the display name and its id locally after the server accepts the
                    // change.
                    SaveUtil.getIntance().setStr("uschool", data.getSchool());
                    SaveUtil.getIntance().setStr("uschoolid", data.getSid()+"");
                    if(hadValue)
                        MyActivityManager.getMyActivityManager().finishActivity(SchoolActivity.class);
                    finish();
                }else {
                    EventBus.getDefault().post(new SettingEvent(data.getCompany(), ConstantString.PROFILE_TYPE_COMPANY));
                    if(SaveUtil.getIntance().getSaveUser("ucompany").equals("")){
                        hadValue = false;
                    }else {
                        hadValue = true;
                    }
                    SaveUtil.getIntance().setStr("ucompany", data.getCompany());
                    SaveUtil.getIntance().setStr("ucompanyid",data.getCid()+"");
                    if(hadValue)
                        MyActivityManager.getMyActivityManager().finishActivity(SchoolActivity.class);
                    finish();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the loading indicator is dismissed; the list and the selection
                // stay.
                dismissLoading();
            }
        };

        GsonRequest<Object> request = new GsonRequest<Object>(Request.Method.POST, map, RequestUrl.UPDATE_PROFILE, Object.class, successListener, errorListener);
        VolleyProxy.getInstance().add(request, this,getString(R.string.change_now));
    }
}
